package unnamed;

/**
 * Base of the search results that the list adapters bind (BaseListAdapter). The highlight range
 * is inclusive; -1 means no highlight.
 */
public abstract class AppItem {
    public int highlightStart = -1;
    public int highlightEnd = -1;
}
