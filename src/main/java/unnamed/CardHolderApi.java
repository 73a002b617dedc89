package unnamed;

import android.view.View;

/**
 * A card part that follows the host: it is bound to the host view, hears enter and leave, showing
 * and hiding of the host and refresh requests, and tells the list about its state.
 */
public interface CardHolderApi {
    void setHostView(View view);

    void setStateListener(CardStateListener listener);

    void enter();

    void leave();

    void showHost();

    void dismissHost();

    void refreshList();

    void refreshHeader();

    boolean isHostShowing();
}
