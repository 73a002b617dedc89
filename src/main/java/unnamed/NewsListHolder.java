package unnamed;

import com.dalrira.news.newslist.NewsListAdapter;

/**
 * The news list of the card list's last row: its adapter, options and state, and its host.
 */
public class NewsListHolder {
    final HostObserver observer;
    final NewsListOptions options;
    final NewsListState state;
    final NewsHost host;
    private NewsListAdapter adapter;

    public NewsListHolder(HostObserver observer, NewsListOptions options, NewsListState state, NewsHost host) {
        this.observer = observer;
        this.options = options;
        this.state = state;
        this.host = host;
    }

    public synchronized void setAdapter(NewsListAdapter adapter) {
        this.adapter = adapter;
    }

    public synchronized NewsListAdapter getAdapter() {
        return adapter;
    }
}
