package unnamed;

/**
 * How the news list is shown inside the card list: with its title bar.
 */
public class NewsListOptions {
    public boolean showTitle = true;
}
