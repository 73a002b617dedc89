package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.util.DeviceUtils;

/**
 * Shows the refresh button only in full screen and keeps it clear of a visible navigation bar.
 */
public class FabControl {
    private ImageButton fab = null;
    private boolean halfScreen = true;
    /**
     * Set the button whose visibility is to be changed.
     *
     * @param button The ImageButton instance of the button
     */
    public void setButton(ImageButton button) {
        this.fab = button;
    }

    /**
     * change whether container is in halfscreen state, visibility of the button is changed accordingly.
     *
     * @param halfScreen     whether container is in halfscreen state
     * @param isFromTemplate not used.
     */
    public void setHalfScreen(boolean halfScreen, boolean isFromTemplate) {
        Logger3.debug("FABControl", "startSwitchDrawableAnimation halfScreen = " + halfScreen);
        this.halfScreen = halfScreen;
        updateButtonState();
    }

    public void hideButton() {
        // Requires setButton to have been called first; this method does not check for null.
        fab.setVisibility(View.GONE);
    }

    /**
     * change the visibility of the fab and its drawable accordingly.
     */
    private void updateButtonState() {
        Logger3.debug("FABControl", "switchFloatingActionBtnRes isHalfScreent = " + halfScreen);
        if (halfScreen) {
            hideButton();
            // The tag records the state: 0 means hidden in half screen, 1 means visible with the
            // refresh icon.
            fab.setTag(0);

        } else {
            fab.setVisibility(View.VISIBLE);
            fab.setImageDrawable(fab.getContext().getResources().getDrawable(R.mipmap.icon_floating_action_btn_refresh));
            fab.setTag(1);
        }
    }

    /**
     * update button position
     */
    public void updateMargins() {
        if (fab == null) {
            return;
        }
        // The button's parent must be a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fab.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        int lastNavBarHeight = HostUtils.getNavBarHeight(fab.getContext());
        int rightMargin = fab.getContext().getResources().getDimensionPixelSize(R.dimen.card_container_back_btn_margin);

        // In portrait the nav bar height is added to the bottom margin; in landscape it goes to
        // the right margin. Example: a 16 px margin with a 48 px bar in portrait gives bottom 64
        // and right 16.
        if (DeviceUtils.getDeviceHeight() > DeviceUtils.getDeviceWidth()) {
            layoutParams.rightMargin = rightMargin;
            if (HostUtils.hasNavigationBar(HostUtils.getAppContext()) && HostUtils.isNavBarShown(fab.getContext())) {
                layoutParams.bottomMargin = rightMargin + lastNavBarHeight;
            } else {
                layoutParams.bottomMargin = rightMargin;
            }

        } else {
            layoutParams.bottomMargin = rightMargin;

            if (HostUtils.hasNavigationBar(HostUtils.getAppContext()) && HostUtils.isNavBarShown(fab.getContext())) {
                layoutParams.rightMargin = rightMargin + lastNavBarHeight;
            } else {
                layoutParams.rightMargin = rightMargin;
            }
        }

        fab.setLayoutParams(layoutParams);
    }


    public void onSizeChanged(int oldh, int oldw) {
    }
}
