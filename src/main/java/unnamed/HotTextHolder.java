/*
 * Holds one hot-word line: a single-line text and an optional small icon label whose background
 * can be tinted from a hex string. Taps on the root go to whichever HotWordItem was bound last, so
 * rebinding swaps the target without reattaching click handlers.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

public class HotTextHolder extends BaseCardHolder2 {
    private TextView hotText;
    private TextView playIcon;
    private HotWordItem listener;

    private HotTextHolder(View root, Object item) {
        super(root, item);
        playIcon = root.findViewById(R.id.play_icon_image);
        hotText = root.findViewById(R.id.hot_text);
        hotText.setSingleLine();
        // The listener is read at tap time; before any bind call it is null and taps do nothing.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.handleClick(v);
                }
            }
        });
    }

    public void bindHot(HotWordItem listener, String text) {
        if (this.listener != listener) {
            this.listener = listener;
        }
        hotText.setText(text);
        applyStyle(false, text);
    }

    public void bindWithIcon(HotWordItem listener, String text, String icon, String iconBgColor) {
        if (this.listener != listener) {
            this.listener = listener;
        }
        if (!TextUtils.isEmpty(icon)) {
            playIcon.setText(icon);
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }
        // The color is parsed in base 16 through Long and cut to int, so an eight-digit ARGB
        // string fits. A string that fails to parse leaves the previous filter in place and only
        // prints the error.
        if (!TextUtils.isEmpty(iconBgColor)) {
            try {
                playIcon.getBackground()
                        .setColorFilter(Long.valueOf(iconBgColor, 16).intValue(), PorterDuff.Mode.SRC);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // An empty color clears any filter left by an earlier bindWithIcon on this holder.
            playIcon.getBackground().clearColorFilter();
        }
        hotText.setText(text);
        applyStyle(true, text);
    }

    public static HotTextHolder create(LayoutInflater inflater, int res,
                                       CardContainer2 parent, Object item) {
        View root = inflate(inflater, res, parent.container);
        if (root != null) {
            HotTextHolder holder = new HotTextHolder(root, item);
            parent.addHolder(holder);
            return holder;
        }

        return null;
    }

    /**
     * The text color and a 14 sp size are reapplied on every bind. Passing false hides the icon,
     * which is how bindHot drops an icon shown by an earlier bindWithIcon.
     */
    private void applyStyle(boolean centerIcon, String text) {
        hotText.setTextColor(DrawableUtils.getColor(hotText.getContext(), R.color.hot_text));
        hotText.setTextSize(14);

        if (!centerIcon) {
            playIcon.setVisibility(View.GONE);
        }
    }
}
