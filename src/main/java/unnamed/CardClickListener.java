/*
 * Adds a click callback to the card contract, so one object both handles card data and receives
 * view clicks.
 */
package unnamed;

import android.view.View;

public abstract class CardClickListener implements CardContract {

    /**
     * 点击事件监听
     */
    public abstract void onClick(View v);
}
