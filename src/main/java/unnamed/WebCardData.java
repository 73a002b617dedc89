package unnamed;

/**
 * The web preview card's data: the page that shows a preview of the typed word.
 */
public class WebCardData extends DataItem {
    private final String url;

    public WebCardData(String url) {
        this.url = url;
    }

    public long getId() {
        return getDataId();
    }

    public String getUrl() {
        return url;
    }
}
