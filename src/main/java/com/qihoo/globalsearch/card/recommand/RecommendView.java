/*
 * Displays one recommended app as a row. setData binds an item to the icon, title, download count,
 * size, star rating and action button, records a show event and, when enabled, requests exposure
 * URLs. The bound item is stored as the view's tag, and onClick and onResume both read it back
 * from there. A button click either launches the installed app or hands off to an external app for
 * install, trying a cloud-folder app first and then an app store; row and icon clicks ask for the
 * details page. onResume sets the button to the open label once the package is installed, and
 * onClick compares the button text with that label to decide.
 */
package com.qihoo.globalsearch.card.recommand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.utils.http.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDetail;
import unnamed.AppExtraInfo;
import unnamed.AppItem2;
import unnamed.BehaviorData;
import unnamed.ClickTracker;
import unnamed.DeviceUtils2;
import unnamed.GlobalSearchConstants;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.Pausable;

public class RecommendView extends RelativeLayout implements View.OnClickListener,
        Pausable {

    public ImageView mIvIcon;
    public TextView mTvTitle;
    public TextView mTvDownloadTimes;
    public TextView mTvSize;
    public LinearLayout mRatingBar;
    public TextView mBtn;
    public ViewGroup mVgInfo;

    public RecommendView(Context context) {
        super(context);
        initViews(context);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on every touch, then lets RelativeLayout handle the event as
        // usual.
        KeyboardUtils.hideSoftInput(getContext());
        return super.onTouchEvent(event);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.g_recommend_app_item, this);
        mIvIcon = (ImageView) findViewById(R.id.icon);
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvDownloadTimes = (TextView) findViewById(R.id.download_times);
        mTvSize = (TextView) findViewById(R.id.size);
        mRatingBar = (LinearLayout) findViewById(R.id.ratingBar);
        mBtn = (TextView) findViewById(R.id.btn);

        // Whole-row clicks land in onClick; the icon and button get the same listener in setData.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag is the AppItem2 set in setData, so onClick depends on setData having run first.
        AppItem2 appInfo = (AppItem2) getTag();
        Log.e("GS-RecommendCard", "RecommendView onClick ......");
        // Only the action button takes this branch; row and icon clicks fall through to the
        // details path with no auto-download.
        if (v.getId() == R.id.btn) {
            // The label is the only record of installed state, and onResume sets it to open.
            if ((mBtn.getText().toString())
                    .equals(getResources().getString(R.string.open))) {
                if (launchPackage(appInfo.packageName)) {
                    return;
                } else {
                    // When the installed app cannot be launched, it falls back to an install
                    // hand-off and shows the progress label if one succeeds.
                    if (openApp(appInfo, true)) {
                        mBtn.setText(R.string.install_progress);
                        return;
                    }
                }

                // Reached only when the label read open and neither the launch nor either hand-off
                // worked.
                Log.w("GS-RecommendCard", "Can not view app detail,nothing to do.");
                return;
            }
            if (openApp(appInfo, true)) {
                mBtn.setText(R.string.install_progress);
            }
        } else {
            openApp(appInfo, false);
        }
    }

    /**
     * getLaunchIntentForPackage gives null when the package is absent or has no launcher entry; a
     * failed lookup and a failed start both return false.
     */
    private boolean launchPackage(String packageName) {
        Intent intent = null;
        try {
            intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            intent = null;
        }
        if (intent != null) {
            try {
                getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Tries the cloud folder and then the app store, stopping at the first success. It records
     * exactly one click event whose app_store value names the target, or Unknown when neither
     * started.
     */
    private boolean openApp(AppItem2 appItem, boolean downloadAutomatically) {

        // Tracker
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("click_action", downloadAutomatically ? "directly_install" : "show_detail");
        map.put("app_name", appItem.name);
        map.put("app_pkgName", appItem.packageName);

        // 尝试通知云文件夹展示APP详情
        if (openInCloudFolder(appItem, downloadAutomatically)) {
            map.put("app_store", "CouldFolder");
            ClickTracker.trackAppClick(map);
            return true;
        }

        // 尝试通知应用商店展示APP详情
        if (openInAppStore(appItem, downloadAutomatically)) {
            map.put("app_store", "ZhuShou");
            ClickTracker.trackAppClick(map);
            return true;
        }

        // Tracker
        map.put("app_store", "Unknown");
        ClickTracker.trackAppClick(map);

        // 未找到打开应用商店
        return false;
    }

    /**
     * The launch intent only checks that the cloud-folder package is present; the real start uses
     * a custom view URI. Any exception, including a missing detail or extraInfo, returns false so
     * openApp moves on to the app store.
     */
    private boolean openInCloudFolder(AppItem2 appItem, boolean downloadAutomatically) {
        Intent intent = null;
        try {
            intent = getContext().getPackageManager().getLaunchIntentForPackage("com.dalrira.cloudfolder");
        } catch (Exception e) {
            intent = null;
        }

        if (intent == null) {
            return false;
        }

        try {
            AppDetail appDetail = appItem.detail;
            AppExtraInfo appExtra = appDetail.extraInfo;

            // Add search behavior
            BehaviorData behavior = new BehaviorData();
            behavior.setSessionId(appExtra.sessionId);
            behavior.setQuery(appExtra.query);
            behavior.setPosition(appExtra.position);
            behavior.setExposureUrls(appExtra.exposureUrls);

            // 构造分享数据
            JSONObject data = new JSONObject();
            data.put("source", String.format("%s#%s", DeviceUtils2.getSourceName(getContext()),
                    downloadAutomatically ? "search_APPinstall" : "search_APPdetails"));
            data.put("id_mark", "pkg");
            data.put("app_id", appItem.packageName);
            data.put("data_source", appDetail.dataSource);
            data.put("category", appDetail.category);
            data.put("is_ad", appDetail.isAd ? "1" : "0");
            data.put("app_name", appDetail.appName);
            data.put("download_url", appDetail.downloadUrl);
            // The behavior is serialized by Gson with HTML escaping turned off, so characters such
            // as < or = stay literal inside the nested JSON string.
            data.put("behavior", new GsonBuilder().disableHtmlEscaping().create().toJson(behavior));
            Log.d("GS-RecommendCard", "Send data to CloudFolder: " + data.toString());

            // 构造启动URI
            Uri uri = Uri.parse(String.format("os-cf://cloudfolder/app_details/%s?params=%s",
                    downloadAutomatically ? "display_install" : "display",
                    Base64.encodeToString(data.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));

            // 构造启动Intent
            Intent intentCF = new Intent(Intent.ACTION_VIEW);
            intentCF.addCategory(Intent.CATEGORY_DEFAULT);
            intentCF.setData(uri);
            // NEW_TASK is needed because getContext() need not be an Activity.
            intentCF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intentCF);

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Reuses the store's own launch intent and adds extras that name the package and the
     * auto_download flag; it returns false when the store is missing or the start throws.
     */
    private boolean openInAppStore(AppItem2 appItem, boolean downloadAutomatically) {
        Intent intent = null;
        try {
            intent = getContext().getPackageManager().getLaunchIntentForPackage("com.qihoo.appstore");
        } catch (Exception e) {
            intent = null;
        }

        if (intent != null) {
            intent.putExtra("from_out_side_start_type", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int activityIndex = 30;
            intent.putExtra("start_activity_index", activityIndex);
            intent.putExtra("from_out_side", getContext().getPackageName());
            intent.putExtra("pkg_name", appItem.packageName);
            intent.putExtra("auto_download", downloadAutomatically);
            intent.putExtra("show_splash_view", 0);

            try {
                getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Must run before any click or resume because it sets the tag they read. The icon and button
     * listeners are attached here, not in initViews.
     */
    public void setData(AppItem2 appItem, boolean isLast) {
        setTag(appItem);
        mIvIcon.setOnClickListener(this);
        ImageLoader.load(mIvIcon, appItem.iconUrl, R.drawable.default_avatar);

        mTvTitle.setText(appItem.name);
        // Highlighting applies only when both indices are set (not -1) and start ≤ end. The end
        // index is inclusive, so start 0 and end 2 on "Maps" highlights "Map".
        if (appItem.highlightStart != -1 && appItem.highlightEnd != -1
                && appItem.highlightStart <= appItem.highlightEnd) {
            String text = appItem.name.substring(appItem.highlightStart, appItem.highlightEnd + 1);
            KeyboardUtils.highlightText(mTvTitle, text,
                    Color.parseColor(GlobalSearchConstants.HIGHLIGHT_COLOR));
        }
        mTvTitle.setTag(appItem);

        mTvDownloadTimes.setText(appItem.downloadTimes);
        mTvDownloadTimes.setTag(appItem);

        // Shows the size in units of 1024×1024 with an M suffix.
        mTvSize.setText((appItem.size / (1024 * 1024) + "M").toString());
        mTvSize.setTag(appItem);

        setRatingStars(mRatingBar, appItem.rating);
        mRatingBar.setTag(appItem);

        mBtn.setOnClickListener(this);

        mBtn.setTag(appItem);

        if (isLast) {
            findViewById(R.id.divider).setVisibility(GONE);
        }

        // Tracker
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_pkgName", appItem.packageName);
        map.put("app_name", appItem.name);
        // A show event is tracked every time setData runs, not once per item.
        ClickTracker.trackAppShow(map);

        // 发送曝光监控Urls
        if (appItem.exposureEnabled) {
            reportExposure(appItem);
        }
    }

    /**
     * Builds a client with timeouts of 10 and issues a GET for each exposure URL in order. Any
     * exception, such as a missing detail or URL list, ends the loop and is logged rather than
     * thrown.
     */
    private void reportExposure(AppItem2 appItem) {
        try {
            // Report Exposure urls
            AppExtraInfo appExtra = appItem.detail.extraInfo;
            HttpClient client = new HttpClient.Builder()
                    .setTimeout(10)
                    .setConnectTimeout(10)
                    .setLoggable(true)
                    .build();

            for (String url : appExtra.exposureUrls) {
                client.get(url);
            }
        } catch (Exception e) {
            Log.e("GS-RecommendCard", "Report failed ", e);
        }
    }

    /**
     * Pads the bar up to five child views and never removes extras, then paints each child.
     * Indices below the integer part are full, the next one is half when there is a fraction, and
     * the rest are blank. For example, 3.5 gives full, full, full, half, blank, and 3.0 gives
     * three full and two blank.
     */
    private void setRatingStars(LinearLayout ratingBar, float stars) {
        int starsCount = ratingBar.getChildCount();

        // All added stars share this one 30×30 LayoutParams instance with a right margin of 10.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
        params.rightMargin = 10;
        if (starsCount < 5) {
            int addCount = 5 - starsCount;
            while (addCount-- > 0) {
                View view = new View(getContext());
                ratingBar.addView(view, params);
            }
        }

        int nFullStars = (int) stars;
        starsCount = ratingBar.getChildCount();
        for (int i = 0; i < starsCount; i++) {
            View ratingStar = ratingBar.getChildAt(i);
            if (i < nFullStars) {
                ratingStar.setBackgroundResource(R.drawable.star_full);
                continue;
            }
            // nFullStars is widened to float here, so the test is true exactly when stars has a
            // fractional part; 3.1 also shows a half star.
            if ((i == nFullStars) && (nFullStars != stars)) {
                ratingStar.setBackgroundResource(R.drawable.star_half);
                continue;
            }
            ratingStar.setBackgroundResource(R.drawable.star_blank);
        }
    }

    @Override
    public void onPause() {
        // nothing to do
    }

    /**
     * Only ever switches the label to open and never back. Any exception, such as no tag before
     * setData, is swallowed and leaves the button unchanged.
     */
    @Override
    public void onResume() {
        try {
            AppItem2 appInfo = (AppItem2) getTag();
            String packageName = appInfo.packageName;

            if (DeviceUtils2.isAppInstalled(getContext(), packageName)) {
                mBtn.setText(R.string.open);
                return;
            }

        } catch (Exception e) {
        }
    }
}
