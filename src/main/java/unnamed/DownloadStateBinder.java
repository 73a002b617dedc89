package unnamed;

import android.widget.TextView;

import com.dalrira.news.model.FeedData;

/**
 * Shows an ad item's download state on its action button while bound to the item's state
 * (setListener); load() unbinds it.
 */
class DownloadStateBinder implements Loadable.Loader<FeedData.DownloadState> {
    private final TextView button;
    private Loadable.LoaderListener<FeedData.DownloadState> state;

    DownloadStateBinder(TextView button) {
        this.button = button;
    }

    @Override
    public void setListener(Loadable.LoaderListener<FeedData.DownloadState> listener) {
        state = listener;
        if (listener != null) {
            listener.onLoaderAttached(this);
        }
    }

    @Override
    public void setData(FeedData.DownloadState data) {
        if (data == null) {
            return;
        }
        if (data.getDisplayStr() != null) {
            button.setText(data.getDisplayStr());
        } else {
            button.setText(data.getDisplayResId());
        }
    }

    @Override
    public void load() {
        if (state != null) {
            state.onLoaderDetached(this);
            state = null;
        }
    }
}
