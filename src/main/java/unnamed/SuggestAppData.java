/*
 * Suggestion card data that shows one app, given as a component, package or title plus icon parsed
 * from JSON, and launches it when tapped. When the JSON carries an "appInfo" array,
 * parseActivateAppInfo picks a usable recommended-app entry into activateAppData. A tap can then
 * flip the card in two 500 ms halves to show that app, and a later tap opens it by deeplink, APK
 * download or H5 page. The position in the array is kept by inherited getIndex()/advance(), so
 * parsing, showing and flipping all move the same cursor. Clicks, shows and recommendation clicks
 * are reported to Analytics on CardThreadPool threads.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.dalrira.cardhostsdk.CardHost;
import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.exception.CardFormatException;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.feed.res.toutiaoad.helper.AdDownloadService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestAppData extends SuggestAppBaseData {
    protected String componentName;
    protected String packageName;
    protected String key;

    private ObjectAnimator flipInAnimator;
    private ObjectAnimator flipOutAnimator;
    /**
     * Recommended-app entry currently chosen from allAppInfoData, read through the keys "ApkPkg",
     * "ApkName", "Icon", "Deeplink", "H5" and "ApkUrl"; null when no entry qualifies.
     */
    private JSONObject activateAppData;
    /**
     * The full "appInfo" array; the inherited index picks the entry at which activateAppData is
     * read.
     */
    private JSONArray allAppInfoData;
    private String title;
    private String action;
    private String actionUri;
    private String actionIntent;
    private String apkUri;
    private String iconUri;
    /**
     * -1 means no icon resource was given; bindView uses a resource only when it is above 0.
     */
    private int iconRes = -1;
    /**
     * Last colour scheme pushed to the holder, so setCount is only called again when the scheme
     * changes.
     */
    private int cachedStyle = -1;
    /**
     * Static, so the icon URL of the last flipped-in app is shared by every SuggestAppData and
     * passed as subtext on each bind.
     */
    public static String cachedIconUrl;
    /**
     * elapsedRealtime of the last accepted tap, used by handleClick to drop taps within one
     * second.
     */
    public long lastClickTime = 0;

    public SuggestAppData(CardDataSet ds) {
        super(ds);
    }

    /**
     * True once more than 20 minutes (1,200,000 ms) have passed since the cached download task's
     * offset; reads dataCache without a null check, so it needs a task to exist.
     */
    private boolean isExpired() {
        return System.currentTimeMillis() - dataCache.getOffset() > 20 * 60 * 1000;
    }

    @Override
    public boolean matchesData(Object data) {
        // A match on key always counts; beyond that only componentName is compared if set, and
        // packageName only when there is no component.
        boolean matches = key != null && key.equals(data);
        if (componentName != null) {
            matches = matches || componentName.equals(data);
        } else if (packageName != null) {
            matches = matches || packageName.equals(data);
        }
        return matches;
    }

    @Override
    public boolean hasData() {
        // Because && binds tighter than ||, this is true when a valid mid has a pending callback,
        // or a component or package is set, or a title is set together with an icon URI or a
        // positive icon resource.
        return isMidValid() && isPendingCallback() || !TextUtils.isEmpty(componentName)
                || !TextUtils.isEmpty(packageName)
                || !TextUtils.isEmpty(title)
                && (!TextUtils.isEmpty(iconUri) || iconRes > 0);
    }

    @Override
    protected void clearData() {
        // While the card is working its data is kept, so a refresh cannot wipe the state a running
        // task depends on.
        if (working) {
            return;
        }
        super.clearData();
        key = null;
        title = null;
        packageName = componentName = null;
        action = null;
        actionUri = null;
        actionIntent = null;
        iconRes = -1;
        iconUri = null;
        apkUri = null;
        if (dataCache != null) {
            // The cached task is executed before the reference is dropped, so it is not discarded
            // unrun.
            dataCache.execute();
        }
        activateAppData = null;
        allAppInfoData = null;
        dataCache = null;
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException,
            JSONException {
        Logger3.debug("SuggestData", "updateFromJson json = " + json);
        // While working, new JSON is ignored unless the cached task is older than 20 minutes, in
        // which case that task is executed first and parsing goes on.
        if (working) {
            if (isExpired()) {
                dataCache.execute();
            } else {
                return;
            }
        }
        clearData();
        Iterator<String> keys = json.keys();
        // Keys are read in the JSON object's own order, and any unknown key is ignored.
        while (keys.hasNext()) {
            switch (keys.next()) {
                case "title":
                    title = json.getString("title");
                    break;

                case "pkg":
                    packageName = json.getString("pkg");
                    break;

                case "component":
                    componentName = json.getString("component");
                    break;

                case "action":
                    action = json.getString("action");
                    break;

                case "actionIntent":
                    actionIntent = json.getString("actionIntent");
                    break;

                case "iconRes":
                    iconRes = json.getInt("iconRes");
                    break;

                case "iconUri":
                    iconUri = json.getString("iconUri");
                    break;

                case "apkUri":
                    apkUri = json.getString("apkUri");
                    break;

                case "actionUri":
                    actionUri = json.getString("actionUri");
                    break;

                case "mids":
                    // "mids" is a JSON object in a string, keyed by host id; e.g. {"7":12} with
                    // host id 7 gives setMid(12). A missing host id key throws JSONException out
                    // of updateFromJson.
                    if (!TextUtils.isEmpty(json.getString("mids"))) {
                        setMid(new JSONObject(json.getString("mids"))
                                .getInt(String.valueOf(CardHost.getHostId())));
                    }
                    // falls through to parse the app info
                case "appInfo":
                    // Reads "appInfo" from the whole object, so this also runs through the "mids"
                    // fall-through even when "appInfo" is absent, where it simply returns.
                    parseActivateAppInfo(json);
                    break;

                default:
                    break;
            }
        }
    }

    private void parseActivateAppInfo(JSONObject json) {
        try {
            Logger3.debug("SuggestData", "getActivateAppInfo json = " + json.toString());
            // Reset first so a missing or empty "appInfo" leaves no array from earlier data.
            allAppInfoData = null;
            if (TextUtils.isEmpty(json.optString("appInfo"))) {
                return;
            }
            allAppInfoData = new JSONArray(json.optString("appInfo"));
            Logger3.debug("SuggestData", "getActivateAppInfo mAllAppInfoData = "
                    + allAppInfoData.toString());
            if (allAppInfoData != null && allAppInfoData.length() > 0) {
                int index = 0;
                // Tries at most one pass over the array, starting at the shared index and
                // advancing it for every rejected entry; the loop variable is only a counter.
                for (int i = 0; i < allAppInfoData.length(); i++) {
                    index = getIndex();
                    activateAppData = allAppInfoData.optJSONObject(index);
                    String h5Url = activateAppData.optString("H5", "");
                    String deeplink = activateAppData.optString("Deeplink", "");
                    String apkUrl = activateAppData.optString("ApkUrl", "");
                    // An entry with none of H5, Deeplink or ApkUrl can never be opened, so it is
                    // rejected and the index moves on.
                    if (TextUtils.isEmpty(h5Url) && TextUtils.isEmpty(deeplink) && TextUtils.isEmpty(apkUrl)) {
                        activateAppData = null;
                        updateCurrentIndex();
                    } else {
                        boolean isActivityValid = canOpenUrl(HostUtils.getCurrentActivity(), deeplink);
                        Logger3.debug("SuggestData", "getActivateAppInfo isActivityValid = "
                                + isActivityValid + ", h5 = " + h5Url + ", apkUrl = " + apkUrl);
                        // Accepted when the deeplink resolves to an activity and ApkPkg has an
                        // enabled launcher activity, or when an H5 page or APK URL exists; e.g. an
                        // entry with only an ApkUrl is taken at once.
                        if (isActivityValid && hasLauncherActivity(activateAppData.optString("ApkPkg"))
                                || !TextUtils.isEmpty(h5Url) || !TextUtils.isEmpty(apkUrl)) {
                            break;
                        }
                        activateAppData = null;
                        updateCurrentIndex();
                    }
                }
            }
            if (activateAppData != null) {
                Logger3.debug("SuggestData",
                        "getActivateAppInfo mActivateAppData = " + activateAppData.toString());
            }
        } catch (Exception e) {
            Logger3.debug("SuggestData", "getActivateAppInfo Exception------", e);
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(BaseHolder holder) throws CardFormatException {
        if (holder instanceof SuggestHolder) {
            SuggestHolder h = (SuggestHolder) holder;
            Logger3.debug("SuggestData", "fillViewHolder mComponentName = " + componentName
                    + ", sCacheUrl = " + cachedIconUrl);
            // The colour scheme is only pushed to holders of card id 3, and only when it differs
            // from the last value sent.
            if (HostUtils.getColorScheme() != cachedStyle && getCardId() == 3) {
                cachedStyle = HostUtils.getColorScheme();
                h.setCount(cachedStyle);
            }
            h.setSubtext(cachedIconUrl);
            h.setClickListener(this);
            // Binds the cached download task's info, or null when there is no task.
            h.getClickableHolder().bind(dataCache == null ? null : dataCache.getInfo());
            // With a pending callback the card shows only the common rotating view and skips icon
            // and title.
            if (isMidValid() && isPendingCallback()) {
                bindCommonView(h);
                return;
            }
            // With neither an icon URI nor a resource (iconRes below 0) the container loads the
            // icon by package and component; e.g. iconRes 0 with an empty URI does not match and
            // falls to setIcon with the default icon.
            if (TextUtils.isEmpty(iconUri) && iconRes < 0) {
                CardModel.getInstance().getContainer()
                        .requestIcon(h, R.mipmap.default_app_icon, packageName, componentName);
            } else {
                if (iconRes > 0) {
                    h.setIcon(iconUri, iconRes);
                } else {
                    h.setIcon(iconUri, R.mipmap.default_app_icon);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                h.setText(title);
            } else {
                // The label looked up in the container's cache is stored in title, so later binds
                // reuse it without a lookup.
                title = CardModel.getInstance().getContainer()
                        .findCacheEntry(packageName, componentName).getLabel();
                if (!TextUtils.isEmpty(title)) {
                    h.setText(title);
                } else {
                    h.setTextRes(R.string.app_default_name);
                }
            }
        }
    }

    public void handleClick(SuggestHolder holder, final View v, TouchableHolder ch) {
        // The absolute difference rejects any tap within 1000 ms of the last accepted one.
        if (Math.abs(lastClickTime - SystemClock.elapsedRealtime()) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent();
        final Context context = v.getContext();
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("title", title);
        reportClick(props);
        Logger3.debug("SuggestData", "mPackageName = " + packageName + ", mComponentName = "
                + componentName);
        // A first tap on a card with a pending callback does not launch anything; it tries to flip
        // the card to a recommended app.
        if (isMidValid() && isPendingCallback()) {
            onItemClicked(context, v, ch);
            showActivateApp(v, holder);
            return;
        }
        try {
            Logger3.debug("SuggestData", "includeAdv() = " + isMidValid() + ", mPackageName = "
                    + packageName + "\n mActivateAppData.optString(Constants.KEY_APP_INFO_PKG) = "
                    + activateAppData.optString("ApkPkg"));
            // When this card shows the recommended app itself, the tap goes to onActivateAppClick
            // off the main thread. If activateAppData is null the exception is caught and the
            // normal launch path below runs.
            if (isMidValid() && TextUtils.equals(packageName,
                    activateAppData.optString("ApkPkg"))) {
                CardThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        onActivateAppClick(v);
                    }
                });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A broadcast action wins over every other launch option and ends the tap.
        if (!TextUtils.isEmpty(actionIntent)) {
            intent.setAction(actionIntent);
            context.sendBroadcast(intent);
            return;
        } else {
            // A tap on a card whose package is not installed only shows a toast asking to install
            // it.
            if (!TextUtils.isEmpty(packageName) && !HostUtils.isPackageInstalled(HostUtils.getAppContext().getPackageManager(), packageName)) {
                ToastHelper.show(v.getContext(), R.string.apk_install_request_title);
                return;
            }
        }
        // Launch choice, in order: a VIEW intent for actionUri, then the plain action, then the
        // component or package.
        if (!TextUtils.isEmpty(actionUri)) {
            Uri uri = Uri.parse(actionUri);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
        } else if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        } else {
            final PackageManager pm = HostUtils.getAppContext().getPackageManager();
            // When the component does not resolve but the package is installed, the first activity
            // matching MAIN/LAUNCHER in that package is launched.
            if (!HostUtils.isComponentAvailable(pm, componentName)) {
                if (!HostUtils.isPackageInstalled(pm, packageName)) {
                    noop();
                } else {
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(packageName);
                    List<ResolveInfo> activities = pm.queryIntentActivities(
                            intent, 0);
                    ResolveInfo info = null;
                    if (activities != null && activities.size() > 0) {
                        info = activities.iterator().next();
                    }
                    if (info != null) {
                        intent.setClassName(
                                info.activityInfo.packageName,
                                info.activityInfo.name);
                    }
                }
            } else {
                ComponentName cn = ComponentName.unflattenFromString(componentName);
                // Launcher components get MAIN/LAUNCHER and the package set as well; other
                // components are started by component alone.
                if (HostUtils.isLauncherComponent(pm, cn)) {
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(packageName);
                    intent.setComponent(cn);
                } else {
                    intent.setComponent(cn);
                }
            }
        }
        HostUtils.startIntentSafely(context, intent);
    }


    /**
     * Runs on a CardThreadPool thread and tries a deeplink first, then the APK download, then the
     * H5 page.
     */
    private void onActivateAppClick(View v) {
        Logger3.debug("SuggestData", "clickActivateApp mActivateAppData = " + activateAppData);
        if (activateAppData == null) {
            return;
        }
        boolean deeplinkValid = tryOpenDeeplink(activateAppData.optString("Deeplink"));
        if (!deeplinkValid) {
            if (!TextUtils.isEmpty(activateAppData.optString("ApkUrl"))) {
                // 是否联网，是否wifi
                if (NetworkUtils.isNetworkConnected(v.getContext()) && !NetworkUtils.isWifiConnected(v.getContext())) {
                    CardModel.getInstance().setClickListener(new MobileDownloadClickListener());
                    CardModel.getInstance().prepareLayout();
                } else {
                    downloadApk(v);
                }
            } else if (!TextUtils.isEmpty(activateAppData.optString("H5"))) {
                openH5Page();
                reportRecommendClick("H5");
            }
        }
    }

    private void openH5Page() {
        try {
            if (activateAppData == null) {
                return;
            }
            // The web page opens in the current activity's own package through an action-only
            // intent carrying the H5 URL as "url".
            Intent intent = new Intent("com.dalrira.cardmanager2.WebViewActivity");
            Bundle data = new Bundle();
            data.putString("url", activateAppData.optString("H5", ""));
            data.putString("title", "download");
            intent.putExtras(data);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage(HostUtils.getCurrentActivity().getPackageName());
            HostUtils.startIntentSafely(HostUtils.getCurrentActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadApk(View v) {
        if (activateAppData == null) {
            return;
        }
        Intent intent = new Intent();
        // Explicit intent to AdDownloadService carrying the APK URL and package plus flags for
        // cover, auto open, auto delete and traffic saving.
        intent.setClass(v.getContext(), AdDownloadService.class);
        intent.putExtra("cover_carry", true);
        intent.putExtra("auto_open", true);
        intent.putExtra("auto_delete", true);

        // 省流
        intent.putExtra("traffic_optimized", true);

        String url = activateAppData.optString("ApkUrl", "");
        String pkg = activateAppData.optString("ApkPkg", "");
        intent.putExtra("download_url", url);
        intent.putExtra("download_packageName", pkg);

        intent.setAction("com.dalrira.news.feed.res.toutiaoad.AUTO_INSTALL");
        // Key derived from the APK URL and package so the same app download maps to one key.
        String uniqueKey = DownloadFiles.buildKeyWithSuffix(activateAppData.optString("ApkUrl", ""),
                activateAppData.optString("ApkPkg", ""));

        intent.putExtra("download_unique_key", uniqueKey);
        v.getContext().startService(intent);
        Logger3.debug("Card", "Unique key for ad = " + uniqueKey);

        reportRecommendClick("Download");
    }

    /**
     * The ApkName is read on the worker thread when the task runs, so it reflects activateAppData
     * at that time, not at the call.
     */
    private void reportRecommendClick(final String type) {
        CardThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String apkName = "";
                if (activateAppData != null) {
                    apkName = activateAppData.optString("ApkName", "");
                }
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("ApkName", apkName);
                props.put("ClickType", type);
                Analytics.reportEvent(HostUtils.getAppContext(), "RecommendClick", props);
            }
        });
    }

    /**
     * Clicked only after the mobile-network prompt; it starts the download and then recycles the
     * layout CardModel prepared.
     */
    class MobileDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Logger3.debug("SuggestData", "click download when mobile net");
            downloadApk(view);
            CardModel.getInstance().recycleLayout();
        }
    }

    /**
     * deeplink启动应用
     */
    private boolean tryOpenDeeplink(String deeplink) {
        // Returns true only if an activity handles the deeplink and was started; any exception,
        // for example from a null activity, yields false so the caller tries the download or H5
        // page.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(deeplink));
            boolean isActivityValid = SystemUtils.isActivityValid(HostUtils.getCurrentActivity(), intent);
            if (isActivityValid) {
                HostUtils.getCurrentActivity().startActivity(intent);
                reportRecommendClick("Deeplink");
                return true;
            }
        } catch (Exception e) {
            Logger3.error("Card", "", e);
            e.printStackTrace();
        }
        return false;
    }

    private void startFlipAnimation(final View container, final SuggestHolder holder) {
        // Both animators are built once, on the first call; their listeners keep the container and
        // holder passed at that time.
        if (flipOutAnimator == null || flipInAnimator == null) {
            // First half turns the card edge-on (0 to 90 degrees, 500 ms, accelerating).
            flipOutAnimator = ObjectAnimator.ofFloat(container, "rotationY", 0, 90);
            flipOutAnimator.setDuration(500);
            flipOutAnimator.setInterpolator(new AccelerateInterpolator());
            flipInAnimator = ObjectAnimator.ofFloat(container, "rotationY", -90, 0);
            flipInAnimator.setDuration(500);
            flipInAnimator.setInterpolator(new DecelerateInterpolator());

            flipOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    clearPendingCallback();
                    replaceWithActivateApp();
                    bindActivateAppView(holder);
                    flipInAnimator.start();

                }
            });
            flipInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger3.debug("SuggestData", "mInvisToVis is complete");
                    reportShow();
                    // The index moves on only after the new app has fully flipped in and its show
                    // is reported.
                    updateCurrentIndex();
                }
            });
        }
        // A tap while either half is started or running does nothing, so flips never overlap.
        if (!flipOutAnimator.isRunning() && !flipOutAnimator.isStarted() && !flipInAnimator.isRunning() && !flipInAnimator.isStarted()) {
            flipOutAnimator.start();
        }
    }

    private void reportShow() {
        CardThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (activateAppData != null) {
                    HashMap<String, Object> props = new HashMap<String, Object>();

                    // report analyze
                    props.put("ApkName", activateAppData.optString("ApkName", ""));
                    Analytics.reportEvent(HostUtils.getAppContext(), "RecommendShow", props);
                }
            }
        });
    }

    private void replaceWithActivateApp() {
        // The swap only happens when the data set's last item is a SuggestAppData; then this card
        // takes ApkPkg as its package and clears title and component so bindView and matchesData
        // use the recommended app.
        if (dataSet != null && dataSet.items != null && dataSet.items.size() > 0) {
            if (dataSet.items.get(dataSet.items.size() - 1) instanceof SuggestAppData) {
                Logger3.debug("SuggestData", "replaceActivateAppInfoData mActivateAppData = " + activateAppData);
                if (activateAppData != null) {
                    title = "";
                    packageName = activateAppData.optString("ApkPkg", "");
                    componentName = "";
                }
            }
        }
    }

    private void bindActivateAppView(SuggestHolder holder) {
        try {
            String activateAppName = activateAppData.optString("ApkName");
            String activateAppIcon = activateAppData.optString("Icon");
            holder.setText(activateAppName);
            holder.setIcon(activateAppIcon, R.mipmap.default_app_icon);
            cachedIconUrl = activateAppIcon;
            Logger3.debug("SuggestData", "activateAppName = " + activateAppName
                    + ", sCacheUrl = " + cachedIconUrl);
        } catch (Exception e) {
            Logger3.debug("SuggestData", "------", e);
            e.printStackTrace();
        }
    }

    private void showActivateApp(View v, SuggestHolder holder) {
        try {
            // Needs a chosen entry and a non-empty array; otherwise nothing flips.
            if (activateAppData == null || allAppInfoData == null || allAppInfoData.length() <= 0) {
                return;
            }
            Logger3.debug("SuggestData", "showActivateApp start while getCurrentActivateAppIndex = "
                    + getIndex());
            int i = getIndex();
            // Walks forward from the current index, loading each next entry, until one is neither
            // already shown nor unusable; e.g. with 4 entries and index 2 it checks at most two
            // entries.
            for (; i < allAppInfoData.length(); i++) {
                if (!isAlreadyShown() && isRotateEnabled(v, holder)) {
                    startFlipAnimation(v, holder);
                    break;
                }
                updateCurrentIndex();
                activateAppData = allAppInfoData.optJSONObject(getIndex());
            }
            Logger3.debug("SuggestData", "showActivateApp end while getCurrentActivateAppIndex = "
                    + getIndex());
        } catch (Exception e) {
            Log.d("SuggestData", "", e);
        }
    }

    private boolean isAlreadyShown() {
        boolean isAlreadyAdded = false;
        try {
            if (dataSet != null) {
                if (dataSet.items != null && dataSet.items.size() > 0) {
                    // Compares against every item except the last, so an app already on another
                    // suggestion card is not recommended twice.
                    for (int i = 0; i < dataSet.items.size() - 1; i++) {
                        Object item = dataSet.items.get(i);
                        if (item instanceof SuggestAppData) {
                            SuggestAppData shortcutData = (SuggestAppData) item;
                            Logger3.debug("SuggestData", "alreadyShownThisApp shortcutData.mPackageName = "
                                    + shortcutData.packageName + ", mActivatePkg = "
                                    + activateAppData.optString("ApkPkg", ""));
                            if (TextUtils.equals(activateAppData.optString("ApkPkg", ""), shortcutData.packageName)) {
                                isAlreadyAdded = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAlreadyAdded;
    }

    private boolean isRotateEnabled(View v, SuggestHolder holder) {
        if (activateAppData == null) {
            return false;
        }
        // Returns false when Deeplink, H5 and ApkUrl are all empty; otherwise true when the
        // "Deeplink" value opens an activity and ApkPkg has an enabled launcher activity, or when
        // "H5" or "ApkUrl" is non-empty.
        String h5Url = activateAppData.optString("Deeplink", "");
        String deeplink = activateAppData.optString("H5", "");
        String apkUrl = activateAppData.optString("ApkUrl", "");

        boolean hasLauncher = hasLauncherActivity(activateAppData.optString("ApkPkg", ""));
        boolean isActivityValid = canOpenUrl(HostUtils.getCurrentActivity(), h5Url);
        Logger3.debug("SuggestData", "rotateEnable isActivityValid = " + isActivityValid
                + ", h5 = " + deeplink + ", apkUrl = " + apkUrl);
        if (TextUtils.isEmpty(h5Url) && TextUtils.isEmpty(deeplink) && TextUtils.isEmpty(apkUrl)) {
            return false;
        }
        return isActivityValid && hasLauncherActivity(activateAppData.optString("ApkPkg"))
                || !TextUtils.isEmpty(deeplink) || !TextUtils.isEmpty(apkUrl);
    }

    private boolean canOpenUrl(Context context, String url) {
        // An empty URL always gives false, without building an intent.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            if (SystemUtils.isActivityValid(context, intent)) {
                return true;
            }
        }
        return false;
    }

    private void updateCurrentIndex() {
        // The array length is passed to advance so the inherited cursor can keep inside the array;
        // with no array this does nothing.
        if (allAppInfoData != null) {
            Logger3.debug("SuggestData", "updateCurrentActivateValue mAllAppInfoData.length = "
                    + allAppInfoData.length() + " getCurrentActivateAppIndex = " + getIndex());
            advance(allAppInfoData.length());
        }
    }

    private boolean hasLauncherActivity(String pkgName) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setPackage(pkgName);
        PackageManager pm = HostUtils.getAppContext().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        ResolveInfo info = null;
        if (list != null && list.size() > 0) {
            // Only the first resolved activity is checked, and it must belong to the same package
            // and be enabled.
            info = list.get(0);
            if (TextUtils.equals(info.activityInfo.packageName, pkgName) && info.activityInfo.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    private void noop() {
    }
}
