/*
 * Wires the search bar's left button and settings entry for a CardContainer. init stores the views
 * and sets the button's icon, visibility and a "0" or "1" tag by SystemUtils.isLegacy(), then
 * attaches click handlers: tag "0" starts a navigation activity by action, any other string tag
 * calls backToDawn on the container. onHalfScreenChanged later rewrites the same tag, icon and
 * visibility as the screen switches between half and full, so a click follows the latest tag.
 * Before init, onHalfScreenChanged only asks for a layout, since backButton is still null.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.SettingsActivity;
import com.dalrira.cardhostsdk.ui.widget.CardContainer;

public class SearchLeftViewController {
    private ImageView backButton;
    private View settingsEntry;
    private CardContainer cardContainer;
    private RoundedImageHelper controller;
    private View layoutView;

    /**
     * The parameter named search is stored as backButton; all click behaviour reads its tag at
     * click time.
     */
    public void init(ImageView search, View settings, CardContainer cardContainer,
                     RoundedImageHelper controller, View layoutView) {
        this.backButton = search;
        this.settingsEntry = settings;
        this.cardContainer = cardContainer;
        this.controller = controller;
        this.layoutView = layoutView;
        // Legacy mode starts with the search icon, tag "0" and the button visible; otherwise with
        // the back icon, tag "1" and the button hidden.
        if (SystemUtils.isLegacy()) {
            backButton.setImageResource(R.mipmap.qikumobile_default_user_searh_icon);
            backButton.setTag(R.id.key_search_back_tag, "0");
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setImageResource(R.mipmap.icon_back);
            backButton.setTag(R.id.key_search_back_tag, "1");
            backButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger3.verbose("SearchLeftViewControl", "SearchBackBtn onClick");
                // A missing or non-String tag makes the click do nothing.
                Object tag = backButton.getTag(R.id.key_search_back_tag);
                if (tag instanceof String) {
                    if (TextUtils.equals((String) tag, "0")) {
                        Intent intent = new Intent();
                        intent.setAction("com.dalrira.cardhostsdk.qikumobile.ui.activity.setting.NAVIGATION");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        HostUtils.startIntentSafely(backButton.getContext(), intent);
                    } else {
                        SearchLeftViewController.this.cardContainer.backToDawn();
                    }
                }
            }
        });

        settingsEntry.setVisibility(isSearchEnabled() ? View.VISIBLE : View.GONE);
        settingsEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(backButton.getContext(), SettingsActivity.class);
                HostUtils.startIntentSafely(backButton.getContext(), intent);
            }
        });

        // Posted so it runs after layout, when search_text has real bounds. Left is set to 0
        // before width is read, so width equals the old right; e.g. a hit rect from 40 to 640
        // becomes 0 to 106, touches there going to backButton.
        cardContainer.post(new Runnable() {
            @Override
            public void run() {
                View view = cardContainer.findViewById(R.id.search_text);
                Rect bound = new Rect();
                view.getHitRect(bound);
                bound.left = 0;
                bound.right = bound.width() / 6;
                view.setTouchDelegate(new TouchDelegate(bound, backButton));
            }
        });
        requestParentLayout();
    }

    /**
     * False before init, since backButton is still null.
     */
    private boolean isSearchEnabled() {
        if (backButton == null) {
            return false;
        }
        return SystemUtils.isDefaultMode(backButton.getContext());
    }

    public void onHalfScreenChanged(boolean halfScreen) {
        if (backButton != null) {
            Logger3.debug("SearchLeftViewControl", "halfScreen = " + halfScreen);
            if (SystemUtils.isLegacy()) {
                // In legacy mode visibility is never changed here; the default scroll type or half
                // screen releases the controller and sets tag "0", while full screen otherwise
                // shows the back icon with tag "1".
                if (ScrollTypeConfig.isScrollTypeDefault()) {
                    Logger3.debug("SearchLeftViewControl", "isFriendlyScrollType");
                    controller.release();
                    backButton.setTag(R.id.key_search_back_tag, "0");
                } else {
                    if (halfScreen) {
                        controller.release();
                        backButton.setTag(R.id.key_search_back_tag, "0");
                    } else {
                        backButton.setImageResource(R.mipmap.icon_back);
                        backButton.setTag(R.id.key_search_back_tag, "1");
                    }
                }
            } else {
                // Half screen clears and hides the back button and shows settings only when
                // isSearchEnabled; full screen shows the back button with tag "1" and hides
                // settings.
                if (halfScreen) {
                    Logger3.debug("SearchLeftViewControl", "halfScreen = true");
                    backButton.setImageResource(0);
                    backButton.setTag(R.id.key_search_back_tag, "0");
                    backButton.setVisibility(View.GONE);
                    settingsEntry.setVisibility(isSearchEnabled() ? View.VISIBLE : View.GONE);
                } else {
                    backButton.setImageResource(R.mipmap.icon_back);
                    backButton.setTag(R.id.key_search_back_tag, "1");
                    backButton.setVisibility(View.VISIBLE);
                    settingsEntry.setVisibility(View.GONE);
                }
            }
        }
        requestParentLayout();
    }

    /**
     * Posting defers the layout request until after the current changes have run; nothing happens
     * while layoutView is null.
     */
    private void requestParentLayout() {
        if (layoutView == null) {
            return;
        }
        layoutView.post(new Runnable() {
            @Override
            public void run() {
                layoutView.requestLayout();
            }
        });
    }
}
