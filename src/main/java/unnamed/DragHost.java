package unnamed;

import android.view.View;

/**
 * The scrolling view a drag controller watches.
 */
public interface DragHost {
    View getView();

    /** The list shows its first item from its very top. */
    boolean isInAbsoluteStart();
}
