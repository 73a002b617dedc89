/*
 * Stand-in for the news plugin SDK (not served on Maven Central): the news feed screen, a ProxyFragment that hosts the news plugin's fragment. The state
 * (full or half screen) goes to the plugin as an intent with the action ACTION_STATE.
 */
package com.sohu.news.mp.newssdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ProxyFragment;

public class NewsSDKScreenFragment extends ProxyFragment {
    public static final String PLUGIN_NAME = "com.sohu.newsclient.lite.channel";
    public static final String ACTION_STATE = "com.sohu.news.mp.newssdk.action.STATE";

    public static NewsSDKScreenFragment instantiateHalfScreenFragment(Context context) {
        Bundle args = newPluginBundle(PLUGIN_NAME, PLUGIN_NAME + ".HalfScreenFragment", null);
        return (NewsSDKScreenFragment) instantiate(context, NewsSDKScreenFragment.class.getName(), args);
    }

    public void sendStateIntent(boolean fullScreen, Bundle extras) {
        Intent intent = new Intent(ACTION_STATE).putExtra("fullScreen", fullScreen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendIntent(intent);
    }
}
