package com.dalrira.adv;

import android.content.Context;

import com.dalrira.adv.help.entity.AdvData;

import java.util.HashMap;

import unnamed.Analytics;

/**
 * Reports the steps of an ad's APK download (begin, finish) as usage events.
 */
public class QikuAdv {
    private static final QikuAdv INSTANCE = new QikuAdv();

    public static QikuAdv getInstance() {
        return INSTANCE;
    }

    public void reportAdvApkDownloadBegin(Context context, AdvData adv) {
        report(context, "adv_apk_download_begin", adv);
    }

    public void reportAdvApkDownloadFinish(Context context, AdvData adv) {
        report(context, "adv_apk_download_finish", adv);
    }

    private void report(Context context, String event, AdvData adv) {
        // A download started with url/pkg/title extras has no ad to report.
        if (adv == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg", adv.pkg);
        params.put("url", adv.openUrl2);
        params.put("title", adv.title);
        Analytics.onEvent(context, event, params);
    }
}
