/*
 * Builds the update pipeline from a configuration by linking its five plugins into a chain,
 * registering itself as observer of each one, and giving all of them a Handler on one dedicated
 * background thread. init must run before start, because start reads the stored configuration.
 * After that, each onResult either passes the bundle to the next node on success or finishes the
 * flow on failure. onFinish stops the thread and drops the singleton, so a later getInstance
 * returns a fresh agent that must be initialised again.
 */
package com.dalrira.utils.update;

import android.os.Handler;
import android.os.HandlerThread;

import com.dalrira.utils.update.compon.Constants;
import com.dalrira.utils.update.compon.UpdateBundle;
import com.dalrira.utils.update.compon.UpdateConfiguration;
import com.dalrira.utils.update.compon.UpdateFlow;
import com.dalrira.utils.update.compon.UpdateObserver;
import com.dalrira.utils.update.flow.ApkDownloader;
import com.dalrira.utils.update.flow.ApkInstaller;
import com.dalrira.utils.update.flow.ApkValidator;
import com.dalrira.utils.update.flow.UpdateChecker;
import com.dalrira.utils.update.flow.UserMessenger;
import com.dalrira.utils.update.tools.Logger;
import com.dalrira.utils.update.tools.Preconditions;

/**
 * <p>
 * 升级Agent <br>
 * 单例模式, 需要调用 {@link #getInstance()} 获取实例
 * </p>
 */
public class UpdateAgent implements UpdateObserver {

    /** 升级Agent */
    private static UpdateAgent instance;

    /**
     * Stays null until init runs; getConfiguration returning null is how callers detect an agent
     * that still needs init.
     */
    private UpdateConfiguration mConfiguration;
    private UserMessenger mUserMessenger = null;

    /**
     * A new thread is started on each init and stopped only in onFinish.
     */
    private HandlerThread mUpdateThread;

    /**
     * 获取UpdateAgent实例
     *
     * @return
     */
    public synchronized static UpdateAgent getInstance() {
        if (instance == null) {
            instance = new UpdateAgent();
        }

        return instance;
    }

    /**
     * 释放资源
     */
    public synchronized static void releaseInstance() {
        LOGD("releaseInstance");
        // Only the static reference is cleared; the next getInstance builds an agent with a null
        // configuration and no messenger.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 获取当前使用的升级配置类
     *
     * @return {@link #mConfiguration}
     */
    public UpdateConfiguration getConfiguration() {
        return mConfiguration;
    }

    /**
     * 启动弱版本更新
     */
    public void weakUpdateTask(int delay, int interval) {
        // Null until init has stored the configuration's messenger, so the weak update is skipped
        // with a warning.
        UserMessenger messenger = this.mUserMessenger;
        if (messenger == null) {
            Logger.w("UpdateManager", "weakUpdateTask but agent didn't init before.");
            return;
        }
        messenger.weakUpdate(delay, interval);
    }

    /**
     * 初始化升级Agent <br>
     * 需要配置初始参数
     *
     * @param configuration
     *            升级配置
     */
    void init(UpdateConfiguration configuration) {

        // The configuration is checked before anything is stored or read from it.
        Preconditions.assetNotNull("UpdateConfiguration is null", new Object[]{configuration});

        this.mConfiguration = configuration;

        UpdateChecker updateChecker = configuration.getUpdateChecker();
        mUserMessenger = configuration.getUserMessenger();
        ApkDownloader apkDownloader = configuration.getApkDownloader();
        ApkValidator apkValidator = configuration.getApkValidator();
        ApkInstaller apkInstaller = configuration.getApkInstaller();

        // 检测升级相关插件
        Preconditions.assetNotNull(updateChecker, mUserMessenger, apkDownloader, apkValidator, apkInstaller);

        // 0 链式结构,Agent => UpdateChecker => UserMessenger => UpdateDownloader => ApkValidator =>
        // ApkInstaller => Agent

        // 0.0 UpdateChecker
        // 0.1 UserMessenger
        updateChecker.setNext(mUserMessenger);
        // 1.2 UpdateDownloader
        mUserMessenger.setNext(apkDownloader);
        // 1.3 ApkValidator
        apkDownloader.setNext(apkValidator);
        // 1.4 ApkInstaller
        apkValidator.setNext(apkInstaller);
        // 1.5 null
        apkInstaller.setNext(null);

        // 2 设置监听，用于监听Chain中插件的工作状态以及反馈结果

        updateChecker.addObserver(this);
        mUserMessenger.addObserver(this);
        apkDownloader.addObserver(this);
        apkValidator.addObserver(this);
        apkInstaller.addObserver(this);

        mUpdateThread = new HandlerThread("UpdateThread");
        mUpdateThread.start();
        // The Handler is bound to the new thread's looper, so work posted through it by any plugin
        // runs one message at a time on that thread.
        Handler handler = new Handler(mUpdateThread.getLooper());

        // 3 设置handler，强制各个插件运行在统一handler上，减少并发引起的问题

        updateChecker.setHandler(handler);
        mUserMessenger.setHandler(handler);
        apkDownloader.setHandler(handler);
        apkValidator.setHandler(handler);
        apkInstaller.setHandler(handler);
    }

    private void ensureConfiguration() {
        Preconditions.assetNotNull("UpdateConfiguration is null", new Object[]{mConfiguration});
    }

    /**
     * Call after init. <br/>
     * Make update check task instantly.
     */
    public void start() {
        ensureConfiguration();

        // The checker is the head of the chain and is started with no bundle; later nodes are
        // reached only through onResult.
        mConfiguration.getUpdateChecker().start(null);
    }

    @Override
    public void onResult(UpdateFlow sender, UpdateBundle bundle) {
        // Callbacks without a sender are ignored, so neither the chain nor the cleanup below is
        // touched.
        if (sender == null) {
            return;
        }
        if (bundle.isSuccess()) {
            LOGD("callback success sender=%s, message=%s", sender, bundle.getMsg());
            // The configuration is attached to the bundle before the sender hands it to the next
            // node.
            bundle.setConfiguration(mConfiguration);
            sender.startNext(bundle);
        } else {
            LOGE("callback failure sender=%s, message=%s", sender, bundle.getMsg());
            sender.finish(bundle);
        }

        // first node reported status 1: clean up downloaded files
        if (sender.getNode()==Constants.FLOW_NODE_UPDATE_CHECKER && bundle.getStatus() == UpdateChecker.STATUS_LATEST_VER) {
            // This runs after either branch above, so downloaded files are cleaned up whether the
            // checker's bundle was marked success or failure.
            mConfiguration.getApkDownloader().cleanUp();
        }
    }

    @Override
    public void onFinish(UpdateFlow sender, UpdateBundle result) {
        if (sender == null) {
            return;
        }
        LOGD("callback finish sender=%s", sender);
        // quitSafely lets messages already due run and then stops the looper; releaseInstance then
        // makes the next getInstance create a new agent.
        mUpdateThread.quitSafely();
        releaseInstance();
    }

    private void LOGE(final String format, final Object... args) {
        Logger.e("UpdateAgent", format, args);
    }

    /**
     * Static because the static releaseInstance logs through it.
     */
    private static void LOGD(final String format, final Object... args) {
        Logger.d("UpdateAgent", format, args);
    }

}
