/*
 * Collects news and ad analytics events, converts them into string-keyed maps and hands them to
 * QHStatAgent on a background task. One shared instance comes from getInstance and must be given a
 * Context through init, which also seeds the common parameters merged into every event; until then
 * each report is silently dropped. Each public report method builds one event's parameter map,
 * turning news and ad source names into numeric ids. News, Toutiao, tab and red-point events go
 * through reportEvent without sampling, while every ad event calls reportEventInternal with
 * sampling on. Nested enums supply the status codes placed in ad events.
 */
package com.dalrira.news.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.news.sdk.report.QHStatAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.Logger3;
import unnamed.TaskExecutor;
import unnamed.DeviceUtils4;

public class EventReporter {
    /**
     * Request-way values are 0 (manual, by default initialisation) and 1 (auto); the status values
     * 0 to 4 below share their numbers with the first five AdRequestStatus codes.
     */
    public static int REQUEST_MANUAL;
    public static int REQUEST_AUTO = 1;
    public static int REQUEST_STATUS_SUCCESS;
    public static int REQUEST_STATUS_FAIL_NO_NET = 1;
    public static int REQUEST_STATUS_SUCCESS_NO_DATA = 2;
    public static int REQUEST_STATUS_FAIL_SERVER_ERROR = 3;
    public static int REQUEST_STATUS_UNKNOWN = 4;
    private static EventReporter sInstance;
    /**
     * Parameters added to every event; an event's own map is applied on top, so an event key equal
     * to one of these replaces it in the upload.
     */
    private HashMap<String, Object> commonParams = new HashMap<>();
    /**
     * Stays null until init runs, and reportEventInternal drops every event while it is null.
     */
    private Context context;
    private boolean enabled = true;

    private EventReporter() {
    }

    public static synchronized EventReporter getInstance() {
        if (sInstance == null) {
            sInstance = new EventReporter();
        }
        return sInstance;
    }

    /**
     * After a reset the next getInstance builds a fresh object with no context and empty common
     * parameters, so init has to be called again before anything is reported.
     */
    public static void reset() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Must run before any report; returns this so it can be chained after getInstance, and can be
     * followed by putParam calls to add more common keys.
     */
    public EventReporter init(Context context) {
        this.context = context;
        putParam("Version", "2.20.0010");
        putParam("Country", DeviceUtils4.getCountryCode(context));
        putParam("Operator", DeviceUtils4.getSimOperator(context));
        putParam("Locale", Locale.getDefault());
        return this;
    }

    public EventReporter putParam(String key, Object value) {
        this.commonParams.put(key, value);
        return this;
    }

    /**
     * Produces the ids of all sources joined with "&", with no leading separator because the flag
     * starts at 1 and the "&" is added only from the second element on. Example: ["360", "msn",
     * "foo"] gives "0&11&-1". A null or empty list gives an empty string.
     */
    private String joinNewsSources(List<String> newsSources) {
        String strNewsSources = "";
        if (newsSources != null) {
            int i = 1;
            for (String s : newsSources) {
                if (i == 0) {
                    strNewsSources = strNewsSources + "&";
                }
                i = 0;
                strNewsSources = strNewsSources + getNewsSourceId(s);
            }
        }
        return strNewsSources;
    }

    /**
     * TextUtils.equals accepts null, so a null name falls through to -1 like any other
     * unrecognised name; only the literal "unknown" yields -2.
     */
    private int getNewsSourceId(String newsSource) {
        if (TextUtils.equals(newsSource, "360")) {
            return 0;
        }
        if (TextUtils.equals(newsSource, "mobitech")) {
            return 3;
        }
        if (TextUtils.equals(newsSource, "dftoutiao2")) {
            return 4;
        }
        if (TextUtils.equals(newsSource, "celltick")) {
            return 5;
        }
        if (TextUtils.equals(newsSource, "qiku_op")) {
            return 6;
        }
        if (TextUtils.equals(newsSource, "pangolin")) {
            return 7;
        }
        if (TextUtils.equals(newsSource, "haokan")) {
            return 8;
        }
        if (TextUtils.equals(newsSource, "wuli")) {
            return 9;
        }
        if (TextUtils.equals(newsSource, "Qihoo2")) {
            return 10;
        }
        if (TextUtils.equals(newsSource, "msn")) {
            return 11;
        }
        if (TextUtils.equals(newsSource, "os")) {
            return 12;
        }
        if (TextUtils.equals(newsSource, "unknown")) {
            return -2;
        }
        return -1;
    }

    /**
     * Same lookup scheme for ad networks, with its own numbering; "qiku_op" and "pangolin" map to
     * different ids here than in getNewsSourceId. Null or unlisted names give -1.
     */
    private int getAdSourceId(String adSource) {
        if (TextUtils.equals(adSource, "hola")) {
            return 3;
        }
        if (TextUtils.equals(adSource, "dftoutiao_ad")) {
            return 4;
        }
        if (TextUtils.equals(adSource, "reaper")) {
            return 5;
        }
        if (TextUtils.equals(adSource, "qiku_op")) {
            return 6;
        }
        if (TextUtils.equals(adSource, "qiku_op_ads")) {
            return 7;
        }
        if (TextUtils.equals(adSource, "pangolin")) {
            return 8;
        }
        if (!TextUtils.equals(adSource, "Qihoo2")) {
            return -1;
        }
        return 9;
    }

    /**
     * Unlike reportNewsRequest, NewsSource here is the joined id string of every active source,
     * not a single id.
     */
    public void reportNewsEnter(String uid, String channelPackage, List<String> newsSources) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("Channel", channelPackage);
        params.put("NewsSource", joinNewsSources(newsSources));
        reportEvent("NewsEnter", params);
    }

    public void reportNewsLeave(String uid, String channelPackage, List<String> newsSources) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("Channel", channelPackage);
        params.put("NewsSource", joinNewsSources(newsSources));
        reportEvent("NewsLeave", params);
    }

    public void reportNewsStay(String uid, String channelPackage, List<String> newsSources, long time) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("Channel", channelPackage);
        params.put("NewsSource", joinNewsSources(newsSources));
        // Converts the stay time from milliseconds to seconds with at most one decimal, rounding
        // half up. Example: 1250 ms becomes 1.25 and is written "1.3"; 1000 ms becomes "1" because
        // "#" drops a trailing zero. The separator follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        params.put("Stay", decimalFormat.format(((float) time) * 1.0f / 1000.0f));
        reportEvent("NewsStay", params);
    }

    /**
     * The string passed as method is sent under the "Mid" key, and both ints are sent unchanged.
     */
    public void reportToutiaoRequest(String method, int requestCode, int requestReturn) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", method);
        params.put("RequestWay", Integer.valueOf(requestCode));
        params.put("RequestStatus", Integer.valueOf(requestReturn));
        reportEvent("ToutiaoRequest", params);
    }

    /**
     * The value passed as requestReturn is sent under the "RequestWay" key.
     */
    public void reportToutiaoPre(String method, int requestReturn) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", method);
        params.put("RequestWay", Integer.valueOf(requestReturn));
        reportEvent("ToutiaoPre", params);
    }

    /**
     * A page of -1 leaves out the Page key, and an empty or null channelPackage leaves out
     * NewCategory; every other field is always sent. NewsSource holds the single numeric id of the
     * source.
     */
    public void reportNewsRequest(String uid, String newsSource, String channelPackage, int page, int auto, int requestWay, int dataSize, int requestStatus, long timeCost) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("Origin", Integer.valueOf(dataSize));
        params.put("NewsSource", getNewsSourceId(newsSource));
        if (!TextUtils.isEmpty(channelPackage)) {
            params.put("NewCategory", channelPackage);
        }
        if (page != -1) {
            params.put("Page", Integer.valueOf(page));
        }
        params.put("Auto", Integer.valueOf(auto));
        params.put("RequestWay", Integer.valueOf(requestWay));
        params.put("RequestStatus", Integer.valueOf(requestStatus));
        params.put("ReturnTime", Long.valueOf(timeCost));
        reportEvent("NewsRequest", params);
    }

    public void reportNewsPreRequest(String uid, String newsSource, int requestType, int requestStatus) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("NewsSource", getNewsSourceId(newsSource));
        params.put("RequestStatus", Integer.valueOf(requestStatus));
        params.put("RequestWay", Integer.valueOf(requestType));
        reportEvent("NewsPreRequest", params);
    }

    /**
     * categoryId is sent under the key "NewSource" and channelPackage under "NewCategory", each
     * only when non-empty; the same layout is used by reportNewsClick.
     */
    public void reportNewsShow(String uid, String newsSource, String newsId, String title, String categoryId, String channelPackage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("NewsSource", getNewsSourceId(newsSource));
        params.put("NewsId", newsId);
        params.put("Title", title);
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("NewSource", categoryId);
        }
        if (!TextUtils.isEmpty(channelPackage)) {
            params.put("NewCategory", channelPackage);
        }
        reportEvent("NewsShow", params);
    }

    public void reportNewsClick(String uid, String newsSource, String newsId, String title, String categoryId, String channelPackage) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("NewsSource", getNewsSourceId(newsSource));
        params.put("NewsId", newsId);
        params.put("Title", title);
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("NewSource", categoryId);
        }
        if (!TextUtils.isEmpty(channelPackage)) {
            params.put("NewCategory", channelPackage);
        }
        reportEvent("NewsClick", params);
    }

    /**
     * status must be non-null because its value() is read directly; like every ad event this goes
     * through the sampled upload path.
     */
    public void reportAdPreRequest(String uid, String adSource, AdPreRequestStatus status, int count) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        params.put("RequestStatus", Integer.valueOf(status.value()));
        params.put("Size", Integer.valueOf(count));
        reportEventInternal("AdPreRequest", params, true);
    }

    /**
     * requestWay is sent under the "Origin" key; status must be non-null.
     */
    public void reportAdRequest(String uid, String adSource, String adSubSource, int requestWay, AdRequestStatus status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        params.put("Origin", Integer.valueOf(requestWay));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        params.put("RequestStatus", Integer.valueOf(status.value()));
        reportEventInternal("AdRequest", params, true);
    }

    /**
     * The timeout value is reported under the "Size" key.
     */
    public void reportAdRequestTimeout(String uid, String adSource, int timeout) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        params.put("Size", Integer.valueOf(timeout));
        reportEventInternal("AdRequestTimeout", params, true);
    }

    public void reportAdShow(String uid, String adSource, String adSubSource, String adId, String adType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        params.put("AdId", adId);
        // AdType is added only for the "dftoutiao_ad" source, and here even when adType is empty
        // or null; reportAdClick and reportAdCompClick also require it to be non-empty.
        if (TextUtils.equals(adSource, "dftoutiao_ad")) {
            params.put("AdType", adType);
        }
        reportEventInternal("AdShow", params, true);
    }

    public void reportAdClick(String uid, String adSource, String adSubSource, String openWay, String adId, String adType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        if (!TextUtils.isEmpty(openWay)) {
            params.put("OpenWay", openWay);
        }
        params.put("AdId", adId);
        if (!TextUtils.isEmpty(adType) && TextUtils.equals(adSource, "dftoutiao_ad")) {
            params.put("AdType", adType);
        }
        reportEventInternal("AdClick", params, true);
    }

    /**
     * Identity and Msg are optional and are sent only when non-empty, on top of the fields shared
     * with reportAdClick.
     */
    public void reportAdCompClick(String uid, String adSource, String adSubSource, String adId, String adType, String identity, String msg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        params.put("AdId", adId);
        if (!TextUtils.isEmpty(adType) && TextUtils.equals(adSource, "dftoutiao_ad")) {
            params.put("AdType", adType);
        }
        if (!TextUtils.isEmpty(identity)) {
            params.put("Identity", identity);
        }
        if (!TextUtils.isEmpty(msg)) {
            params.put("Msg", msg);
        }
        reportEventInternal("AdCompClick", params, true);
    }

    public void reportAdClose(String uid, String adSource, String adSubSource, String adId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        params.put("AdId", adId);
        reportEventInternal("AdClose", params, true);
    }

    /**
     * Status carries the enum's string rather than a number, so DOWNLOAD_FINISHED is sent as
     * "AdDownloaded"; status must be non-null.
     */
    public void reportAdDownload(String uid, String adSource, String adSubSource, String adId, AdDownloadStatus status, String msg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        params.put("AdId", adId);
        params.put("Status", status.value);
        if (!TextUtils.isEmpty(msg)) {
            params.put("OpMsg", msg);
        }
        reportEventInternal("AdDownload", params, true);
    }

    public void reportAdFill(String uid, String adSource, String adSubSource, AdFillStatus status) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        // Fill status is sent as its numeric code, from 0 for SUCCESS to 4 for UNKNOWN.
        params.put("FillStatus", Integer.valueOf(status.value()));
        reportEventInternal("AdFill", params, true);
    }

    /**
     * Carries only the user id, the source id and the optional sub-source.
     */
    public void reportAdExpired(String uid, String adSource, String adSubSource) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", uid);
        params.put("AdSource", Integer.valueOf(getAdSourceId(adSource)));
        if (!TextUtils.isEmpty(adSubSource)) {
            params.put("AdSubSource", adSubSource);
        }
        reportEventInternal("AdExpired", params, true);
    }

    public void reportTabEnter(String method, List<String> list, String name, boolean entering) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", method);
        params.put("NewsSource", joinNewsSources(list));
        params.put("Name", name);
        // Mode is 0 when the tab is being entered and 1 when it is being left.
        params.put("Mode", !entering ? 1 : 0);
        reportEvent("TabEnter", params);
    }

    public void reportRedPointShow(String mid, String name, int position) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", mid);
        params.put("Name", name);
        // Converts the zero-based position to one-based, so position 0 is reported as Pos 1.
        params.put("Pos", Integer.valueOf(position + 1));
        reportEvent("RedPointShow", params);
    }

    public void reportRedPointClick(String mid, String name, int position) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Mid", mid);
        params.put("Name", name);
        params.put("Pos", Integer.valueOf(position + 1));
        reportEvent("RedPointClick", params);
    }

    /**
     * Entry point for non-ad events; sends them without the sampling plan.
     */
    public void reportEvent(String e, HashMap<String, Object> hp) {
        reportEventInternal(e, hp, false);
    }

    /**
     * The caller's map is read later on the background task, so it should not be changed after
     * this call. Events are dropped without a log when init has not run, and with only a debug log
     * when reporting is disabled.
     */
    public void reportEventInternal(final String e, final HashMap<String, Object> hp, final boolean qhStatUseSampling) {
        if (this.context == null) {
            return;
        }
        if (!this.enabled) {
            Logger3.debug("EventReporter", "!mEventEnable", new Object[0]);
        } else {
            TaskExecutor.execute(new TaskExecutor.Task(false) {
                @Override
                public Void doInBackground() {
                    HashMap<String, Object> hmStat = new HashMap<>();
                    // Common parameters are copied when the task runs, not when the report is
                    // made, so putParam calls made in between are included; event values overwrite
                    // common ones with the same key.
                    hmStat.putAll(EventReporter.this.commonParams);
                    HashMap hashMap = hp;
                    if (hashMap != null) {
                        hmStat.putAll(hashMap);
                    }
                    // The stat agent only takes string values; null values are skipped
                    HashMap<String, String> hmStat2 = new HashMap<>();
                    for (Map.Entry<String, Object> entry : hmStat.entrySet()) {
                        if (entry.getValue() != null) {
                            hmStat2.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    // Sampled uploads pass extra arguments fixing the upload level and sampling
                    // plan; unsampled ones use the agent's three-argument form.
                    if (qhStatUseSampling) {
                        QHStatAgent.a(EventReporter.this.context, e, hmStat2, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.B);
                    } else {
                        QHStatAgent.a(EventReporter.this.context, e, hmStat2);
                    }
                    // The log shows the map before stringifying, so it still contains any null
                    // values that were left out of the upload.
                    Logger3.debug("EventReporter", "report e=%s%s", new Object[]{e, hmStat});
                    return null;
                }
            });
        }
    }

    /**
     * Only affects later calls to reportEventInternal; tasks already queued still upload.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Status codes for the AdPreRequest event, from 0 to 3.
     */
    public enum AdPreRequestStatus {
        SUCCESS(0),
        NOVICE(1),
        FAIL_NO_INITIAL(2),
        FAIL_NO_NETWORK(3);
        
        int code;

        AdPreRequestStatus(int code) {
            this.code = code;
        }

        public int value() {
            return this.code;
        }
    }

    /**
     * Status codes for the AdRequest event; 0 to 4 match the REQUEST_STATUS constants, and 5 to 9
     * cover further failure reasons.
     */
    public enum AdRequestStatus {
        SUCCESS(0),
        FAIL_NO_NET(1),
        SUCCESS_NO_AD(2),
        FAIL_SERVER_ERROR(3),
        UNKNOWN(4),
        FAIL_NO_MID(5),
        FAIL_NULL_REAPER(6),
        FAIL_REAPER_SDK_LIMIT(7),
        FAIL_REAPER_RETURN_FAIL(8),
        FAIL_TIMEOUT(9);
        
        int code;

        AdRequestStatus(int code) {
            this.code = code;
        }

        /**
         * Linear search over all constants; a code with no match returns UNKNOWN. Example: from(9)
         * gives FAIL_TIMEOUT, from(42) gives UNKNOWN.
         */
        public static AdRequestStatus from(int code) {
            AdRequestStatus status = UNKNOWN;
            for (AdRequestStatus s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return status;
        }

        public int value() {
            return this.code;
        }
    }

    /**
     * Codes placed in the FillStatus field of the AdFill event.
     */
    public enum AdFillStatus {
        SUCCESS(0),
        FAIL_NO_AD(1),
        FAIL_NO_NEWS(2),
        FAIL_NO_AD_AND_NEWS(3),
        UNKNOWN(4);
        
        int code;

        AdFillStatus(int code) {
            this.code = code;
        }

        int value() {
            return this.code;
        }
    }

    /**
     * Each constant pairs a numeric id with the string that reportAdDownload reads directly and
     * uploads as Status.
     */
    public enum AdDownloadStatus {
        DOWNLOAD_START(1, "AdDownload"),
        DOWNLOAD_FINISHED(2, "AdDownloaded"),
        INSTALL_START(3, "AdInstall"),
        INSTALL_FINISHED(4, "AdInstalled"),
        DOWNLOAD_CANCEL(5, "AdDownloadCancel");
        
        private int id;
        private String value;

        AdDownloadStatus(int id, String value) {
            this.id = id;
            this.value = value;
        }
    }
}
