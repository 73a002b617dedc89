/*
 * Wires a news feed SDK into a host app and drives it from the host's lifecycle. The constructor
 * only records the request and registers with TaskExecutor. init() claims shared resources, starts
 * logging, the image loader and statistics, and builds the feed loader, config manager and
 * category manager. When ads are shown it also attaches activity lifecycle callbacks. After init,
 * onStart/onStop and enter/leave fan each event out to the config manager, the feed loader and any
 * host listeners, and requestCategories loads categories through RxJava. destroy() tears this down
 * once, and every guarded entry point returns early before init or after destroy.
 */
package com.dalrira.news.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.dalrira.news.annotation.KeepClass;
import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.sdk.qhdeviceid.QHDevice;
import com.dalrira.news.sdk.report.QHStatAgent;
import com.dalrira.news.service.NewsBrowserService;
import com.dalrira.news.utils.ActivityLifeCycleListener;
import com.dalrira.news.utils.ApkDownloader;
import com.dalrira.news.utils.EventReporter;
import com.dalrira.news.view.widget.video.QKVideoPlayer;

import androidx.core.app.ActivityCompat;

import com.dalrira.cardmanagerutil.ThreadHandler;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryList;
import unnamed.CategoryManager;
import unnamed.ChannelConfig;
import unnamed.CollectionUtils;
import unnamed.ConfigManager3;
import unnamed.ContextUtils;
import unnamed.DeviceUtils4;
import unnamed.DrawableUtils;
import unnamed.ErrorViewContract;
import unnamed.FeedDataLoader;
import unnamed.GcCallbackRunner;
import unnamed.ImageLoader2;
import unnamed.LoadStateListener;
import unnamed.LogUtils;
import unnamed.NewsConfig;
import unnamed.NoviceChecker;
import unnamed.PrefsStore;
import unnamed.Preconditions3;
import unnamed.ResponseCallback;
import unnamed.SharedResources;
import unnamed.StatServerConfig;
import unnamed.StatTracker;
import unnamed.TableConfig;
import unnamed.TaskExecutor;
import unnamed.AppInfo2;
import unnamed.ConfigSyncer;
import unnamed.ThreadUtils;

/**
 * Acts as both the factory and the table listener of the ConfigManager3 it creates in init(),
 * because init passes this for both roles, and as a TaskExecutor listener from construction until
 * releaseCommonResources.
 */
@KeepClass
public class NewsProvider implements ConfigManager3.FactoryConfigListener,
        ConfigManager3.TableConfigListener, TaskExecutor.TaskListener {

    /**
     * Tags every debug line with the fixed tag "NewsProvider" and passes the format and arguments
     * through to LogUtils.debug.
     */
    private static void LOGD(String format, Object ...params) {
        LogUtils.debug("NewsProvider", format, params);
    }

    /**
     * Set once by destroy(). From then on every guarded method returns early, and a second
     * destroy() call does nothing.
     */
    private boolean mDestroyed = false;
    private NewsConfig mNewsRequest;
    private ConfigManager3 mConfigCenter;
    private FeedDataLoader mFeedDataLoader;
    private LifeCycleAdapter mLifeCycleListener;
    private ConfigManager3.FactoryConfigListener mOnFactoryListConfigChangedListener;
    private ConfigManager3.TableConfigListener mOnTableConfigChangedListener;
    private Context mContext;
    private ErrorViewContract.ErrorViewCallback mNewsView;
    private LoadStateListener mHostLifeListener;
    /**
     * Tracks whether the last explicit enter/leave was an enter. It starts from req.isAdEnabled(),
     * and only calls with isUserAction true change it afterwards.
     */
    private boolean mUserEnter = false;
    /**
     * Becomes true only at the end of the setup steps in init(). Guarded methods check it so they
     * never touch loaders that are still null.
     */
    private boolean initial = false;
    /**
     * Created in init() and cleared, but not replaced, on stop and destroy, so the same container
     * is reused across start/stop cycles.
     */
    private CompositeDisposable mCompositeDisposable = null;
    private CategoryManager mAllInOneCategories = null;
    /**
     * Counts only the items whose isTypeNews() is true. A null or empty list gives 0, and a list
     * of three items with two news items gives 2.
     */
    public static int getNewsSize(List<FeedData> list) {
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }
        int childNewsSize = 0;
        for (FeedData feedData : list) {
            if (feedData.isTypeNews()) {
                childNewsSize++;
            }
        }
        return childNewsSize;
    }

    public void setHostLifeListener(LoadStateListener listener){
        mHostLifeListener = listener;
    }

    /**
     * Registers this provider as a holder of seven shared singletons keyed by class.
     * releaseCommonResources releases exactly the same keys with this as holder, so the two lists
     * must stay in step.
     */
    private void holdCommonResources() {
        SharedResources.holdResource(LogUtils.class, this);
        SharedResources.holdResource(GcCallbackRunner.class, this);
        SharedResources.holdResource(ImageLoader2.class, this);
        SharedResources.holdResource(ApkDownloader.class, this);
        SharedResources.holdResource(EventReporter.class, this);
        SharedResources.holdResource(NewsBrowserService.class, this);
        SharedResources.holdResource(TaskExecutor.class, this);
    }

    /**
     * Convenience form that takes the context from the request and passes no table listener and no
     * error view callback.
     */
    public NewsProvider(final NewsConfig req) {
        this(req, req.getContext(), null, null);
    }

    /**
     * Does no heavy setup here. Callers must still call init() before the guarded methods do
     * anything.
     */
    public NewsProvider(final NewsConfig req, final Context context,
            final ConfigManager3.TableConfigListener listener, ErrorViewContract.ErrorViewCallback callback) {
        LOGD("instant NewsProvider");

      // The request is checked first because the following lines call req.isAdEnabled() and init()
      // relies on the request throughout.
      Preconditions3.checkNotNull("request can not be null", req); // fail fast on null

        mContext = context;
        mDestroyed = false;
        mNewsRequest = req;
        mNewsView = callback;
        mOnTableConfigChangedListener = listener;
        // Seeds the user-enter state. With state monitor mode 2 this decides whether the first
        // automatic enter or leave is skipped.
        mUserEnter = req.isAdEnabled();
        // Registering the listener and cancelling any pending cleanup together undo the
        // scheduleCleanup that an earlier provider's releaseCommonResources may have queued.
        TaskExecutor.addListener(this);
        TaskExecutor.cancelCleanup();
    }

    /**
     * Order matters. Shared resources are held before use, logging is set up before the
     * environment dump's own prints, and the feed loader exists before ConfigManager3.init can
     * call back into onFactoryConfigChanged, which uses it. initial is set only after the loaders
     * and the disposable container exist.
     */
    public void init() {
        holdCommonResources();

        dumpSDKEnv();

        initTools();
        initStatAgent();

        // Built before the config manager because onFactoryConfigChanged, triggered by that
        // manager, uses mFeedDataLoader.
        mFeedDataLoader = new FeedDataLoader(mNewsRequest);

        PrefsStore.setHostApp(mContext, mNewsRequest.getAppPackage()); // save host application
        PrefsStore.setAppChannel(mContext, mNewsRequest.getChannel());

        mConfigCenter = new ConfigManager3(mNewsRequest, this, this);
        mConfigCenter.init();

        mAllInOneCategories = CategoryManager.getInstance();
        mAllInOneCategories.init(mContext.getApplicationContext());

        // Must exist before any onStart or lifecycle onStarted, because requestCategories clears
        // and adds to it without a null check.
        mCompositeDisposable = new CompositeDisposable();

        initial = true;

        // Lifecycle callbacks are attached only when the request shows ads. Otherwise the host
        // must call onStart, onStop, enter and leave itself.
        if (mNewsRequest.isShowAd()) {
            // Attachment is posted through ThreadHandler rather than done inline, so the callbacks
            // start only once the posted task runs.
            ThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityLifeCycleListener.attachToActivity(mContext, new ActivityLifeCycleListener.LifeCycleCallback() {
                        @Override
                        public void onAttached() {
                            LOGD("LifeCycle %s", "onAttach");
                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onAttached();
                            }
                        }

                        @Override
                        public void onCreated() {
                            LOGD("LifeCycle %s", "onCreate");
                            // Passes false, so in state monitor mode 2 this automatic enter is
                            // skipped if the user has already entered.
                            enter(false);

                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onCreated();
                            }
                        }

                        @Override
                        public void onStarted() {
                            LOGD("LifeCycle %s", "onStart");
                            // Mirrors onStart() but without its destroyed and initial guard, so it
                            // relies on the callbacks being detached on destroy.
                            requestCategories();
                            mConfigCenter.checkRefreshTimeout();
                            mFeedDataLoader.onLoadFailed();
                            if (mHostLifeListener != null) {
                                mHostLifeListener.onLoadFailed();
                            }
                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onStarted();
                            }
                        }

                        @Override
                        public void onResumed() {
                            LOGD("LifeCycle %s", "onResume");
                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onResumed();
                            }
                        }

                        @Override
                        public void onPaused() {
                            LOGD("LifeCycle %s", "onPause");
                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onPaused();
                            }
                            // Videos are released on pause in this path, while the manual onStop()
                            // releases them on stop.
                            QKVideoPlayer.releaseAllVideos();
                        }

                        @Override
                        public void onStopped() {
                            LOGD("LifeCycle %s", "onStop");
                            // Same steps as onStop(), except that the memory cache is cleared
                            // first and videos are not released here, since onPaused already did.
                            if (mNewsRequest.isAutoLoad()) {
                                clearMemoryCache();
                            }
                            if (mCompositeDisposable != null) {
                                mCompositeDisposable.clear();
                            }
                            mConfigCenter.onBackground();
                            mFeedDataLoader.onRetry();
                            if (mHostLifeListener != null) {
                                mHostLifeListener.onRetry();
                            }
                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onStopped();
                            }
                        }

                        @Override
                        public void onDestroyed() {
                            LOGD("LifeCycle %s", "onDestroy");
                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onDestroyed();
                            }
                        }

                        @Override
                        public void onDetached() {
                            LOGD("LifeCycle %s", "onDetach");
                            // A non-user leave. In mode 2 it is skipped when no enter is recorded,
                            // and the listener detaches itself right after.
                            leave(false);
                            ActivityLifeCycleListener.detachFromActivity(mContext);
                            if (mLifeCycleListener != null) {
                                mLifeCycleListener.onDetached();
                            }
                        }
                    });
                }
            });
        }

        // Runs whether or not ads are shown, after all other setup.
        requestPermission();
    }

    /**
     * Requires init() to have run, since the container and category manager are created there.
     * Clearing first drops any in-flight load and refresh from a previous start, so repeated
     * starts never stack subscriptions.
     */
    public void requestCategories() {
        //生命周期开始的时候加载，首先取消掉上次请求，以免重复请求
        mCompositeDisposable.clear();

        //定义一个可cache的新refreshDisposable
        final Disposable[] cachedDisposables = new Disposable[1];
        // Loading subscribes on the IO scheduler and delivers on the computation scheduler. This
        // is why the view calls below are posted through ThreadHandler instead of made directly.
        Disposable cacheDisposable = mAllInOneCategories.loadCategories()
                //发射事件和订阅关系的线程
                .subscribeOn(Schedulers.io())
                // 监听关系的线程
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<CategoryList>() {
                    //接收回调的方法
                    @Override
                    public void accept(CategoryList categoryList) throws Exception {
                        // The config manager gets the list before the error view is hidden and
                        // before a refresh starts.
                        mConfigCenter.onTableUpdate(categoryList);
                        //取消请求异常UI显示
                        ThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏异常UI，不管有没有数据，都隐藏异常UI
                                if (mNewsView != null) {
                                    mNewsView.hideErrorView();
                                }
                            }
                        });
                        // A refresh starts after each successful load emission. If the load emits
                        // more than once, each emission overwrites the slot, and every refresh is
                        // added to the container.
                        cachedDisposables[0] = mAllInOneCategories.refreshCategories();
                        // refreshCategories may return null, and only a non-null result is tracked
                        // so a later clear can cancel it.
                        if (cachedDisposables[0] != null) {
                            mCompositeDisposable.add(cachedDisposables[0]);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //加载出错
                        throwable.printStackTrace();
                        ThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //请求异常UI显示，并不会考虑处不处于有数据状态
                                if (mNewsView != null) {
                                    mNewsView.showErrorView();
                                }
                            }
                        });
                    }
                });
        // The consumer adds each refresh subscription itself once the load has emitted.
        mCompositeDisposable.add(cacheDisposable);
    }

    /**
     * Only pauses the image loader's work. The loader itself is destroyed only through
     * releaseCommonResources.
     */
    public void clearMemoryCache() {
        LOGD("clearMemoryCache");
        ImageLoader2.getInstance().pauseAll();
    }

    /**
     * Each Runnable carries the teardown for one resource, and SharedResources decides when to run
     * it for this holder.
     */
    private void releaseCommonResources() {
        /**
         *  与holdCommonResources同结构的操作
         */
        SharedResources.releaseResource(LogUtils.class, this, new Runnable() {
            @Override
            public void run() {
                LogUtils.release();
            }
        });
        SharedResources.releaseResource(GcCallbackRunner.class, this, new Runnable() {
            @Override
            public void run() {
                GcCallbackRunner.clear();
            }
        });
        SharedResources.releaseResource(ImageLoader2.class, this, new Runnable() {
            @Override
            public void run() {
                ImageLoader2.getInstance().destroy();
            }
        });
        SharedResources.releaseResource(ApkDownloader.class, this, new Runnable() {
            @Override
            public void run() {
                if (ApkDownloader.isActive()) {
                    ApkDownloader.getInstance().release();
                }
            }
        });
        SharedResources.releaseResource(EventReporter.class, this, new Runnable() {
            @Override
            public void run() {
                EventReporter.reset();
            }
        });
        SharedResources.releaseResource(NewsBrowserService.class, this, new Runnable() {
            @Override
            public void run() {
                // Any failure while starting the destroy intent is caught and printed, so the
                // remaining releases still happen.
                try {
                    Context context = mNewsRequest.getAppContext();
                    Intent intent = new Intent("com.dalrira.news.service.NewsBrowserService.ACTION_DESTROY");
                    intent.setClass(context, NewsBrowserService.class);
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The listener is removed before TaskExecutor itself is released, matching the addListener
        // in the constructor.
        TaskExecutor.removeListener(this);
        SharedResources.releaseResource(TaskExecutor.class, this, new Runnable() {
            @Override
            public void run() {
                // Teardown of TaskExecutor is deferred through scheduleCleanup with 60,000 as the
                // delay. A new provider's constructor cancels it through cancelCleanup.
                TaskExecutor.scheduleCleanup(60 * 1000L);
            }
        });
    }

    /**
     * Synchronized so concurrent calls cannot both pass the mDestroyed check. A provider that
     * never finished init() is not torn down at all.
     */
    public synchronized void destroy() {
        LOGD("destroy");

        if (mDestroyed || !initial) {
            return;
        }
        mDestroyed = true;

        // The feed loader and the host listener are notified with onEmpty and then dropped, so
        // later callbacks cannot reach them.
        if (mFeedDataLoader != null) {
            mFeedDataLoader.onEmpty();
            mFeedDataLoader = null;
        }

        if (mHostLifeListener != null) {
            mHostLifeListener.onEmpty();
            mHostLifeListener = null;
        }

        if (mConfigCenter != null) {
            mConfigCenter.destroy();
            mConfigCenter = null;
        }
        // clear() cancels the category load and refresh subscriptions but leaves the container
        // usable.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }

        AppInfo2.release(mNewsRequest.getAppContext());

        // Detaching is posted through ThreadHandler like the attach in init(), so it is queued
        // after any pending attach task.
        ThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityLifeCycleListener.detachFromActivity(mContext);
            }
        });

        releaseCommonResources();
    }

    /**
     * Only the first log line is always written. The rest runs only when LogUtils debug output is
     * on.
     */
    private void dumpSDKEnv() {
        LOGD("dumpSDKEnv");

      if (!LogUtils.debugEnabled) return;

      GcCallbackRunner.ping();
      Resources resources = mNewsRequest.getAppContext().getResources();
      LogUtils.print("=======================================================================");
      LogUtils.debug("ENV", "android config = %s", resources.getConfiguration());
      LogUtils.debug("ENV", "android build = %s", Build.FINGERPRINT);
      LogUtils.debug("ENV", "android metrics = %s", resources.getDisplayMetrics());
      LogUtils.debug("ENV", "request args = %s", mNewsRequest);
      LogUtils.print("=======================================================================");
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        LOGD("requestPermission");
        try {
            // Runs only when both the device and the request context's target SDK are at
            // Marshmallow or above. On older levels nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && mNewsRequest.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET};
                List<String> requestPermissionList = new ArrayList<>();
                for (String permission : permissions) {
                    // Checks against mContext, while the SDK test and the request use the
                    // request's context. With the one-argument constructor both are the same
                    // object.
                    if (DrawableUtils.checkPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                        LOGD("permission %s not granted", permission);
                        requestPermissionList.add(permission);
                    }
                }

                // Only permissions not yet granted are requested. If all six are granted, no
                // dialog is shown.
                if (requestPermissionList.size() > 0) {
                    String[] requestPermissions = new String[requestPermissionList.size()];
                    requestPermissionList.toArray(requestPermissions);
                    // If the request context is not an Activity, the cast throws and the catch
                    // below prints the exception.
                    ActivityCompat.requestPermissions((Activity) mNewsRequest.getContext(), requestPermissions, 999);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread, and the broad catch keeps a failure in any step from reaching the
     * caller.
     */
    private void initStatAgent() {
        ThreadUtils.startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    /* 初始化上报服务 */
                    EventReporter.getInstance().init(mNewsRequest.getAppContext());
                    EventReporter.getInstance().putParam("App", mNewsRequest.getAppPackage());

                    /* 初始化统计服务 */
                    Context context = mNewsRequest.getAppContext();
                    QHDevice.b(context, 24);
                    QHDevice.a("YOUR_APP_SECRET", "SysQS", 0, false);
                    StatTracker.setAppKey("SysQS");

                    /* 选择统计服务器 */
                    if (mNewsRequest.getPageSize() == 1) {
                        StatServerConfig config = new StatServerConfig(
                                "http://g.s.360.cn", "http://gf.s.360.cn", "http://gc.s.360.cn");
                        StatTracker.setServerConfig(config);
                    }

                    // The server configuration above is applied before StatTracker.init, and the
                    // tracker is then enabled with debug output following LogUtils.
                    StatTracker.init(context, "YOUR_APP_SECRET");
                    StatTracker.setEnabled(true);
                    StatTracker.setDebug(context, LogUtils.debugEnabled);
                    QHStatAgent.b(LogUtils.debugEnabled);
                    QHStatAgent.b(context, DeviceUtils4.getVendorChannel());
                    QHStatAgent.a(context, ContextUtils.getStatExtra(context));
                    StatTracker.setVersionCode(context, 212351L);
                    QHStatAgent.a(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns logging on unconditionally, with debug output following the request.
     */
    private void initTools() {
        LogUtils.setEnabled(true);
        LogUtils.setDebug(mNewsRequest.isDebug());

        // The config is built on the calling thread from request values, and only ImageLoader2
        // initialisation moves to the background task.
        final ImageLoader2.ImageLoaderConfig config = new ImageLoader2.ImageLoaderConfig()
                .withContext(mNewsRequest.getAppContext())
                .withDebug(mNewsRequest.isLoadImageInWifiOnly())
                .withCacheTimeout(mNewsRequest.getImageDiskCacheSize())
                .withCacheSize(mNewsRequest.getImageMemCacheSize());

        TaskExecutor.execute(new TaskExecutor.Task<Object>(false) {
            @Override
            public Object doInBackground() throws Exception {
                ImageLoader2.getInstance().init(config);
                return null;
            }
        });

        // A cache duration of -100 leaves NoviceChecker's own value untouched. Any other value,
        // including 0, is passed on.
        if (mNewsRequest.getCacheDuration() != -100L) {
            NoviceChecker.setCacheDuration(mNewsRequest.getCacheDuration());
        }
    }

    /**
     * Returns silently before init or after destroy. Otherwise a null listener fails fast, and the
     * loader handles the request.
     */
    public void requestFeeds(final ActionEvent event, ChannelConfig channel,
            ResponseCallback<ActionEvent> feedbackListener) {
        if (mDestroyed || !initial) {
            return;
        }
        Preconditions3.checkNotNull("listener can not be null", feedbackListener);

        mFeedDataLoader.requestFeeds(event, channel, feedbackListener);
    }

    /**
     * The setters below replace collaborators without any guard or re-initialisation. Anything
     * built in init() from the old values keeps using them.
     */
    public NewsProvider setNewsRequest(final NewsConfig request) {
        mNewsRequest = request;
        return this;
    }

    public ConfigManager3 getConfigCenter(){
        return mConfigCenter;
    }

    public NewsProvider setConfigCenter(ConfigManager3 configCenter) {
        mConfigCenter = configCenter;
        return this;
    }

    public FeedDataLoader getFeedDataLoader() {
        return mFeedDataLoader;
    }

    public NewsProvider setFeedDataLoader(FeedDataLoader feedDataLoader) {
        mFeedDataLoader = feedDataLoader;
        return this;
    }

    /**
     * Manual counterpart of the lifecycle onStarted callback, for hosts that drive the provider
     * themselves.
     */
    public void onStart() {
        LOGD("onStart");
        if (mDestroyed || !initial) {
            return;
        }

        // 获取新闻分类
        requestCategories();

        mConfigCenter.checkRefreshTimeout();
        // Notifies the feed loader and then the host listener with the same call, matching the
        // order used in onStop and in enter and leave.
        mFeedDataLoader.onLoadFailed();
        if (mHostLifeListener != null) {
            mHostLifeListener.onLoadFailed();
        }
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onStarted();
        }
    }

    /**
     * Clears the category subscriptions first, so no load result arrives after the config manager
     * has gone to the background.
     */
    public void onStop() {
        LOGD("onStop");
        if (mDestroyed || !initial) {
            return;
        }
        mCompositeDisposable.clear();
        mConfigCenter.onBackground();
        mFeedDataLoader.onRetry();
        if (mHostLifeListener != null) {
            mHostLifeListener.onRetry();
        }

        // 清理缓存
        if (mNewsRequest.isAutoLoad()) {
            clearMemoryCache();
        }

        if (mLifeCycleListener != null) {
            mLifeCycleListener.onStopped();
        }
        // Unlike the lifecycle onStopped path, the manual stop also releases videos, since no
        // onPaused callback runs in this path.
        QKVideoPlayer.releaseAllVideos();
    }

    /**
     * The no-argument form counts as a user action and always records the enter.
     */
    public void enter() {
        enter(true);
    }

    public void enter(boolean isUserAction) {
        LOGD("enter");
        if (mDestroyed || !initial) {
            return;
        }

        // In state monitor mode 2, an automatic enter is ignored once the user has entered. For
        // example, after enter(), the enter(false) from onCreated returns here. In other modes
        // automatic enters always proceed.
        if (!isUserAction && mNewsRequest.getStateMonitorMode() == 2 && mUserEnter) {
            return;
        }

        // Only user actions change the recorded state, so automatic enters never affect whether a
        // later automatic leave is skipped.
        if (isUserAction) {
            mUserEnter = true;
        }

        mConfigCenter.onScreenOn();
        mFeedDataLoader.onLoadStart();
        if (mHostLifeListener != null){
            mHostLifeListener.onLoadStart();
        }

        // The config sync and the service start run as two separate background tasks, so a failure
        // in one does not stop the other.
        TaskExecutor.execute(new TaskExecutor.Task<Object>(false) {
            @Override
            public Object doInBackground() throws Exception {
                ConfigSyncer.sync(mContext, null);
                return null;
            }
        });

        TaskExecutor.execute(new TaskExecutor.Task<Object>(false) {
            @Override
            public Object doInBackground() throws Exception {
                Context context = mNewsRequest.getAppContext();
                Intent intent = new Intent("com.dalrira.news.service.NewsBrowserService.ACTION_ENTER");
                intent.setClass(context, NewsBrowserService.class);
                context.startService(intent);
                return null;
            }
        });
    }

    /**
     * The no-argument form counts as a user action and clears the recorded enter.
     */
    public void leave() {
        leave(true);
    }

    /**
     * Mirrors enter. In mode 2 an automatic leave is skipped when no enter is recorded. For
     * example, after leave(), the leave(false) from onDetached does nothing more.
     */
    public void leave(boolean isUserAction) {
        LOGD("leave");
        if (mDestroyed || !initial) {
            return;
        }

        /*
         *  如果非用户行为，优化成没有enter()就直接退出，没有触发什么事情
         */
        if (!isUserAction && mNewsRequest.getStateMonitorMode() == 2 && !mUserEnter) {
            return;
        }

        if (isUserAction) {
            mUserEnter = false;
        }

        // Screen-off, loader and host notifications and video release all happen before the leave
        // intent is queued in the background.
        mConfigCenter.onScreenOff();
        mFeedDataLoader.onLoadSuccess();
        if (mHostLifeListener != null){
            mHostLifeListener.onLoadSuccess();
        }
        QKVideoPlayer.releaseAllVideos();

        TaskExecutor.execute(new TaskExecutor.Task<Object>(false) {
            @Override
            public Object doInBackground() throws Exception {
                Context context = mNewsRequest.getAppContext();
                Intent intent = new Intent("com.dalrira.news.service.NewsBrowserService.ACTION_LEAVE");
                intent.setClass(context, NewsBrowserService.class);
                context.startService(intent);
                return null;
            }
        });
    }

    /**
     * Only one adapter is held, and setting a new one replaces the previous one.
     */
    public NewsProvider setLifeCycleListener(LifeCycleAdapter listener) {
        mLifeCycleListener = listener;
        return this;
    }

    /**
     * Called by the config manager. It pushes the current factory config into the feed loader and
     * then forwards the event, without checking mDestroyed.
     */
    @Override
    public void onFactoryConfigChanged() {
        LOGD("onFactoryConfigChanged");
        mFeedDataLoader.onDataChanged(mConfigCenter.getFactoryConfig());
        if (mOnFactoryListConfigChangedListener != null) {
            mOnFactoryListConfigChangedListener.onFactoryConfigChanged();
        }
    }

    @Override
    public void onTableConfigChanged(TableConfig currConfig, TableConfig.Difference diff) {
        LOGD("onTableConfigChanged");
        // After destroy, table changes are dropped rather than forwarded to the listener given at
        // construction.
        if (mDestroyed) {
            return;
        }

        if (mOnTableConfigChangedListener != null) {
            mOnTableConfigChangedListener.onTableConfigChanged(currConfig, diff);
        }
    }

    /**
     * Gives empty implementations of every lifecycle callback, so a subclass overrides only the
     * events it needs.
     */
    public static abstract class LifeCycleAdapter implements ActivityLifeCycleListener.LifeCycleCallback {
        @Override
        public void onAttached() {
        }

        @Override
        public void onCreated() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onDestroyed() {
        }

        @Override
        public void onDetached() {
        }
    }
}
