package unnamed;

import com.dalrira.news.newslist.NewsListAdapter;

/**
 * Switches the news list in and out of full screen: the host records it and the news list is
 * shown or hidden; touches are kept as the list's last touch.
 */
public class FullScreenController {
    private final NewsListHolder holder;
    private final NewsHost host;

    public FullScreenController(NewsListHolder holder, NewsHost host) {
        this.holder = holder;
        this.host = host;
    }

    public void enter() {
        if (host.isFullScreen()) {
            return;
        }
        host.setFullScreen(true);
        NewsListAdapter adapter = holder.getAdapter();
        if (adapter != null) {
            adapter.show();
        }
    }

    public void exit() {
        if (!host.isFullScreen()) {
            return;
        }
        host.setFullScreen(false);
        NewsListAdapter adapter = holder.getAdapter();
        if (adapter != null) {
            adapter.hide();
        }
    }

    public void onTouch(int action, float x, float y) {
        holder.state.lastAction = action;
        holder.state.lastX = x;
        holder.state.lastY = y;
    }
}
