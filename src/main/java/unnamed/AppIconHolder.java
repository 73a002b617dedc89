/*
 * Wraps an inflated card item holding an app icon, a title and two alternative icon containers.
 * Callers can switch which of the two containers is shown.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

public class AppIconHolder extends BaseCardHolder2 {
    public ImageView appIcon;
    protected TextView title;
    public LinearLayout iconContainer;
    public LinearLayout advIconContainer;

    protected AppIconHolder(View root, Object item) {
        super(root, item);
        appIcon = (ImageView) root.findViewById(R.id.appIcon);
        title = (TextView) root.findViewById(R.id.title);

        iconContainer = (LinearLayout) root.findViewById(R.id.icon_container);
        advIconContainer = (LinearLayout) root.findViewById(R.id.adv_icon_container);
    }

    /**
     * Exactly one container is visible after each call, and the other is set to GONE rather than
     * INVISIBLE, so the hidden one takes no layout space.
     */
    public void showAdvIcon(boolean isAdvIcon) {
        if (isAdvIcon) {
            advIconContainer.setVisibility(View.VISIBLE);
            iconContainer.setVisibility(View.GONE);
        } else {
            advIconContainer.setVisibility(View.GONE);
            iconContainer.setVisibility(View.VISIBLE);
        }
    }

    protected LinearLayout getAdvIconContainer() {
        return advIconContainer;
    }
}
