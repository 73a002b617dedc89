/*
 * Holds the title, origin, time and tag text views of a feed row, found by id once in the
 * constructor, and applies a StyleConfig to them. Title and background are styled unconditionally,
 * though ViewStyler still skips -1 values. The other three views are styled only if they are
 * present and visible at that moment, so applyStyle belongs after binding has decided which of
 * them to hide.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dalrira.news.R;

/**
 * 条目内文本控件的包装
 */
public class ItemTextViews {
    private View rootView;
    public TextView title;
    public TextView origin;
    public TextView time;
    public TextView tag;

    public ItemTextViews(View rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.txtText);
        this.origin = rootView.findViewById(R.id.txtOrigin);
        this.time = rootView.findViewById(R.id.txtTime);
        this.tag = rootView.findViewById(R.id.txtTag);
    }

    public void applyStyle(StyleConfig config) {
        // A null config leaves every view as the layout defines it.
        if (config == null) {
            return;
        }
        ViewStyler.applyTextSize(title, config.getTextSize());
        ViewStyler.applyTextColor(title, config.getTextColor());
        ViewStyler.applyBackgroundColor(rootView, config.getBackgroundColor());
        if (origin != null && origin.getVisibility() == View.VISIBLE) {
            ViewStyler.applyTextSize(origin, config.getTextSize());
            ViewStyler.applyTextColor(origin, config.getTextColor());
        }
        if (time != null && time.getVisibility() == View.VISIBLE) {
            ViewStyler.applyTextSize(time, config.getTimeTextSize());
            ViewStyler.applyTextColor(time, config.getTimeTextColor());
        }
        // Tag receives only a text size; its color stays as laid out.
        if (tag != null && tag.getVisibility() == View.VISIBLE) {
            ViewStyler.applyTextSize(tag, config.getTagTextSize());
        }
    }
}
