package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates a view for a list row that the adapter does not build itself.
 */
public interface ViewFactory {
    interface Creator {
        View createView(ViewGroup parent);
    }
}
