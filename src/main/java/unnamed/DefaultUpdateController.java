/*
 * Runs an app self-update: it checks network and configuration gates, then either hands off to the
 * Play in-app update flow or fetches update info and downloads and installs an APK itself.
 * Background work runs as AsyncTasks on a two-thread executor, and UI work is posted back to the
 * constructing thread. Download progress and dialog button results arrive as broadcasts that
 * UpdateReceiver routes to the onDownload* methods and handleDialogClick. Progress is kept as step
 * markers in the "last_update_info" preference, so an interrupted download can resume and the
 * previous outcome is reported on the next check. The constructor registers the receiver, and
 * onDestroy unregisters it and clears the context, so no other method should be called after
 * onDestroy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.core.update.base.UpdateDialogActivity;
import com.android.core.update.base.UpdateDownloadService;
import com.android.core.update.lib.UpdateError;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the checker, controller, dialog and result callback roles, so the fetchers, prompters
 * and dialog activity all call back into this one instance.
 */
public final class DefaultUpdateController implements UpdateInfoListener, UpdateController, UpdateDialogController, UpdateResultListener {

    private static final String TAG = "UpdateController";
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult; the two uses must stay
     * equal or Play results are ignored.
     */
    private final int requestCode = 9102;

    /**
     * Set to null by onDestroy; several callbacks check it before use because they may run after
     * teardown.
     */
    Context context;
    /**
     * Non-null only when constructed with an Activity; it picks the Play in-app route and inline
     * dialogs, while null falls back to the download path and UpdateDialogActivity.
     */
    Activity activity;
    /**
     * Captured in the constructor so postToMainThread can tell whether it is already on that
     * thread.
     */
    private Thread mainThread;
    /**
     * Handed to each prompter when it is created, as the view those dialogs use.
     */
    ViewGroup dialogContainer;


    /**
     * When true, doCheck skips the isTimeToCheck throttle; setSilent keeps it true whenever
     * forceManual is set.
     */
    private boolean isManual = false;//是否手动检测
    /**
     * true 只在wifi下检测更新
     */
    private boolean checkUnknown = false;

    /**
     * System logging flag read once at construction; setAutoInstall ORs it with the caller's flag,
     * so the caller can never turn logging off while this is true.
     */
    private boolean sdkUnknownAllowed;
    /**
     * System flag that forces unthrottled checks no matter what setSilent is given.
     */
    private boolean forceManual;


    private UpdateReceiver receiver;


    private UpdateInfoChecker checker;
    /**
     * Created lazily inside checkStrategy's background task; it reports back through onResult.
     */
    private UpdateResultChecker strategyFetcher;

    /**
     * Resolved on first need to <external cache dir>/<md5>.apk and then reused for the rest of
     * this instance's life.
     */
    private File apkFile;
    /**
     * 存储策略
     */
    private UpdateInfo strategy;

    private List<Class> classes = new ArrayList<>();

    /**
     * Prompters are created lazily on the main thread, then cancelled and cleared in onDestroy.
     */
    private UpdateTrigger unknownDialog;
    UpdateTrigger wifiDialog;
    private UpdateFlowStarter tipsDialog;

    // 我们自定义安装流程
    private UpdateInstaller installer;

    private UpdateCheckListener resultListener;

    // sdk向调用者传递，Activity使用的监听
    private UpdateErrorListener errorListener;
    // sdk向调用者传递，Activity使用的监听
    private DownloadListener2 progressListener;
    // sdk向调用者传递，dialog使用的监听
    DownloadProgressListener dialogController;

    /**
     * Two threads, so a strategy refresh and an update-info fetch started by the same doCheck can
     * run at the same time.
     */
    private Executor executor = Executors.newFixedThreadPool(2);

    /**
     * Set after the security settings screen is opened; onResume on pre-O devices uses it to
     * resume the install when the user returns.
     */
    private boolean needCheckUnknown = false;
    private boolean isChecking = false;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the constructor
     * must run on a looper thread.
     */
    private Handler mainHandler = new Handler();

    public DefaultUpdateController(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");

        // Only an Activity can host the Play update flow and the inline dialogs; other contexts
        // keep activity null.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.context = context;

        // postToMainThread compares against this thread, so it is treated as the UI thread from
        // now on.
        mainThread = Thread.currentThread();
        appUpdateManager = AppUpdateManagerFactory.create(this.context);

        UpdateLogger.info(TAG, "registerReceiver");
        receiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.core.update.lib.intent.DOWNLOAD_START_CAST");
        intentFilter.addAction("com.android.core.update.lib.intent.DOWNLOAD_PROGRESS_CAST");
        intentFilter.addAction("com.android.core.update.lib.intent.DOWNLOAD_FINISH_CAST");
        intentFilter.addAction("com.android.core.update.lib.intent.DOWNLOAD_ERROR_FINISH_CAST");
        intentFilter.addAction("com.android.core.update.lib.intent.DIALOG_CLICK");
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; older versions instead require senders to hold the package-scoped
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, intentFilter, this.context.getPackageName() + ".permission.UPDATE_BROADCAST", null);
        }

        // Logging is switched on or off before any later call logs.
        sdkUnknownAllowed = SystemUtils3.isUpdateLogEnabled();
        forceManual = SystemUtils3.isManualUpdateEnabled();
        UpdateLogger.setEnabled(sdkUnknownAllowed);

        needCheckUnknown = false;
    }

    /**
     * Only logs; no state changes on pause.
     */
    @Override
    public final void onPause() {
        UpdateLogger.info(TAG, "onStop");
    }

    /**
     * Tears down in order: cancel the dialogs, clear the shared error, unregister the receiver,
     * stop the executor, drop references. Calling it twice makes unregisterReceiver throw for a
     * receiver that is no longer registered.
     */
    @Override
    public final void onDestroy() {
        UpdateLogger.info(TAG, "onDestroy");
        if (tipsDialog != null) {
            tipsDialog.cancel();
            tipsDialog = null;
        }
        if (wifiDialog != null) {
            wifiDialog.cancel();
            wifiDialog = null;
        }
        if (unknownDialog != null) {
            unknownDialog.cancel();
            unknownDialog = null;
        }
        // Clears the process-wide error store so a later controller does not start with a stale
        // failure.
        UpdateErrorStore.Instance.getInstance().setError(null);

        UpdateLogger.info(TAG, "unregisterReceiver");
        context.unregisterReceiver(receiver);
        // shutdown lets queued tasks finish but rejects new ones, so a later executeOnExecutor
        // fails; startCheck catches that throwable.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        appUpdateManager = null;
        context = null;
        needCheckUnknown = false;

    }

    @Override
    public final void setSilent(boolean isManual) {
        // The parameter is the manual flag: true disables the time throttle in doCheck.
        this.isManual = isManual || forceManual;
    }

    @Override
    public final void setForce(boolean onlyWifi) {
        // Stores the Wi-Fi-only flag that startCheck reads to choose between the Wi-Fi test and
        // the any-network test.
        this.checkUnknown = onlyWifi;
    }

    @Override
    public final void setAutoInstall(boolean canDebug) {
        // Only changes logging here; nothing about installing is set.
        UpdateLogger.setEnabled(sdkUnknownAllowed || canDebug);
    }

    @Override
    public final void setDialogStyle(int style) {
        UpdateHelper.saveDialogStyle(style);
    }

    @Override
    public final void setCustomTag(String tag) {
        UpdateHelper.saveCustomTag(tag);
    }

    @Override
    public final void onError(UpdateError error) {
        // A null error is allowed: it clears the store and is still forwarded.
        UpdateLogger.warn(TAG, "setError " + (error != null ? error.getMessage() : ""));
        UpdateErrorStore.Instance.getInstance().setError(error);
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    @Override
    public final UpdateInfo2 getUpdateInfo() {
        // Reads the response the checker left in the shared holder during fetchInfo.
        return UpdateStateHolder.Instance.getInstance().getResponse();
    }

    @Override
    public final void onUpdateInfo(UpdateInfo2 info) {
        UpdateStateHolder.Instance.getInstance().setResponse(info);
    }

    @Override
    public final void onResult(UpdateInfo result) {
        // Stored here so checkStrategy's background task can return it after the fetcher calls
        // back.
        this.strategy = result;
    }

    @Override
    public final void onResume() {

        UpdateLogger.info("UpdateController", "onResume");
        // Before Android O, returning from the security settings with unknown sources now enabled
        // resumes the pending install and skips the Play query.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            UpdateLogger.debug("UpdateController", "onResume needCheckUnKnown:" + needCheckUnknown);
            if (needCheckUnknown && isUnknownAllowed()) {
                doInstall();
                return;
            }
        }
        if (activity != null) {
            // With an Activity, asks Play for the current state: a finished flexible download is
            // completed, and an immediate update the app already started is resumed so it is not
            // left half done.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener() {

                @Override
                public void onSuccess(Object o) {
                    AppUpdateInfo appUpdateInfo = (AppUpdateInfo) o;
                    UpdateLogger.debug("UpdateController", "onResume onSuccess");
                    try {
                        int i = appUpdateInfo.installStatus();
                        UpdateLogger.info("UpdateController", "onResume onSuccess:" + i);
                        if (i == InstallStatus.DOWNLOADED) {
                            appUpdateManager.completeUpdate();
                        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                                    AppUpdateType.IMMEDIATE,
                                    // The current activity making the update request.
                                    activity,
                                    // Include a request code to later monitor this update request.
                                    requestCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public final void onActivityResult(int code, int resultCode, Intent data) {
        UpdateLogger.debug(TAG, "onActivityResult:" + code + "," + resultCode);
        // Results for other request codes are ignored.
        if (code == requestCode) {
            // Every branch ends in reportResult, which reads the error store; a cancel records
            // GP_USER_CANCEL first, so event 3 is reported as FAILED with that code.
            if (resultCode == Activity.RESULT_OK) {
                UpdateLogger.debug(TAG, "update in app success");
                reportResult(3);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                UpdateLogger.debug(TAG, "update in app, user cancel");
                onError(new UpdateError(UpdateError.GP_USER_CANCEL));
                reportResult(3);
            } else {
                UpdateLogger.debug(TAG, "update in app, error");
                onError(new UpdateError(UpdateError.CHECK_GP_ERROR));
                reportResult(4);
            }
        }
    }

    @Override
    public final void startCheck() {
        try {
            // Wi-Fi-only mode needs an active Wi-Fi connection; otherwise any network is enough.
            // Each failure records its own error code.
            if (checkUnknown) {
                if (UpdateHelper.isWifiConnected(context)) {
                    doCheck();
                } else {
                    onError(new UpdateError(UpdateError.CHECK_NO_WIFI));
                }
            } else {
                if (UpdateHelper.isNetworkAvailable(context)) {
                    doCheck();
                } else {
                    onError(new UpdateError(UpdateError.CHECK_NO_NETWORK));
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void doCheck() {

        // Gates run in order, each recording a specific error and returning: run mode "1" is
        // rejected, appId must be above zero, and the channel must not be empty.
        String runMode = SystemUtils3.getRunMode();
        if ("1".equals(runMode)) {
            UpdateLogger.warn(TAG, "doCheck runmode error");
            onError(new UpdateError(UpdateError.CHECK_RUN_MODE_ERROR, "runMode is 1"));
            return;
        }

        if (UpdateHelper.getAppId() <= 0) {
            UpdateLogger.warn(TAG, "doCheck appId error, appId:"+UpdateHelper.getAppId());
            onError(new UpdateError(UpdateError.CHECK_APPID_ERROR, "appId error, appId:"+UpdateHelper.getAppId()));
            return;
        }

        if (TextUtils.isEmpty(UpdateHelper.getAppChannel())) {
            UpdateLogger.warn(TAG, "doCheck appChannel is empty");
            onError(new UpdateError(2010, "appChannel is empty"));
            return;
        }

        // Clears the previous run's error so the decisions and reports below reflect only this
        // run.
        UpdateErrorStore.Instance.getInstance().setError(null);

        // Asynchronous: its results are written in onPostExecute, so the preferences read next
        // still hold the previously stored strategy.
        checkStrategy();

        String updateType = Preferences.getString(context
                , "gp_update_type");
        int gpStep = Preferences.getInt(context
                , "gp_check_error_step"
                , 0);
        // Default of 2 Play failures before falling back to the download path.
        int maxGpNum = Preferences.getInt(context
                , "check_gp_num_"
                , 2);

        UpdateInfo2 lastInfo = hasUnfinishedTask();
        UpdateLogger.info(TAG, "doCheck gpStep , maxGpNum, updateType= " + gpStep + " , " + maxGpNum + " , " + updateType);
        UpdateLogger.info(TAG, "doCheck isManual , lastInfo = " + isManual + " , " + lastInfo);

        // Skipped only when automatic, with nothing to resume and the interval not yet elapsed;
        // isTimeToCheck records the CHECK_OUT_MAX_TIME_INTERVAL error itself.
        if (!isManual && lastInfo == null && !isTimeToCheck()) return;

        if (UpdateHelper.isLoading) {
            UpdateLogger.info(TAG, "doCheck isLoading return!");
            return;
        }

        if (activity != null) {
            // The Play route needs no resumable download, failures below the limit and an update
            // type other than "2". For example, step 1 with max 2 tries Play, while step 2
            // downloads. A resumable download always takes the download path.
            if (lastInfo == null && gpStep < maxGpNum && !TextUtils.equals(updateType, "2")) {
                toUpdateInApp();
            } else {
                toDownloadApp(lastInfo);
            }
        } else {
            toDownloadApp(lastInfo);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void checkStrategy() {

        // Interval is in hours with a default of 8, compared against milliseconds: 8 * 60 * 60 *
        // 1000 = 28,800,000 ms.
        long timeInterval = Preferences.getLong(
                context
                , "update_strategy_interval"
                , 8L);
        long lastTime = Preferences.getLong(context, "update_strategy_time", 0L);

        // abs also treats a clock set backwards as elapsed distance, so a timestamp in the future
        // only delays refreshes by its distance.
        long desTime = Math.abs(System.currentTimeMillis() - lastTime);

        if (desTime < timeInterval * 60L * 60L * 1000L) {
            UpdateLogger.warn(TAG, "updateStrategy desTime: " + desTime + " timeInterval: " + timeInterval);
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                if (strategyFetcher == null) {
                    strategyFetcher = new UpdateChecker2();
                }
                strategyFetcher.check(context, DefaultUpdateController.this);
                // Returns whatever onResult last stored, which is an earlier strategy if this
                // fetch did not call back.
                return strategy;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The timestamp is written before the fetch, so a failed fetch still waits a full
                // interval before retrying.
                Preferences.putLong(context, "update_strategy_time", System.currentTimeMillis());
            }

            @Override
            protected void onPostExecute(Object o) {
                UpdateInfo result = (UpdateInfo) o;
                // A null result leaves every stored strategy value unchanged.
                if (result != null) {
                    // 策略相关
                    Preferences.putLong(context, "update_strategy_interval", result.strategyTimeInterval);
                    Preferences.putLong(context, "max_check_time_interval", result.checkTimeInterval);
                    Preferences.putInt(context, "check_gp_num_", result.extraValue);
                    Preferences.putString(context, "gp_notify_type", result.notifyType);
                    Preferences.putString(context, "gp_update_type", result.updateType);
                    Preferences.putInt(context, "max_download_try", result.downloadTry);
                }
            }
        }.executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    private void toDownloadApp(UpdateInfo2 lastInfo) {
        UpdateLogger.info(TAG, "toDownloadApp...");
        // A fetch is already running; the new request is dropped rather than queued.
        if (isChecking) {
            UpdateLogger.info(TAG, "toDownloadApp isChecking return");
            return;
        }

        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set on the main thread before the task is queued, so a call made right
                // afterwards sees it.
                isChecking = true;
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                UpdateLogger.info(TAG, "toDownloadApp, doInBackground");
                isChecking = true;
                UpdateInfo2 lastInfo = null;
                try {
                    // objects is the varargs array built from executeOnExecutor(executor,
                    // lastInfo): one element, which may be null.
                    if (objects != null) {
                        lastInfo = (UpdateInfo2) objects[0];
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // The previous run is reported before new info is fetched; reportLastUpdate also
                // clears "last_update_info".
                reportLastUpdate();
                reportLastFailed();

                if (checker == null) {
                    checker = new DefaultUpdateChecker();
                }
                checker.fetchInfo(context, DefaultUpdateController.this);
                UpdateInfo2 res = getUpdateInfo();
                // The same md5 means the same package as the unfinished run: the try count goes up
                // (for example 1 to 2) and the step history and reservedFlag carry over, so
                // hasUnfinishedTask stops resuming once tries reach max_download_try.
                if (null != lastInfo && null != res && TextUtils.equals(res.md5, lastInfo.md5)) {
                    res.setDownloadTry(lastInfo.getDownloadTry() + 1);
                    res.appendStep(lastInfo.getStep());
                    res.reservedFlag = lastInfo.reservedFlag;
                }
                return res;
            }

            @Override
            protected void onPostExecute(Object o) {
                UpdateInfo2 res = (UpdateInfo2) o;
                UpdateLogger.info(TAG, "toDownloadApp, onPostExecute:" + res);
                if (resultListener != null) {
                    resultListener.onUpdateInfo(res);
                }

                if (res == null) {
                    // CHECK_UNKNOWN is recorded only if the checker did not already record a more
                    // specific error.
                    if (UpdateErrorStore.Instance.getInstance().getError() == null) {
                        onError(new UpdateError(UpdateError.CHECK_UNKNOWN));
                    }
                } else {
                    // Order matters: no newer version, then already installed, and only then does
                    // checkDownload decide between download and prompt.
                    if (!res.hasUpdate) {
                        onError(new UpdateError(UpdateError.UPDATE_NO_NEWER));
                    } else if (UpdateHelper.isAlreadyInstalled(context, res)) {
                        onError(new UpdateError(UpdateError.UPDATE_IGNORED));
                    } else {
                        checkDownload(res);
                    }
                }

                isChecking = false;
            }
        }.executeOnExecutor(this.executor, lastInfo);
    }

    private void toUpdateInApp() {
        UpdateLogger.info(TAG, "toUpdateInApp...");
        if (activity == null) {
            UpdateLogger.info(TAG, "toUpdateInApp close");
            return;
        }
        String type = Preferences.getString(context
                , "gp_notify_type");
        // Notify type "2" selects IMMEDIATE; any other value uses FLEXIBLE.
        int UPDATE_TYPE = AppUpdateType.FLEXIBLE;
        if (type.equals("2")) {
            UPDATE_TYPE = AppUpdateType.IMMEDIATE;
        }
        UpdateLogger.info(TAG, "toUpdateInApp UPDATE_TYPE:" + UPDATE_TYPE);

        // check_time is written before the query, so isTimeToCheck throttles later automatic
        // checks even if this query fails.
        Preferences.putLong(context, "check_time", System.currentTimeMillis());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        final int finalUPDATE_TYPE = UPDATE_TYPE;
        appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(Task<AppUpdateInfo> task) {
                UpdateLogger.info(TAG, "toUpdateInApp onComplete");
                if (task.isSuccessful()) {
                    AppUpdateInfo appUpdateInfo = task.getResult();
                    int findVer = appUpdateInfo.updateAvailability();
                    UpdateLogger.info(TAG, "toUpdateInApp onComplete:" + findVer);
                    // No update, or the chosen type not allowed, counts as a Play failure; after
                    // enough failures doCheck switches to the download path.
                    if (findVer != UpdateAvailability.UPDATE_AVAILABLE
                            || !appUpdateInfo.isUpdateTypeAllowed(finalUPDATE_TYPE)) {
                        UpdateLogger.info(TAG, "toUpdateInApp check error 1");
                        onError(new UpdateError(UpdateError.CHECK_GP_ERROR));
                        increaseCheckErrorStep();
                        return;
                    }
                    try {

                        if (resultListener != null) {
                            resultListener.onPlayUpdateInfo(appUpdateInfo);
                        }
                        // A usable Play result resets the failure counter.
                        Preferences.putInt(context, "gp_check_error_step", 0);
                        UpdateLogger.info(TAG, "toUpdateInApp check success");

                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                finalUPDATE_TYPE,
                                // The current activity making the update request.
                                activity,
                                // Include a request code to later monitor this update request.
                                requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed query, rather than a negative answer, is recorded as BIND_GP_ERROR
                    // and also counts as a failure.
                    UpdateLogger.info(TAG, "toUpdateInApp check error 2 " + task.getException());
                    onError(new UpdateError(UpdateError.BIND_GP_ERROR));
                    increaseCheckErrorStep();
                }
            }
        });
    }

    private boolean isTimeToCheck() {

        // A missing timestamp reads as 0, giving a huge distance, so the first check always
        // passes.
        long lastTime = Preferences.getLong(context, "check_time", 0L);
        long desTime = Math.abs(System.currentTimeMillis() - lastTime);

        // Hours, default 6: 6 * 60 * 60 * 1000 = 21,600,000 ms must have passed since check_time.
        long timeInterval = Preferences.getLong(
                context
                , "max_check_time_interval"
                , 6L);

        UpdateLogger.info(TAG, "timeToTips desTime: " + desTime + " timeInterval: " + timeInterval + " isManual: " + isManual);

        if (desTime < 1000L * timeInterval * 60L * 60L) {
            UpdateLogger.warn(TAG, "check out max time interval");
            onError(new UpdateError(UpdateError.CHECK_OUT_MAX_TIME_INTERVAL, "desTime: " + desTime + " timeInterval: " + timeInterval));
            return false;
        }
        return true;
    }

    private UpdateInfo2 hasUnfinishedTask() {

        UpdateInfo2 last = getLastUpdateInfo();

        // Default of 3 download tries.
        int maxDownloadTry = Preferences.getInt(
                context
                , "max_download_try"
                , 3);
        // Resumable only if a download started, no install started and tries remain. For example,
        // steps containing "UPDATE_DOWN_START" with 2 tries and max 3 resume; with 3 tries they do
        // not.
        boolean unfinished = last != null
                && last.getDownloadTry() < maxDownloadTry
                && last.getStep() != null
                && last.getStep().contains("UPDATE_DOWN_START")
                && !last.getStep().contains("UPDATE_INSTALL_START");

        if (unfinished) {
            UpdateLogger.info(TAG, "check The last task has not been completed, continue!");
            return last;
        }

        UpdateLogger.info(TAG, "hasLastNotCompleted false");
        return null;
    }

    private UpdateInfo2 getLastUpdateInfo() {
        try {
            String str = Preferences.getString(context, "last_update_info");
            // An empty preference or a parse failure both yield null.
            if (TextUtils.isEmpty(str)) return null;
            return UpdateInfo2.fromJson(str);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onConfirm() {
        UpdateLogger.info(TAG, "download");
        // Runs off the main thread because verifying the MD5 reads the whole file; the shared
        // response must already be set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) return;
                if (apkFile == null) {
                    apkFile = new File(context.getExternalCacheDir(), UpdateStateHolder.Instance.getInstance().getResponse().md5 + ".apk");
                }
                // A cached file that already matches goes straight to install; otherwise it is
                // downloaded, after a Wi-Fi prompt when not on Wi-Fi.
                if (UpdateHelper.verifyApkMd5(apkFile, UpdateStateHolder.Instance.getInstance().getResponse().md5)) {
                    doBuildIn();
                } else {
                    installAndDownload();
                }

            }
        }).start();
    }

    @Override
    public final void onIgnore() {
        UpdateLogger.info(TAG, "ignore");
        // Ends the dialog listener's flow, then records this version as ignored through
        // UpdateHelper.
        if (this.dialogController != null) {
            this.dialogController.onFinish();
        }
        UpdateHelper.saveIgnoredVersion(context, getUpdateInfo());
    }

    @Override
    public final void onCancel() {
        UpdateLogger.info(TAG, "cancel");
        // Cancel reaches the dialog listener as a failure.
        if (this.dialogController != null) this.dialogController.onFailure();
    }

    @Override
    public final void dismiss() {
        UpdateLogger.info(TAG, "showDialog");
        // Calls onStart on the dialog listener; handleDialogClick calls it for "SHOW_DIALOG".
        if (this.dialogController != null) this.dialogController.onStart();
    }

    public final void onDownloadStart() {
        UpdateLogger.info(TAG, "start");
        if (this.progressListener != null) this.progressListener.onStart();
    }

    public final void onDownloadProgress(int progress) {
        UpdateLogger.info(TAG, "progress:" + progress);
        if (this.progressListener != null) this.progressListener.onProgress(progress);
    }

    public final void onDownloadError() {
        // The error is recorded first so reportUpdate(5) reports FAILED with DOWNLOAD_ERROR.
        onError(new UpdateError(UpdateError.DOWNLOAD_ERROR));
        reportUpdate(5, getUpdateInfo());
        UpdateLogger.warn(TAG, "errorFinish");
    }

    public final void onDownloadFinished() {
        UpdateLogger.info(TAG, "finish");

        // The success step is persisted before reporting, so a crash afterwards still leaves a
        // record reportLastUpdate sends next time.
        UpdateStateHolder.Instance.getInstance().getResponse().appendStep("UPDATE_DOWN_SUCCESS");
        Preferences.putString(context, "last_update_info", UpdateStateHolder.Instance.getInstance().getResponse().toString());
        reportUpdate(1, getUpdateInfo());

        if (this.progressListener != null) this.progressListener.onFinish();
        // Any error recorded earlier in this run stops both install and prompt.
        if (UpdateErrorStore.Instance.getInstance().getError() == null) {
            UpdateInfo2 info = UpdateStateHolder.Instance.getInstance().getResponse();
            boolean visibleFlag = info.reservedFlag;
            UpdateLogger.info(TAG, "finish isTipsDialog:" + UpdateStateHolder.Instance.getInstance().getResponse().reportId + " / " + visibleFlag);

            // reservedFlag is set by doPrompt once the prompt has been shown, so a download the
            // user already confirmed installs directly; a silent pre-download shows the prompt
            // first.
            if(visibleFlag){
                doBuildIn();
            }else{
                doPrompt();
            }
        } else {
            UpdateLogger.warn(TAG, "finish error:" + UpdateErrorStore.Instance.getInstance().getError().toString());
        }
    }

    private void doBuildIn() {
        UpdateLogger.info(TAG, "doBuildIn");
        // Before Android O, with unknown sources disabled, the user is asked to enable it;
        // confirming opens the security settings, and onResume resumes the install later.
        if (!isUnknownAllowed()) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (context == null) return;
                    if (isActivityGone()) {
                        showDialogActivity("DIALOG_TYPE_UNKNOWN_TYPE");
                        return;
                    }
                    if (unknownDialog == null) {
                        unknownDialog = new DefaultCheckUnknownSourcesPrompter(dialogContainer);
                    }
                    unknownDialog.check(context, new UpdateStateListener() {
                        @Override
                        public void onReady() {
                            openUnknownSourcesSettings();
                        }

                        @Override
                        public void onFailed() {
                            UpdateLogger.info(TAG, "cancel");
                        }

                        @Override
                        public void onError(UpdateError error) {
                            DefaultUpdateController.this.onError(error);
                        }
                    });
                }
            });
            return;
        }
        doInstall();
    }


    private void doInstall() {
        try {
            // Cleared first so onResume does not start the install again on the next return.
            needCheckUnknown = false;
            if (dialogController != null) dialogController.onProgress(5006);
            if (apkFile == null)
                apkFile = new File(context.getExternalCacheDir(), UpdateStateHolder.Instance.getInstance().getResponse().md5 + ".apk");

            // Nothing is installed when the file does not match the md5, and no error is recorded
            // in that case.
            if (UpdateHelper.verifyApkMd5(apkFile, UpdateStateHolder.Instance.getInstance().getResponse().md5)) {
                // UPDATE_INSTALL_START is persisted before installing so hasUnfinishedTask stops
                // resuming this package.
                UpdateStateHolder.Instance.getInstance().getResponse().appendStep("UPDATE_INSTALL_START");
                Preferences.putString(context, "last_update_info", UpdateStateHolder.Instance.getInstance().getResponse().toString());
                reportUpdate(2, getUpdateInfo());
                // A caller-supplied installer takes precedence over the default APK install.
                if (installer != null) {
                    installer.install(context, apkFile, getUpdateInfo());
                } else {
                    UpdateHelper.installApk(context, apkFile, getUpdateInfo().isForce);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UpdateLogger.warn(TAG, "toBuild error:" + e.getMessage());
        }
    }

    final void doDownload() {
        UpdateLogger.info(TAG, "doDownload");
        // The step is persisted before the service starts, so if the process dies the next check
        // sees a resumable download.
        UpdateStateHolder.Instance.getInstance().getResponse().appendStep("UPDATE_DOWN_START");
        Preferences.putString(context, "last_update_info", UpdateStateHolder.Instance.getInstance().getResponse().toString());

        Intent intent = new Intent(context, UpdateDownloadService.class);
        intent.setAction("com.android.core.update.lib.intent.UPDATE_DOWNLOAD_ACTION");
        // A refused service start is swallowed; no error is recorded.
        try {
            context.startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void doPrompt() {
        UpdateLogger.info(TAG, "doPrompt");
        // The step is persisted even if context is null and nothing is shown.
        UpdateStateHolder.Instance.getInstance().getResponse().appendStep("UPDATE_SHOW_DIALOG");
        Preferences.putString(context, "last_update_info", UpdateStateHolder.Instance.getInstance().getResponse().toString());

        if (context == null) return;

        postToMainThread(new Runnable() {
            @Override
            public void run() {

                if (isActivityGone()) {
                    showDialogActivity("DIALOG_TYPE_UPDATE_TYPE");
                    return;
                }
                if (tipsDialog == null) {
                    tipsDialog = new DefaultUpdatePrompter(dialogContainer);
                }
                // Any prompt already showing is cancelled before a new one starts, so prompts do
                // not stack.
                tipsDialog.cancel();
                tipsDialog.start(context, DefaultUpdateController.this);
                UpdateInfo2 info = UpdateStateHolder.Instance.getInstance().getResponse();
                // Marks the prompt as shown, so onDownloadFinished installs without prompting
                // again.
                info.reservedFlag = true;
                UpdateLogger.info(TAG, "set isTipsDialog true:" + UpdateStateHolder.Instance.getInstance().getResponse().reportId);
            }
        });
    }


    private boolean isUnknownAllowed() {
        // From Android O onward, install is attempted without reading the global setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return true;
        boolean hasPermission = checkUnknownPermission();
        UpdateLogger.info(TAG, "hasUnknownpermission:" + hasPermission);
        return hasPermission;
    }

    private boolean checkUnknownPermission() {
        try {
            // Reads the global unknown-sources setting; if reading it throws, install is allowed
            // to proceed.
            int value = Settings.Secure.getInt(context.getContentResolver(), "install_non_market_apps", 0);
            return value > 0;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return true;
    }

    private void openUnknownSourcesSettings() {
        try {
            UpdateLogger.info(TAG, "openSettingUnKnown");

            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            // NEW_TASK is needed because context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Set only after startActivity succeeds, so onResume resumes the install only when
            // settings actually opened.
            needCheckUnknown = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    final class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                UpdateLogger.warn(TAG, "UpdateDownloadReceiver null");
                return;
            }
            String action = intent.getAction();
            // The cases map one-to-one to the actions registered in the constructor.
            switch (action) {
                case "com.android.core.update.lib.intent.DOWNLOAD_START_CAST": {
                    onDownloadStart();
                    break;
                }
                case "com.android.core.update.lib.intent.DOWNLOAD_PROGRESS_CAST": {

                    // A missing extra reads as 0 progress.
                    int progress = intent.getIntExtra("com.android.core.update.lib_KEY_PROGRESS", 0);
                    onDownloadProgress(progress);
                    break;
                }
                case "com.android.core.update.lib.intent.DOWNLOAD_FINISH_CAST": {
                    onDownloadFinished();
                    break;
                }
                case "com.android.core.update.lib.intent.DOWNLOAD_ERROR_FINISH_CAST": {
                    onDownloadError();
                    break;
                }
                case "com.android.core.update.lib.intent.DIALOG_CLICK": {
                    String type = intent.getStringExtra("com.android.core.update.lib.intent.DIALOG_CLICK_TYPE");
                    handleDialogClick(type);
                }
            }
        }
    }

    void handleDialogClick(String type) {
        // 处理弹窗点击结果
        try {
            UpdateLogger.info(TAG, "dialogClick:" + type);
            // Each type is a dialog type passed to showDialogActivity plus a CONFIRM, IGNORE or
            // CANCEL suffix, mapped to the same actions the inline prompters trigger.
            if (TextUtils.equals(type, "DIALOG_TYPE_UPDATE_TYPECONFIRM")) {
                onConfirm();
            } else if (TextUtils.equals(type, "DIALOG_TYPE_UPDATE_TYPEIGNORE")) {
                onIgnore();
            } else if (TextUtils.equals(type, "DIALOG_TYPE_UPDATE_TYPECANCEL")) {
                onCancel();
            } else if (TextUtils.equals(type, "DIALOG_TYPE_UNKNOWN_TYPECONFIRM")) {
                openUnknownSourcesSettings();
            } else if (TextUtils.equals(type, "DIALOG_TYPE_UNKNOWN_TYPECANCEL")) {
                if (dialogController != null) dialogController.onFailure();
            } else if (TextUtils.equals(type, "DIALOG_TYPE_WIFI_TYPECONFIRM")) {
                doDownload();
            } else if (TextUtils.equals(type, "DIALOG_TYPE_WIFI_TYPECANCEL")) {
                if (dialogController != null) dialogController.onFailure();
            } else if (TextUtils.equals(type, "SHOW_DIALOG")) {
                dismiss();
            } else if (TextUtils.equals(type, "ERROR")) {
                // Forwards the stored error to the error listener again.
                onError(UpdateErrorStore.Instance.getInstance().getError());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in the constructor and set to null in onDestroy.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Reports the installed app's own data for Play flow outcomes; success or failure comes from
     * the error store.
     */
    private void reportResult(int event) {
        UpdateLogger.info(TAG, "report:" + event);
        ReportInfo action = new ReportInfo();
        try {
            action.processPhase = String.valueOf(event);
            action.packageName = context.getPackageName();
            action.product = SystemUtils3.getModel();
            action.pushTime = System.currentTimeMillis() + "";
            action.versionCode = "" + SystemUtils3.getAppVersionCode(context);
            action.versionName = SystemUtils3.getAppVersionName(context);
            action.extraData = ExtraInfo.buildExtraInfo(context);
            if (UpdateErrorStore.Instance.getInstance().getError() == null) {
                action.result = "SUCCESS";
                action.reportType = "200";
                action.reportContent = "SUCCESS";
            } else {
                action.result = "FAILED";
                action.reportType = "" + UpdateErrorStore.Instance.getInstance().getError().code;
                action.reportContent = UpdateErrorStore.Instance.getInstance().getError().getMessage();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Every report resets the Play failure counter, so after a reported outcome the Play route
        // can be tried again.
        Preferences.putInt(context, "gp_check_error_step", 0);
        UpdateReporter report = new UpdateReporter();
        // Sent even if filling the fields threw partway.
        report.report(context, action.toString());
    }

    /**
     * Event 1 follows a finished download, 2 an install start, 4 the previous run's outcome and 5
     * a download error.
     */
    private void reportUpdate(int event, UpdateInfo2 res) {
        UpdateLogger.info(TAG, "report:" + event);
        ReportInfo action = new ReportInfo();
        try {
            action.processPhase = String.valueOf(event);
            action.reportId = res.reportId;
            action.typeId = res.msgTypeId;
            action.pushId = res.msgId;
            action.packageName = res.packageName;
            action.product = SystemUtils3.getModel();
            action.pushTime = System.currentTimeMillis() + "";
            action.versionCode = "" + res.versionCode;
            action.versionName = res.versionName;
            action.extraData = res.reservedText;
            // Event 4 judges success by the installed version: target 120 with local 120 is
            // SUCCESS, while local 110 is FAILED with code 4001 and the stored install-failure
            // text.
            if (4 == event) {
                if (res.versionCode > UpdateHelper.getLocalVersionCode(context)) {
                    action.result = "FAILED";
                    action.reportType = "4001";
                    action.reportContent = Preferences.getString(context, "KEY_INSDALL_FAILED");

                } else {
                    action.result = "SUCCESS";
                    action.reportType = "200";
                    action.reportContent = "BUILD IN SUCCESS";
                }
            } else {
                if (UpdateErrorStore.Instance.getInstance().getError() == null) {
                    action.result = "SUCCESS";
                    action.reportType = "200";
                    action.reportContent = "SUCCESS";
                } else {
                    action.result = "FAILED";
                    action.reportType = "" + UpdateErrorStore.Instance.getInstance().getError().code;
                    action.reportContent = UpdateErrorStore.Instance.getInstance().getError().getMessage();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Preferences.putInt(context, "gp_check_error_step", 0);
        UpdateReporter report = new UpdateReporter();
        report.report(context, action.toString());
    }

    private void postToMainThread(Runnable r) {
        // Runs inline on the constructing thread and posts otherwise, so callers need not care
        // which thread they are on.
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }

    void reportLastUpdate() {
        String str = "";
        try {
            str = Preferences.getString(context, "last_update_info");
            if (!TextUtils.isEmpty(str)) {
                // Cleared before parsing, so a corrupt entry is reported at most once.
                Preferences.putString(context, "last_update_info", "");

                UpdateInfo2 last = UpdateInfo2.fromJson(str);
                reportUpdate(4, last);
                if (context != null) {
                    File target = new File(context.getExternalCacheDir(), last.md5 + ".apk");
                    // The cached APK is deleted only once the installed version has reached it; a
                    // failed install keeps the file for reuse.
                    if (target.exists() && last.versionCode <= UpdateHelper.getLocalVersionCode(context)) {
                        UpdateLogger.info(TAG, "cleanCacheFile:" + target);
                        try {
                            target.delete();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
                // Install-failure text is cleared after being reported, so it is not attached to a
                // later report.
                Preferences.putString(context, "KEY_INSDALL_FAILED", "");
            }
        } catch (Throwable t) {
            UpdateLogger.info(TAG, "reportLastUpdate Throwable " + t.getMessage() + " content: " + str, t);
        }

    }

    void reportLastFailed() {
        try {
            // Resends stored report content; nothing here clears it, so it is sent on every fetch
            // while present.
            String content = Preferences.getString(context, "reprot_content");
            if (!TextUtils.isEmpty(content)) {
                UpdateReporter action = new UpdateReporter();
                action.report(context, content);
            }
        } catch (Throwable t) {
            UpdateLogger.info(TAG, "reportLastFailed Throwable " + t.getMessage(), t);
        }
    }

    void checkDownload(UpdateInfo2 response) {
        // The step is appended and then the holder's response is persisted, before the context
        // check.
        response.appendStep("UPDATE_GET_TASK");
        if (context == null) return;
        Preferences.putString(context, "last_update_info", UpdateStateHolder.Instance.getInstance().getResponse().toString());

        UpdateLogger.info("UpdateController", "checkDownload:" + response.url);
        if (apkFile == null)
            apkFile = new File(context.getExternalCacheDir(), UpdateStateHolder.Instance.getInstance().getResponse().md5 + ".apk");

        // A cached file that already matches skips downloading and goes straight to the prompt.
        if (!UpdateHelper.verifyApkMd5(apkFile, UpdateStateHolder.Instance.getInstance().getResponse().md5)) {
            // Type 1 pre-downloads silently on Wi-Fi, type 2 on any network (type not 0), and a
            // previously started download always resumes; otherwise the user is prompted first.
            if (response.preDLType == 1 && SystemUtils3.isWifiAvailable(this.context)) {
                response.isSilent = true;
                doDownload();
                return;
            }
            if (response.preDLType == 2 && SystemUtils3.getNetworkType(this.context) != 0) {
                response.isSilent = true;
                doDownload();
                return;
            }
            if (null != response.getStep() && response.getStep().contains("UPDATE_DOWN_START")) {
                doDownload();
                return;
            }
            doPrompt();
            return;
        }
        doPrompt();
    }

    void increaseCheckErrorStep() {
        // Counts consecutive Play failures; doCheck compares it with check_gp_num_.
        int curStep = Preferences.getInt(context, "gp_check_error_step", 0);
        Preferences.putInt(context, "gp_check_error_step", curStep + 1);
    }

    void installAndDownload() {
        UpdateLogger.info(TAG, "installAndDownload");
        // Off Wi-Fi, the user is asked on the main thread before downloading; on Wi-Fi the
        // download starts directly.
        if (!SystemUtils3.isWifiAvailable(context)) {
            if (this.context == null) return;
            postToMainThread(new WifiPromptRunnable(this));
        } else {
            doDownload();
        }
    }

    boolean isActivityGone() {
        // Only checks for null; a finished Activity still counts as present.
        return activity == null;
    }

    /**
     * Fallback when no Activity is attached; the dialog's button result comes back as a
     * DIALOG_CLICK broadcast handled by handleDialogClick.
     */
    void showDialogActivity(String dialogType) {
        try {
            Intent intent = new Intent(context, UpdateDialogActivity.class);
            intent.putExtra("DIALOG_TYPE", dialogType);
            // NEW_TASK is needed because context may be a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            onError(new UpdateError(UpdateError.DIALOG_ACTIVITY_SHOW_ERROR, e.getMessage()));
        }
    }

}
