/*
 * Routing-only activity: when launched with a data URI it hands that URI to UriRouter, then always
 * finishes, whether routing threw or no URI was present.
 */
package com.dalrira.cardmanager.deeplink.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrira.cardmanager.deeplink.R;

import unnamed.UriRouter;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        final Intent intent = getIntent();
        if (intent != null) {
            try {
                if (intent.getData() != null) {
                    UriRouter.getInstance().open(this, intent.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
