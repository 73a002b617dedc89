/*
 * Routes memory cleanup requests and package registration to one of three back ends. The first is
 * a pair of bound remote services, used when the daemon package is installed. Otherwise it is a
 * middleware class called by reflection, and failing that a local legacy process cleaner.
 * detectSupport picks the back end once in the constructor, before any service is bound. Requests
 * made while a service is unbound are queued and replayed from onServiceConnected, and a binder
 * death or disconnect nulls the session so later calls queue and rebind. Public methods and all
 * service callbacks synchronize on the instance, which guards the sessions, the queues and the
 * pending package.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.tengfei.modun.common.ICleanupCallback;
import com.tengfei.modun.common.ICleanupSession;
import com.tengfei.modun.common.IDaemonSession;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ModunManagerImpl implements ModunManager {

    /**
     * Starts true but is overwritten by detectSupport before any service is bound.
     */
    private boolean isModunSupport = true;
    private boolean isQkmwSupport = false;
    /**
     * Stays 0 when no legacy mechanism is found; with both flags false, isSupported then returns
     * false. Otherwise detectSupport sets it to 1, 2 or 4, and it is passed to the process
     * cleaner.
     */
    private int legacyType;

    private HandlerThread thread;
    private Handler handler;

    private static final ComponentName DAEMON_SERVICE = new ComponentName(
            "com.tengfei.modun", "com.tengfei.modun.core.DaemonService");
    private static final ComponentName CLEANUP_SERVICE = new ComponentName(
            "com.tengfei.modun", "com.tengfei.modun.core.CleanupService");
    private static ModunManager instance;
    /**
     * The same binder object is sent with every package registration, for every instance in the
     * process.
     */
    private static Binder token = new Binder();

    private final Context context;

    /**
     * Remembered so the registration can be replayed when the daemon connects or after it dies.
     */
    private String pendingPackage = null;

    private long lastLegacyTime;
    /**
     * Because lastLegacyTime starts at 0, the first legacy cleanup always passes the five-second
     * check whatever its type.
     */
    private int lastLegacyCleanupType = -100;

    /**
     * A cleanup request queued while no cleanup session exists; packages holds the caller's keep
     * list by reference, or null when none was given.
     */
    class CleanupEntry {
        int type;
        List<String> packages;

        private CleanupEntry() {}
    }

    /**
     * A queued name list change, replayed as updateNameList when add is true and as removeNameList
     * otherwise.
     */
    class NameListEntry {
        int type;
        boolean add; // true for add, false for remove
        List<String> names;
    }

    class BoostEntry {
        long boostDuration;
    }

    class DozeWhiteListEntry {
        List<String> packageNames;
        List<String> extraNames;
    }

    /**
     * Set by setCallback and read under the instance monitor by the binder callback below.
     */
    private CleanupManager.CleanCallback callback = null;
    private ICleanupSession cleanupSession = null;
    /**
     * Passed to every back end, the legacy cleaner included, so all paths report through this one
     * object; it forwards freed memory and results to the current client callback and does nothing
     * when none is set.
     */
    private ICleanupCallback cleanupCallback = new ICleanupCallback.Stub() {

        @Override
        public void onRecycled(float freedMemory, List<String> results) throws RemoteException {
            synchronized (ModunManagerImpl.this) {
                if (callback != null) {
                    callback.onCleaned(freedMemory, results);
                }
            }
        }
    };

    private IDaemonSession daemonSession = null;
    /**
     * Drained by onServiceConnected; entries added while unbound are sent in insertion order once
     * the matching service connects.
     */
    private List<CleanupEntry> pendingCleanups = new ArrayList<>();
    private List<NameListEntry> pendingNameLists = new ArrayList<>();
    private List<BoostEntry> pendingBoosts = new ArrayList<>();
    private List<DozeWhiteListEntry> pendingDozeLists = new ArrayList<>();

    /**
     * Creates the instance lazily on the first call; later calls return it and ignore their
     * context argument.
     */
    static synchronized ModunManager getInstance(Context context) {
        if (instance == null) {
            instance = new ModunManagerImpl(context);
        }
        return instance;
    }

    /**
     * The daemon package's presence wins. Only when it is absent is the middleware class probed
     * and the legacy setup below run.
     */
    private void detectSupport() {

        ApplicationInfo info = null;
        // Any lookup failure, not only a missing package, counts as not installed.
        try {
            info = context.getPackageManager().getApplicationInfo("com.tengfei.modun", 0);
        } catch (Exception e) {
            info = null;
        }

        if (info != null) {
            isModunSupport = true;
        } else {
            isModunSupport = false;
            String className = "com.dalrira.android.qkmw.QikuMiddlewareManager";
            isQkmwSupport = SystemUtils2.isClassAvailable(className);
        }

        // The legacy path needs a handler thread for the settings observer and the process
        // cleaner; thread and handler are each created once even if this runs again.
        if (!isModunSupport) {
            if (thread == null) {
                thread = new HandlerThread("ModunManager");
                thread.start();
            }

            if (handler == null) {
                handler = new Handler(thread.getLooper());
            }

            observer = new SettingsObserver(handler);
            observer.register();

            // The checks run in this order and the first hit wins; if none matches, legacyType
            // keeps its previous value.
            if (SystemUtils2.isClassAvailable("com.norrinix.vulcanconfig.VulcanConfigApi")) {
                legacyType = 1;
            } else if (isProviderEnabled("content://com.dalrira.android.config/autoStartVulcan")) {
                legacyType = 2;
            } else if (isProviderEnabled("content://com.dalrira.android.config/oneKeyClean")) {
                legacyType = 4;
            }
        }
    }

    /**
     * Returns true only when the provider yields at least one row for the two columns. A null
     * cursor, no rows or any exception give false, and the cursor is closed in every case.
     */
    private boolean isProviderEnabled(String uriStr) {
        Cursor c = null;

        boolean enable = false;
        try {
            Uri uri = Uri.parse(uriStr);
            c = context.getContentResolver().query(uri,
                    new String[] { "c_pkg_name", "c_value" },
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                enable = true;
            }
        } catch (Exception e) {
            CleanupLog.logError("ModunManagerImpl", "ex:" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return enable;
    }

    /**
     * detectSupport must run first, because bindDaemonService reads isModunSupport.
     */
    private ModunManagerImpl(Context context) {
        this.context = context;
        detectSupport();
        bindDaemonService();

        CleanupLog.logDebug("ModunManagerImpl", "VERSION_NAME: 3.1.1000(SL)_VER_32536390265393");
        CleanupLog.logDebug("ModunManagerImpl",
                "isSupported=" + isSupported() +
                        ", isModunSupport=" + isModunSupport +
                        ", isQkmwSupport=" + isQkmwSupport +
                        ", mLegacyType=" + legacyType);
    }

    @Override
    public synchronized void setCallback(CleanupManager.CleanCallback callback) {
        this.callback = callback;

        bindCleanupService(); // always bind the service
    }

    /**
     * Binds only on the daemon-package path; both services share one ServiceConnection, which
     * tells them apart by component name.
     */
    private void bindCleanupService() {

        if (isModunSupport) {
            Intent intent = new Intent();
            intent.setComponent(CLEANUP_SERVICE);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void bindDaemonService() {

        if (isModunSupport) {
            Intent intent = new Intent();
            intent.setComponent(DAEMON_SERVICE);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public synchronized void cleanup(int type) {
        List<String> keepRuns = new ArrayList<>();
        keepRuns.add(context.getPackageName());

        // modun first, then qkmw, then legacy
        if (isModunSupport) {
            cleanupByModun(type, keepRuns);
        } else if (isQkmwSupport) {
            cleanupByQkmw(type, keepRuns);
        } else {
            cleanupByLegacy(type, keepRuns);
        }
    }

    /**
     * keepRuns will be changed in method
     * @param type cleanup type
     * @param keepRuns package list cannot be cleanup
     */
    @Override
    public synchronized void cleanup(int type, List<String> keepRuns) {
        keepRuns.add(context.getPackageName());

        // modun first, then qkmw, then legacy
        if (isModunSupport) {
            cleanupByModun(type, keepRuns);
        } else if (isQkmwSupport) {
            cleanupByQkmw(type, keepRuns);
        } else {
            cleanupByLegacy(type, keepRuns);
        }
    }

    /**
     * Sends the request directly when the cleanup session is connected; otherwise it binds the
     * service and queues the request for onServiceConnected. Returns true when the request was
     * sent or queued without error, and false when a remote call failed and the request was queued
     * for replay instead.
     */
    private boolean cleanupByModun(int type, List<String> keepRuns) {
        CleanupLog.logDebug("ModunManagerImpl", "cleanupByModun");

        try {
            if (cleanupSession != null) {
                if (keepRuns == null) {
                    cleanupSession.cleanup(type, cleanupCallback);
                } else {
                    cleanupSession.cleanupWithList(type, keepRuns, cleanupCallback);
                }
            } else {
                // Binding is asynchronous, so the request must wait in the queue; the keep list is
                // stored by reference, so later changes by the caller show up in the replay.
                bindCleanupService();

                CleanupEntry entry = new CleanupEntry();
                entry.type = type;
                if (keepRuns != null) {
                    entry.packages = keepRuns;
                }
                pendingCleanups.add(entry);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            bindCleanupService();

            CleanupEntry entry = new CleanupEntry();
            entry.type = type;
            entry.packages = keepRuns;
            pendingCleanups.add(entry);
        }

        return false;
    }

    /**
     * Copies keepRuns so the middleware gets its own list. A null keepRuns becomes an empty list
     * here but stays null for the legacy fallback.
     */
    private void cleanupByQkmw(int type, List<String> keepRuns) {
        CleanupLog.logDebug("ModunManagerImpl", "cleanupByQkmw");

        List<String> whites = new ArrayList<>();
        if (keepRuns != null) {
            whites.addAll(keepRuns);
        }

        boolean result = true;
        try {
            // Any failure, from the class lookup to the call itself, sets result to false, and the
            // finally block then hands the request to the legacy path.
            invokeStaticMethod("com.dalrira.android.qkmw.QikuMiddlewareManager",
                    "cleanup", new Class[] {int.class, List.class, ICleanupCallback.class},
                    type, whites, cleanupCallback);
        } catch (Exception e) {
            result = false;

            CleanupLog.logError("ModunManagerImpl", "cleanupByQkmw failed");
            CleanupLog.logError("ModunManagerImpl", e.toString());
        } finally {
            // fall through to cleanupByLegacy if failed
            if (!result) {
                cleanupByLegacy(type, keepRuns);
            }
        }
    }

    /**
     * Only reached when the daemon package is absent, so the handler created in detectSupport
     * exists.
     */
    private void cleanupByLegacy(int type, List<String> keepRuns) {
        CleanupLog.logDebug("ModunManagerImpl", "cleanupByLegacy");

        // the same cleanup type is not repeated within 5 seconds
        long now = System.currentTimeMillis();
        // Example: a type 3 cleanup at 10000 ms followed by another type 3 at 12000 ms is skipped,
        // with a log of 3000 ms to wait. A type 4 at 12000 ms would run instead and become the new
        // last type.
        if ((now - lastLegacyTime < 5000L)
                && (lastLegacyCleanupType == type)) {

            CleanupLog.logDebug("ModunManagerImpl",
                    "cleanupByLegacy very frequent,try again after " +
                    (5000L - (now - lastLegacyTime))
                    + "ms");

            // notify callback if can not do cleanup
            try {
                // Reporting zero freed memory and an empty list lets the client callback complete
                // even when nothing was done.
                cleanupCallback.onRecycled(0, new ArrayList<String>());
            } catch (RemoteException e) {
                CleanupLog.logDebug("ModunManagerImpl", e.toString());
            }

            return;
        }

        // Recorded only after the throttle check, so a skipped request does not extend the
        // five-second window.
        lastLegacyTime = now;
        lastLegacyCleanupType = type;

        ProcessCleaner.getInstance(context, legacyType, handler).cleanup(type, keepRuns, cleanupCallback);
    }

    /**
     * Both callbacks run holding the instance monitor, so they cannot interleave with the
     * synchronized public methods.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (ModunManagerImpl.this) {
                if (DAEMON_SERVICE.equals(name)) {
                    CleanupLog.logDebug("ModunManagerImpl", "DaemonService connected");

                    daemonSession = IDaemonSession.Stub.asInterface(service);
                    try {
                        // Replays the package registration first, then the queued name list
                        // changes, boosts and doze lists, each in insertion order. Each list is
                        // cleared only after its loop finishes, so an exception leaves the
                        // unfinished lists queued.
                        service.linkToDeath(daemonDeathRecipient, 0);
                        if (pendingPackage != null) {
                            daemonSession.registerPackage(token, pendingPackage);
                        }
                        for (NameListEntry entry : pendingNameLists) {
                            if (entry.add) {
                                daemonSession.updateNameList(entry.names, entry.type);
                            } else {
                                daemonSession.removeNameList(entry.names);
                            }
                        }
                        pendingNameLists.clear();
                        for (BoostEntry entry : pendingBoosts) {
                            daemonSession.boost(entry.boostDuration);
                        }
                        pendingBoosts.clear();
                        for (DozeWhiteListEntry entry : pendingDozeLists) {
                            daemonSession.setDozeWhiteList(entry.packageNames, entry.extraNames);
                        }
                        pendingDozeLists.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not the replay succeeded, waking a registerPackage call
                        // that is blocked in wait.
                        ModunManagerImpl.this.notifyAll();
                    }
                } else if (CLEANUP_SERVICE.equals(name)) {
                    CleanupLog.logDebug("ModunManagerImpl", "CleanupService connected");

                    cleanupSession = ICleanupSession.Stub.asInterface(service);
                    try {
                        service.linkToDeath(cleanupDeathRecipient, 0);
                        // Each entry is removed only after it was sent, so an exception leaves
                        // that entry and the later ones queued for the next connection. A null or
                        // empty package list is sent as a plain cleanup.
                        while (!pendingCleanups.isEmpty()) {
                            CleanupEntry entry = pendingCleanups.get(0);
                            if (entry.packages == null || entry.packages.isEmpty()) {
                                cleanupSession.cleanup(entry.type,
                                        ModunManagerImpl.this.cleanupCallback);
                            } else {
                                cleanupSession.cleanupWithList(entry.type, entry.packages,
                                        ModunManagerImpl.this.cleanupCallback);
                            }
                            pendingCleanups.remove(0);
                        }
                        pendingCleanups.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ModunManagerImpl.this) {
                if (DAEMON_SERVICE.equals(name)) {
                    daemonSession = null;
                } else if (CLEANUP_SERVICE.equals(name)) {
                    cleanupSession = null;
                }
            }
        }
    };

    /**
     * Rebinds the daemon and replays the stored registration. Because daemonSession is now null,
     * registerPackage binds again and, off the main thread, may wait up to three seconds.
     */
    IBinder.DeathRecipient daemonDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (ModunManagerImpl.this) {
                CleanupLog.logDebug("ModunManagerImpl", "DaemonService dead");

                daemonSession = null;
                bindDaemonService();

                if (pendingPackage != null) {
                    registerPackage(pendingPackage);
                }
            }
        }
    };

    /**
     * Only clears the session; the cleanup service is bound again by the next cleanup or
     * setCallback call.
     */
    IBinder.DeathRecipient cleanupDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (ModunManagerImpl.this) {
                CleanupLog.logDebug("ModunManagerImpl", "CleanupService dead");

                cleanupSession = null;
            }
        }
    };

    @Override
    public boolean isSupported() {
        return isModunSupport || (isQkmwSupport || (legacyType > 0));
    }

    /**
     * Always stores the package, and without the daemon package does nothing more. With a
     * connected session it registers at once; otherwise onServiceConnected performs the
     * registration.
     */
    public synchronized void registerPackage(String packageName) {
        pendingPackage = packageName;

        if (!isModunSupport) return;

        try {
            if (daemonSession == null) {
                bindDaemonService();
                // wait releases the monitor so onServiceConnected can run, register the package
                // and call notifyAll. Connection callbacks arrive on the main thread, so a call
                // made from the main thread does not wait.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    this.wait(3000);
                }
            } else {
                daemonSession.registerPackage(token, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Class.forName and getMethod throw rather than return null when nothing is found, so lookup
     * failures reach the caller as exceptions. The receiver passed to invoke is ignored for a
     * static method.
     */
    private Object invokeStaticMethod(String className, String methodName,
            Class<?>[] parameterTypes, Object... parameters)
                    throws Exception {
        Class cls = Class.forName(className);
        Object ret = null;
        if (cls != null) {
            Method m = cls.getMethod(methodName, parameterTypes);
            if (m != null) {
                ret = m.invoke(cls, parameters);
            }
        }

        return ret;
    }

    /**
     * Copies the current default input method id into SystemUtils2, where getInputMethodPackage
     * reads it.
     */
    private void refreshInputMethod() {
        ContentResolver cr = context.getContentResolver();
        String id = android.provider.Settings.Secure.getString(cr,
                android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        SystemUtils2.setInputMethod(id);
    }

    private SettingsObserver observer;
    /**
     * Watches the default input method setting, with callbacks on the handler thread, and keeps
     * SystemUtils2's copy current on the legacy path.
     */
    class SettingsObserver extends ContentObserver {

        SettingsObserver(Handler handler) {
            super(handler);
        }

        /**
         * Refreshes once right after registering, so the value is set before the first change
         * arrives.
         */
        void register() {
            ContentResolver cr = context.getContentResolver();
            cr.registerContentObserver(Settings.Secure.getUriFor(
                    Settings.Secure.DEFAULT_INPUT_METHOD), false, this);

            refreshInputMethod();
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshInputMethod();
        }
    }
}
