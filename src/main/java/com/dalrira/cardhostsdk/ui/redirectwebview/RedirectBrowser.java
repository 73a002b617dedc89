package com.dalrira.cardhostsdk.ui.redirectwebview;

/**
 * Follows a card's redirect link (the extra "adv_data", an {@link AdvData}) in the page, until it
 * lands on a web page, which stays shown, or on a link to an app, which opens that app and closes
 * this screen.
 */
public class RedirectBrowser extends LiteBrowserActivity {

    @Override
    protected String getUrl() {
        AdvData advData = (AdvData) getIntent().getSerializableExtra("adv_data");
        return advData != null ? advData.getUrl() : null;
    }

    @Override
    protected boolean openInApp(String url) {
        boolean handled = super.openInApp(url);
        if (handled) {
            finish();
        }
        return handled;
    }
}
