package unnamed;

/**
 * The options card's data: the typed word that a web or app store search is made with.
 */
public class SearchOptionsData extends DataItem {
    private final String keyword;

    public SearchOptionsData(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
