package unnamed;

/**
 * Posted when a history word is tapped; the search screen puts the word into its box.
 */
public class HistoryClickEvent {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
