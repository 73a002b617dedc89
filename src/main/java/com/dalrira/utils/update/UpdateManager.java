/*
 * Public entry point for the update library. create builds a manager and at once logs the
 * signature check, build and package information. setDebug and setCheckInListener configure it,
 * and an init overload packs its arguments into a Bundle. From that Bundle it builds a
 * configuration of concrete checker, messenger, downloader, validator and installer plugins and
 * initialises the UpdateAgent singleton. start then runs the agent, re-initialising it first when
 * the agent has been released. init and start both do nothing when CrashMonitor reports a crash,
 * and their exceptions are logged and rethrown only in debug mode.
 */
package com.dalrira.utils.update;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.dalrira.cardmanagerutil.Options;
import com.dalrira.utils.update.compon.UpdateConfiguration;
import com.dalrira.utils.update.flow.ConfigChecker;
import com.dalrira.utils.update.flow.DefaultDownloader;
import com.dalrira.utils.update.flow.SignatureValidator;
import com.dalrira.utils.update.flow.SilentModeInstaller;
import com.dalrira.utils.update.flow.UserMessenger;
import com.dalrira.utils.update.tools.CrashMonitor;
import com.dalrira.utils.update.tools.Env;
import com.dalrira.utils.update.tools.Logger;
import com.dalrira.utils.update.tools.Signatures;

import java.util.HashMap;

/**
 * <p>
 * UpdateManager接口 <br>
 * </p>
 */
public class UpdateManager {
    private Context mContext;
    private UpdateConfiguration mConfiguration;
    /**
     * Static, so the debug flag set through any manager applies to all of them and decides whether
     * init and start failures are rethrown.
     */
    public static boolean sDebug;

    /**
     * Read only when initUpdateAgent builds the UserMessenger, so it must be set before init to
     * reach the messenger.
     */
    private CheckInListener mCheckIn;

    @Keep
    public static UpdateManager create(final Context context){
        return new UpdateManager(context);
    }

    /**
     * Package-private; outside callers go through create.
     */
    UpdateManager(Context context) {
        mContext = context;

        dumpEvn();
    }

    @Keep
    public UpdateManager setDebug(boolean debug) {
        sDebug = debug;
        return this;
    }

    @Keep
    public UpdateManager setCheckInListener(CheckInListener listener){
        mCheckIn = listener;
        return this;
    }

    private void dumpEvn(){
        final String logTag = "signatures";

        // check signatures & dump info
        Logger.w("dump signatures", "=========================================================\n");
        Signature[] systemSignatures = Signatures.getSystemSignatures(mContext);
        Signature[] appSignatures = Signatures.getAppSignatures(mContext);
        // Any nonzero comparison result is logged as a mismatch; the outcome is only logged and
        // does not affect later calls.
        if (0 != Signatures.compareSignatures(systemSignatures, appSignatures)) {
            Logger.w(logTag, "app signatures not match system signatures");
        } else {
            Logger.w(logTag, "app signatures match system signatures");
        }
        Signatures.dumpSignatures("system", systemSignatures, new Signatures.LogConsumer() {
            @Override
            public void accept(String str) {
                Logger.d(logTag, str);
            }
        });
        Signatures.dumpSignatures("app", appSignatures, new Signatures.LogConsumer() {
            @Override
            public void accept(String str) {
                Logger.d(logTag, str);
            }
        });
        Logger.w("dump signatures", "=========================================================\n");

        // dump build
        Logger.w("dump build", "=========================================================\n");
        Logger.w("build", Env.getBuild());
        Logger.w("dump build", "=========================================================\n");

        // dump info
        Logger.w("dump package info", "=========================================================\n");
        Logger.w("package info", Env.getPackageInfo(mContext));
        Logger.w("dump package info", "=========================================================\n");
    }


    @Keep
    public UpdateManager init(String configApiName, String configApiVersion, String configName, String channel, Area area, int interval, int count){
        Bundle bundle = new Bundle();
        bundle.putString("channel", Options.optString(channel, ""));
        // The enum's number is stored as text, e.g. ABROAD becomes "1" and DOMESTIC becomes "2".
        bundle.putString("area", String.valueOf(area.value));
        bundle.putString("interval", String.valueOf(interval));
        bundle.putString("count", String.valueOf(count));
        // The shorter overloads pass null here, and Bundle.putString stores the null as is.
        bundle.putString("configApiName", configApiName);
        bundle.putString("configApiVersion", configApiVersion);
        bundle.putString("configName", configName);

        LOGD("init bundle=%s", bundle);
        initUpdateAgent(bundle);

        return this;
    }

    @Keep
    public UpdateManager init(String configApiName, String configApiVersion, String configName, String channel, Area area){
        // Interval and count both default to 0, e.g. init(a, v, "cfg", "ch", Area.ABROAD) stores
        // interval "0" and count "0".
        init(configApiName, configApiVersion, configName, channel, area, 0, 0);
        return this;
    }

    @Keep
    public UpdateManager init(String configName, String channel, Area area, int interval) {
        // Only the count defaults to 0 here, and the config API name and version are null.
        init(null, null, configName, channel, area, interval, 0);
        return this;
    }

    @Keep
    public UpdateManager init(String configName, String channel, Area area) {
        init(null, null, configName, channel, area, 0, 0);
        return this;
    }

    private void initUpdateAgent(Bundle bundle) {
        // With a reported crash no configuration is built, so mConfiguration keeps its previous
        // value, which is null on a new manager.
        if (CrashMonitor.getInstance().checkCrash()) {
            LOGE("crashCheck true");
            return;
        }

        try {
            mConfiguration = new UpdateConfiguration.Builder(mContext).setUpdateChecker(new ConfigChecker(mContext, bundle))
                    .setUserMessenger(new UserMessenger(mContext, mCheckIn))
                    .setApkDownloader(new DefaultDownloader(mContext)).setApkValidator(new SignatureValidator(mContext))
                    .setApkInstaller(new SilentModeInstaller(mContext)).build();
            // Initialises the shared agent; a second manager calling this re-initialises the same
            // singleton with its own configuration.
            UpdateAgent.getInstance().init(mConfiguration);
        } catch (Exception err) {
            LOGE("initUpdateAgent error :", err.getLocalizedMessage());
            if (sDebug) {
                throw new RuntimeException("initUpdateAgent failed", err);
            }
        }
    }

    @Keep
    public void start() {
        if (CrashMonitor.getInstance().checkCrash()) {
            LOGE("crashCheck true");
            return;
        }

        try {

            // After onFinish releases the agent, getInstance returns a fresh one with no
            // configuration, so the stored configuration is applied again. If init never built
            // one, the agent's null check fails and the exception is handled below.
            if (UpdateAgent.getInstance().getConfiguration() == null) {
                UpdateAgent.getInstance().init(mConfiguration);
            }

            UpdateAgent.getInstance().start();
        } catch (Exception err) {
            LOGE("UpdateAgent  start :", err.getLocalizedMessage());
            if (sDebug) {
                throw new RuntimeException("UpdateAgent start failed", err);
            }
        }
    }

    private void LOGE(final String format, final Object... args) {
        Logger.e("UpdateManager", format, args);
    }

    private void LOGD(final String format, final Object... args) {
        Logger.d("UpdateManager", format, args);
    }

    @Keep
    public enum Area {
        ABROAD(1),
        DOMESTIC(2);

        /**
         * Written into the init Bundle under "area".
         */
        int value;

        Area(int value) {
            this.value = value;
        }
    }

    @Keep
    public interface CheckInListener {
        /**
         * Called with an event name and a raw HashMap of parameters.
         */
        void onCheckIn(String event, HashMap params);
    }
}
