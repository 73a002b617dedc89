/*
 * Callback contract with one method that receives a single Android key event.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventListener {
    void dispatchKeyEvent(KeyEvent event);
}
