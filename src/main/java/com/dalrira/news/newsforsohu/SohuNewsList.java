/*
 * Adapts the Sohu news SDK to the app's NewsList interface. init passes the stored SohuConfig's
 * host package and channel id to the SDK, installs receive, login, share and crash handling, and
 * registers listeners that turn SDK half-screen and refresh results into numeric events for the
 * NewsListCallback. fillNewsList puts the SDK fragment into the host activity; receiveEvent, enter
 * and leave push host state into it; destroy detaches listeners and fragment. setConfig must come
 * before init and setCallback before the SDK reports anything, since both values are used without
 * null checks.
 */
package com.dalrira.news.newsforsohu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalrira.news.newsforsohu.support.NewsLoginHandler;
import com.dalrira.news.newsforsohu.support.NewsReceiveHandler;
import com.dalrira.news.newsforsohu.support.SohuConfig;
import com.dalrira.news.newslist.NewsList;
import com.dalrira.news.newslist.NewsListCallback;
import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.crash.CrashReporter;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.news.mp.newssdk.NewsSDKScreenFragment;
import com.sohu.news.mp.newssdk.OnHalfOrScreenListener;
import com.sohu.news.mp.newssdk.OnRefreshSuccessListener;
import com.sohu.news.mp.newssdk.SohuNewsAssistant;
import com.sohu.newsclientshare.ShareControler;

public class SohuNewsList implements NewsList {
    /**
     * Read by the SDK listeners installed in init with no null check, so it must be set before the
     * SDK reports half-screen or refresh changes.
     */
    private NewsListCallback newsListCallback;
    private SohuConfig newsConfig;
    /**
     * Fragment shown by fillNewsList; null before the first fill and after destroy, which is why
     * enter, leave and receiveEvent check it.
     */
    private NewsSDKScreenFragment newsFragment;

    @Override
    public boolean setConfig(Object config) {
        // Any other type is rejected with false, and the earlier config, if any, is kept.
        if (config instanceof SohuConfig) {
            newsConfig = (SohuConfig) config;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void init(Context context) {
        SohuLog.i("SohuNewsList", "init() start.");
        SHPluginMananger.sharedInstance(context).setHostPackageName(newsConfig.getHostPackageName());
        SohuNewsAssistant.onApplicationStartForNewsReceive(new NewsReceiveHandler());

        final ShareControler shareControler = ShareControler.getInstance(context);
        shareControler.enableWechartShare("YOUR_WECHAT_APP_ID"); //微信
        shareControler.enableQQShare("YOUR_QQ_APP_ID"); //QQ
        shareControler.enableAlipayShare("YOUR_ALIPAY_APP_ID"); //支付宝

        SohuNewsAssistant.onApplicationStartForNewsLogin(new NewsLoginHandler());

        SohuNewsAssistant.onApplicationStartForHalfScreen(new OnHalfOrScreenListener() {
            @Override
            public void onHalfScreen(boolean isHalfScreen) {
                SohuLog.d("SohuNewsList", "listener, half screen?: " + isHalfScreen);
                // Half screen is reported to the host as event 2 and full screen as event 1.
                if(isHalfScreen){
                    newsListCallback.onEvent(2);
                } else {
                    newsListCallback.onEvent(1);
                }
            }
        });

        SohuNewsAssistant.onApplicationStartForRefreshSuccess(new OnRefreshSuccessListener() {
            @Override
            public void refreshSuccess(boolean isRefreshSuccess) {
                SohuLog.d("SohuNewsList", "listener, refreshSuccess?: " + isRefreshSuccess);
                // A successful refresh becomes event 3 and a failed one event 4.
                if (isRefreshSuccess) {
                    newsListCallback.onEvent(3);
                } else {
                    newsListCallback.onEvent(4);
                }
            }
        });

        CrashReporter.init(context, "SohuNewsList");

        STeamerConfiguration.getInstance().setChannelID(newsConfig.getChannelId());

        // The config is dropped once used, so a second init needs a new setConfig first or it
        // fails on the null config.
        newsConfig = null;

        SohuLog.i("SohuNewsList", "init() finish.");
    }

    @Override
    public void setCallback(NewsListCallback newsListCallback) {
        this.newsListCallback = newsListCallback;
    }

    @Override
    public void fillNewsList(Context context, Activity activity, View containerView, int event, boolean trans) {
        SohuLog.d("SohuNewsList", "fillNewsList start. resId: " + event + ", isFullScreen: " + trans);
        // Reuses a fragment already registered under the class-name tag so repeated fills do not
        // stack copies; otherwise a new half-screen one is made. The int event is the container id
        // given to replace, and trans is sent as the state flag, true meaning full screen as in
        // receiveEvent.
        newsFragment = (NewsSDKScreenFragment) activity.getFragmentManager().findFragmentByTag(NewsSDKScreenFragment.class.getName());
        if (newsFragment == null) {
            newsFragment = NewsSDKScreenFragment.instantiateHalfScreenFragment(context);
        }
        activity.getFragmentManager().beginTransaction().replace(event, newsFragment, NewsSDKScreenFragment.class.getName()).commitAllowingStateLoss();
        newsFragment.sendStateIntent(trans, null);

        SohuLog.d("SohuNewsList", "fillNewsList finished. mFragment: " + newsFragment);
    }

    @Override
    public void receiveEvent(int event, Object... data) {
        SohuLog.d("SohuNewsList", "receive Event: " + event + ", fragment: " + newsFragment);
        // Host event codes: 1 full screen, 2 split screen, 3 refresh whose data[0] says whether it
        // succeeded; any other code is ignored.
        switch (event) {
            case 1:
                // 全屏
                if (newsFragment != null) {
                    newsFragment.sendStateIntent(true, null);
                }
                break;
            case 2:
                // 分屏状态改变
                if (newsFragment != null) {
                    newsFragment.sendStateIntent(false, null);
                }
                break;
            case 3:
                // 新闻刷新
                try {
                    // A missing, null or non-Boolean data[0], for example an empty data array,
                    // throws here, and the catch reports the refresh as failed.
                    boolean success = (boolean) data[0];
                    if (success) {
                        SohuNewsAssistant.onRefreshChannel(true);
                    } else {
                        SohuNewsAssistant.onRefreshChannel(false);
                    }
                } catch (Exception e) {
                    SohuLog.e("SohuNewsList", "receiveEvent() error. e: " + e.toString());
                    SohuNewsAssistant.onRefreshChannel(false);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void destroy(Activity activity) {
        SohuLog.d("SohuNewsList", "destroy: " + activity + ", fragment: " + newsFragment);
        // Passing null detaches the listeners so the SDK stops calling into the callback.
        SohuNewsAssistant.onApplicationStartForHalfScreen(null);
        SohuNewsAssistant.onApplicationStartForRefreshSuccess(null);
        // The remove transaction is skipped for an already destroyed activity, but the reference
        // is cleared either way.
        if (!activity.isDestroyed() && newsFragment != null) {
            activity.getFragmentManager().beginTransaction().remove(newsFragment).commitAllowingStateLoss();
        }
        newsFragment = null;
    }

    @Override
    public void enter() {
        SohuLog.d("SohuNewsList", "enter start");
        if (newsFragment != null) {
            newsFragment.onHiddenChanged(false);
        }
    }

    @Override
    public void leave() {
        SohuLog.d("SohuNewsList", "leave start");
        if (newsFragment != null) {
            newsFragment.onHiddenChanged(true);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
