package unnamed;

/**
 * The last touch the full-screen controller saw on the news list.
 */
public class NewsListState {
    public int lastAction = -1;
    public float lastX;
    public float lastY;
}
