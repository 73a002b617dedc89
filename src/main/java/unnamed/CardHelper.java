package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

/**
 * A card's frame: header, title bar (icon, title, option button), item container, empty hint,
 * footer and divider. Views a card layout lacks are skipped.
 */
public class CardHelper extends BaseHolder {
    private final View root;
    private final CardContainer2 container;
    private final View titleBar;
    private final TextView title;
    private final ImageView icon;
    private final TextView option;
    private final TextView emptyHint;
    private final View header;
    private final View footer;
    private final View divider;

    public CardHelper(View root) {
        this(root, new CardContainer2((ViewGroup) root.findViewById(R.id.card_frame_items)), true);
    }

    public CardHelper(View root, CardContainer2 container, boolean withTitle) {
        this.root = root;
        this.container = container;
        titleBar = root.findViewById(R.id.card_frame_title_bar);
        title = root.findViewById(R.id.card_frame_title);
        icon = root.findViewById(R.id.card_frame_icon);
        option = root.findViewById(R.id.card_frame_option);
        emptyHint = root.findViewById(R.id.card_frame_empty);
        header = root.findViewById(R.id.card_frame_header);
        footer = root.findViewById(R.id.card_frame_footer);
        divider = root.findViewById(R.id.card_frame_divider);
        if (!withTitle) {
            setVisibility(titleBar, View.GONE);
        }
    }

    public View getRoot() {
        return root;
    }

    public CardContainer2 getContainer() {
        return container;
    }

    /** What a card's extra listener binds into: the item container. */
    public BaseHolder getContentHolder() {
        return container;
    }

    public void setHeaderVisibility(int visibility) {
        setVisibility(header, visibility);
    }

    public void setFooterVisibility(int visibility) {
        setVisibility(footer, visibility);
    }

    public void setDividerVisibility(int visibility) {
        setVisibility(divider, visibility);
    }

    public void setTitle(String text) {
        if (title != null) {
            title.setText(text);
        }
    }

    public void setIcon(String iconUri, int size) {
        if (icon == null) {
            return;
        }
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        if (lp != null) {
            lp.width = size;
            lp.height = size;
            icon.setLayoutParams(lp);
        }
        if (TextUtils.isEmpty(iconUri)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageURI(Uri.parse(iconUri));
        }
    }

    public void setOptionListener(final Card2 card) {
        if (option != null) {
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.onClick(CardHelper.this);
                }
            });
        }
    }

    public void setOptionText(int res) {
        if (option == null) {
            return;
        }
        if (res == 0) {
            option.setVisibility(View.GONE);
        } else {
            option.setVisibility(View.VISIBLE);
            option.setText(res);
        }
    }

    public void showEmptyHint(boolean show, int res) {
        if (emptyHint == null) {
            return;
        }
        emptyHint.setText(res);
        emptyHint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
