/*
 * Binds a card row with an icon, a description and an intro line, and forwards taps on the row to
 * a NewsItem given through setListener. create inflates the layout into the parent's container and
 * registers the holder; the setters only push values into the views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

public class IconDescHolder extends BaseCardHolder2 {

    private ImageView icon;
    private TextView descText;
    private TextView introText;
    private NewsItem listener;

    public IconDescHolder(View itemView, Object item) {
        super(itemView, item);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        descText = (TextView) itemView.findViewById(R.id.des);
        introText = (TextView) itemView.findViewById(R.id.intro);
        // The listener is looked up on each tap, so it can be set or replaced after construction;
        // with none set, the tap is ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.handleClick(v);
                }
            }
        });
    }

    public void setListener(NewsItem listener) {
        this.listener = listener;
    }

    public void setDescription(String text) {
        descText.setText(text);
    }

    public void setIntro(String text) {
        introText.setText(text);
    }

    public void setIcon(String url, int defRes) {
        ImageLoadHelper.loadImage(icon, url, defRes);
    }

    /**
     * Returns null and registers nothing when inflation gives no view.
     */
    public static IconDescHolder create(LayoutInflater inflater, int res,
                                        CardContainer2 parent, Object item) {
        View root = inflate(inflater, res, parent.container);
        if (root != null) {
            IconDescHolder holder = new IconDescHolder(root, item);
            parent.addHolder(holder);
            return holder;
        }

        return null;
    }
}
