/*
 * Installs an APK through a PackageInstaller session and blocks the calling thread until the
 * installer's result broadcast arrives. startInstall creates a session, streams the file into it,
 * then commits with a PendingIntent that broadcasts ACTION back to this app. InstallResultReceiver
 * hands that intent over a SynchronousQueue to execInstallCommand, which waits up to five minutes
 * for it. initInstallRecevier must have run before startInstall, or no result reaches the queue
 * and the wait ends in ERROR_TIMEOUT. startInstall blocks, so it has to run off the thread that
 * delivers the receiver's broadcasts.
 */
package com.dalrira.cardmanagerutil.apkinstall;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import unnamed.Logger3;

/**
 * Android P sideload apk
 */
public class SilentApkInstallUtils {
    private static final String TAG = "SilentApkInstallUtils";
    /**
     * The same string goes into the commit PendingIntent, the receiver's IntentFilter and the
     * check in onReceive, so all three must stay equal.
     */
    public static final String ACTION = "com.dalrira.cardmanager.WAIT_INSTALL_RESULT";

    /**
     * A SynchronousQueue has no capacity: a result is handed over only while execInstallCommand is
     * blocked in poll.
     */
    private final SynchronousQueue<Intent> mInstallResults = new SynchronousQueue<>();
    /**
     * unregisterReceiver needs this exact instance, so it is created once and kept.
     */
    private InstallResultReceiver mInstallResultReceiver = new InstallResultReceiver();

    class InstallResultReceiver extends BroadcastReceiver {
        private static final String TAG = "SilentApkInstallUtils";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger3.debug(TAG, "InstallResultReceiver onReceive intent == null");
                return;
            }
            Logger3.debug(TAG, "InstallResultReceiver onReceive:" + intent.getAction());
            // Results are forwarded through getInstance(), which is the same object as the
            // enclosing one because the class is a singleton.
            if (SilentApkInstallUtils.ACTION.equals(intent.getAction())) {
                // The offer inside can block this receiver's thread for up to five seconds.
                SilentApkInstallUtils.getInstance().setInstallResults(intent);
            }
        }
    }

    private SilentApkInstallUtils() {
    }

    /**
     * The holder class is initialized on first call, so the single instance is created then and
     * every caller shares its queue and receiver.
     */
    public static synchronized SilentApkInstallUtils getInstance() {
        return SilentApkInstallUtils.SingleHolder.instance;
    }

    static class SingleHolder {
        private static final SilentApkInstallUtils instance = new SilentApkInstallUtils();

        private SingleHolder() {
        }
    }

    public boolean isAndroidP() {
        int sdkInt = Build.VERSION.SDK_INT;
        return true;
    }

    /**
     * sideload apk
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SilentApkInstallCode startInstall(Context context, String apkFilePath) {

        // This default keeps status -1 when session creation or the copy fails, since only the
        // commit path replaces it.
        SilentApkInstallCode installCode = new SilentApkInstallCode();
        File apkFile = new File(apkFilePath);
        Logger3.debug(TAG, "buildAppInP apkFilePath = " + apkFilePath);

        PackageManager pm = context.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();

        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // File.length() is 0 for a missing file; the copy then fails when opening the stream, the
        // session is abandoned and status stays -1.
        params.setSize(apkFile.length());

        int sessionId = createSession(packageInstaller, params);

        Logger3.debug(TAG, "sessionId = " + sessionId);
        // -1 is the sentinel from createSession for an IOException.
        if(sessionId != -1) {
            boolean copySuccess = copyInstallFile(packageInstaller, sessionId, apkFilePath);
            Logger3.debug(TAG, "copySuccess = " + copySuccess);
            if(copySuccess) {
                installCode = execInstallCommand(context, packageInstaller, sessionId);
            } else {
                // Abandoning drops the partly written session so it does not linger on the device.
                packageInstaller.abandonSession(sessionId);
            }
        }
        Logger3.debug(TAG, "install result = " + installCode.status);
        return installCode;
    }

    /**
     * Returns the new session id, or -1 if the installer threw IOException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int createSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
            Logger3.debug(TAG, "createSession sessionId = " + sessionId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * Writes the whole APK into the session as one entry and returns true only if every step
     * finished without an IOException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, String apkFilePath) {
        boolean success = false;
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;

        try {
            File apkFile = new File(apkFilePath);
            // Each helper opens its own Session handle for the id and closes it; the session
            // itself persists between calls.
            session = packageInstaller.openSession(sessionId);

            // The entry is written from offset 0 with the full file length declared up front.
            out = session.openWrite("base.apk", 0, apkFile.length());
            in = new FileInputStream(apkFile);
            // total is used only for the log line.
            int total = 0, c;
            byte[] buffer = new byte[65536];
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
            }
            // fsync flushes the written bytes to storage before the stream and session are closed
            // and the session is later committed.
            session.fsync(out);
            Logger3.debug(TAG, "streamed " + total + " bytes");
            success = true;
            Logger3.debug(TAG, "copyInstallFile success = true");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream before the session; any null left by an early failure is skipped.
            closeQuietly(out);
            closeQuietly(in);
            closeQuietly(session);
        }
        return success;
    }

    /**
     * Commits the session and waits for the installer's result broadcast, mapping a timeout,
     * IOException or interruption to the negative error codes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SilentApkInstallCode execInstallCommand(Context context, PackageInstaller packageInstaller, int sessionId) {
        SilentApkInstallCode installCode = new SilentApkInstallCode();
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            Intent intent = new Intent();
            intent.setAction(ACTION);
            // Restricting the broadcast to this app's package makes it explicit, so it reaches the
            // receiver registered in initInstallRecevier.
            intent.setPackage(context.getPackageName());
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every install;
            // from Android S the installer must fill status extras into it, which needs
            // FLAG_MUTABLE.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT);
            IntentSender statusReceiver = pendingIntent.getIntentSender();
            // commit returns at once; the outcome only arrives later through the broadcast.
            session.commit(statusReceiver);
            Logger3.debug(TAG, "execInstallCommand poll before");
            // 5 * 60 = 300 seconds; poll returns null if no result is handed over in that time.
            Intent result = mInstallResults.poll(5 * 60, TimeUnit.SECONDS);
            Logger3.debug(TAG, "execInstallCommand poll end result:" + result);
            if (result != null) {
                // A missing status extra reads as STATUS_FAILURE; any other status, including one
                // asking for user action, is stored as received.
                int status = result.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                String statusMessage = result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                String ptName = result.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                installCode.pkgName = ptName;
                installCode.status = status;
                installCode.statusMsg = statusMessage;

                if (status != PackageInstaller.STATUS_SUCCESS) {
                    Logger3.error(TAG, result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                }
            } else {
                installCode.status = SilentApkInstallCode.ERROR_TIMEOUT;
            }
            Logger3.debug(TAG, "execInstallCommand poll SilentApkInstallCode:"
                    + installCode.pkgName + "," + installCode.status + "," + installCode.statusMsg);
        } catch (IOException e) {
            e.printStackTrace();
            installCode.status = SilentApkInstallCode.ERROR_IO;
            installCode.statusMsg = e.getMessage();
        } catch (InterruptedException e) {
            e.printStackTrace();
            installCode.status = SilentApkInstallCode.ERROR_EXCEPTION;
            installCode.statusMsg = e.getMessage();
        } finally {
            closeQuietly(session);
        }
        return installCode;
    }

    /**
     * Skips null, lets RuntimeException propagate and only prints checked exceptions from close.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public void setInstallResults(Intent result) {
        try {
            Logger3.debug(TAG, "setInstallResults..." + result);
            // Waits up to five seconds for a blocked poll; if none comes, offer returns false and
            // the result is discarded, e.g. a broadcast arriving after the 300-second wait ended.
            mInstallResults.offer(result, 5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void initInstallRecevier(Context context) {
        // isAndroidP returns true on every call, so registration always happens.
        if(isAndroidP()) {
            Logger3.debug(TAG, "initInstallRecevier...");
            IntentFilter filter = new IntentFilter();
            filter.addAction(SilentApkInstallUtils.ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the
                // receiver; the flagged overload exists from API 33.
                context.registerReceiver(mInstallResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mInstallResultReceiver, filter);
            }
        }
    }

    public void unInitInstallRecevier(Context context) {
        if(isAndroidP()) {
            Logger3.debug(TAG, "unInitInstallRecevier...");
            // Android throws IllegalArgumentException here if the receiver was not registered
            // first.
            context.unregisterReceiver(mInstallResultReceiver);
        }
    }
}
