package unnamed;

import android.view.View;

/**
 * A card part that is bound to the host view and tells the list about its state.
 */
public interface CardHolderApi {
    void setHostView(View view);

    void setStateListener(CardStateListener listener);
}
