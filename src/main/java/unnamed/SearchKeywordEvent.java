package unnamed;

/**
 * Posted by the search screen for each non-empty word typed into its box.
 */
public class SearchKeywordEvent {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
