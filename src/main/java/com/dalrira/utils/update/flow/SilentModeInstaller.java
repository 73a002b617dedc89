/*
 * Installs the checked APK without user interaction, and waits for the screen to turn off if it is
 * on. When the screen is on, onStart registers a StartInstallReceiver for ACTION_SCREEN_OFF; that
 * receiver runs the install and then unregisters itself. silentModeInstall reaches
 * PackageManager's installPackage through reflection. If that throws and the bundle allows it,
 * silentModeInstall falls back to opening the system installer screen. Each attempt reports
 * through notifyResult in a finally block.
 */
package com.dalrira.utils.update.flow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dalrira.utils.update.compon.UpdateBundle;
import com.dalrira.utils.update.tools.AndroidUtils;
import com.dalrira.utils.update.tools.Logger;

import java.io.File;
import java.lang.reflect.Method;

public class SilentModeInstaller extends ApkInstaller {

    public SilentModeInstaller(Context context) {
        super(context);
    }

    /**
     * Holds the one receiver waiting for screen off; each onStart with the screen on replaces it.
     */
    private BroadcastReceiver mScreenOffReceiver;


    @Override
    protected void onStart(final UpdateBundle args) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            LOGD("screen off,direct install now");
            // Posting to mHandler runs the install on that handler's thread; without a handler it
            // runs on the calling thread.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        silentModeInstall(args);
                    }
                });
            } else {
                silentModeInstall(args);
            }
            return;
        }else{
            // Unregistering the earlier receiver first keeps repeated onStart calls from leaving
            // several receivers that would each start an install.
            if(mScreenOffReceiver!=null){
                AndroidUtils.tryUnregisterReceiver(mContext, mScreenOffReceiver);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mScreenOffReceiver = new StartInstallReceiver(mContext, args);
            // SCREEN_OFF is a protected system broadcast; no other app can send it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the
                // two-argument overload.
                mContext.registerReceiver(mScreenOffReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mScreenOffReceiver, filter);
            }
        }
        LOGD("waiting for screen off");
    }

    /**
     * 普通安装模式
     * 调出安装界面
     */
    private void normalInstall(Uri uri) {
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N the URI comes from FileProvider, and the installer activity needs these
        // grant flags to read it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    private void silentModeInstall(UpdateBundle args) {
        LOGD("start silent install");
        final UpdateBundle result = new UpdateBundle(args);
        try {
            // The silent path passes a plain file URI, because PackageManager receives it
            // in-process rather than through another app.
            Uri uri = Uri.fromFile(new File(args.getUrl()));
            PackageManager pm = mContext.getPackageManager();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, a new PackageInstallObserver instance fills the observer
                // parameter; the older branch passes null for IPackageInstallObserver. Success
                // here only means the reflective call returned without throwing.
                Class<?> pObserver = Class.forName("android.app.PackageInstallObserver");
                Method method = pm.getClass().getMethod("install" + "Package", Uri.class, pObserver, Integer.TYPE, String.class);
                method.invoke(pm, uri, pObserver.newInstance(), 2, null);
            } else {
                Class<?> pObserver = Class.forName("android.content.pm.IPackageInstallObserver");
                Method method = pm.getClass().getMethod("install" + "Package", Uri.class, pObserver, Integer.TYPE, String.class);
                method.invoke(pm, uri, null, 2, null);
            }
            result.setSuccess(true);
        } catch (Exception e) {
            LOGE("Installer install error msg=%s", e);
            // The fallback applies only when the bundle's install type is
            // INSTALL_TYPE_NORMAL_ALLOWED; otherwise the failure is reported as it is.
            if(args.getInstallType() == UpdateBundle.INSTALL_TYPE_NORMAL_ALLOWED){
                try {
                    File apk = new File(args.getUrl());
                    // The authority is the package name plus ".fileprovider". If no FileProvider
                    // is declared with that authority, getUriForFile throws and the inner catch
                    // reports "normal install failed".
                    normalInstall(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk)
                            : Uri.fromFile(apk));
                    // In this branch, success means the installer screen was launched, not that
                    // installation finished.
                    result.setSuccess(true);
                } catch (Exception e2) {
                    result.setSuccess(false).setMsg("normal install failed");
                    e2.printStackTrace();
                }

            }else {
                result.setSuccess(false).setMsg("silent install failed");
            }
        } finally {
            // The result is always reported, whether the install, the fallback or neither
            // succeeded.
            notifyResult(result);
        }

    }


    @Override
    public void notifyResult(UpdateBundle result) {
        LOGD("notify result= %s", result);
        super.notifyResult(result);
    }

    @Override
    protected void onFinish(UpdateBundle runArg) {
        LOGD("onFinish");
    }

    private static void LOGD(String format, Object... args) {
        Logger.d("SilentModeInstaller", format, args);
    }

    private static void LOGE(String format, Object... args){
        Logger.e("SilentModeInstaller",format,args);
    }

    @Override
    public String toString() {
        return "SignatureValidator";
    }


    /**
     * Captures the bundle given to onStart. On the first screen-off broadcast it runs the install
     * once and unregisters itself, so a later screen-off does not install again.
     */
    class StartInstallReceiver extends BroadcastReceiver{

        /**
         * The context this receiver was registered on, used to unregister it.
         */
        Context mContext;
        UpdateBundle mArg;

        public StartInstallReceiver(Context context,UpdateBundle mArg){
            this.mArg = mArg;
            this.mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(null==intent){
                return;
            }
            LOGD("screen off! will start silent install now");
            if (mHandler != null) {
                Log.d("<Installer>---","mHandler != null");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        silentModeInstall(mArg);
                        // Inside the anonymous Runnable, this would mean the Runnable, so
                        // StartInstallReceiver.this names the receiver to unregister.
                        AndroidUtils.tryUnregisterReceiver(mContext, StartInstallReceiver.this);
                    }
                });
            } else {
                Log.d("<Installer>---","mHandler = null");
                silentModeInstall(mArg);
                AndroidUtils.tryUnregisterReceiver(mContext, this);
            }
        }
    }

}
