/*
 * Routes account-store calls to three singletons. Per-app tickets go to the SQLite store. The
 * rtkt, user updates and user info go to the system-account content provider. The host comes from
 * SettingsProvider. One instance per process is built lazily on the application context, and
 * putRtkt adds a guard so a complete stored rtkt belonging to a different uid is left as it is.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class CompositeProvider extends BaseProvider {
    private static AccountStore instance = null;
    private AccountStore hostProvider;
    private AccountStore sqliteProvider = null;
    private AccountStore systemProvider;
    private Context context = null;

    private CompositeProvider(Context context) {
        this.context = context;
        this.hostProvider = SettingsProvider.getInstance(context);
        this.sqliteProvider = SqliteProvider.getInstance(context);
        this.systemProvider = SystemAccountProvider.getInstance(this.context);
    }

    /**
     * The synchronized lazy check creates the instance at most once. The application context is
     * stored instead of the caller's, so this process-wide object does not keep a short-lived
     * caller context alive.
     */
    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            Context ctx = context.getApplicationContext();
            instance = new CompositeProvider(ctx);
        }

        return instance;
    }

    @Override
    public RtktEntity getRtkt() {
        return this.systemProvider.getRtkt();
    }

    @Override
    public boolean putRtkt(RtktEntity entity) {
        // Locking on this makes the read, check and write on the system store one step relative to
        // other putRtkt calls through this instance.
        synchronized(this) {
            // Only overwrite a stored rtkt that is incomplete or belongs to the same uid
            RtktEntity rtkt = this.systemProvider.getRtkt();
            if (!RtktEntity.isComplete(rtkt)) {
                return this.systemProvider.putRtkt(entity);
            } else if (StringUtils4.isEqual(rtkt.getUid(), entity.getUid())) {
                return this.systemProvider.putRtkt(entity);
            } else {
                // The skip branch still reports success. For example, if the stored complete rtkt
                // has uid "A" and the incoming one has uid "B", nothing is written and true is
                // returned.
                return true;
            }
        }
    }

    @Override
    public TktEntity getUser(String appId) {
        return this.sqliteProvider.getUser(appId);
    }

    @Override
    public boolean putUser(String appId, TktEntity entity) {
        return this.sqliteProvider.putUser(appId, entity);
    }

    @Override
    public boolean removeUser(String appId) {
        return this.sqliteProvider.removeUser(appId);
    }

    @Override
    public boolean updateUser(String key, String value) {
        return this.systemProvider.updateUser(key, value);
    }

    @Override
    public boolean putUserItem(String user, String key, String value) {
        // This store does not support per-user items, so the call only logs and reports success.
        UacLog.warn("LocalComplexProvider", "[method:putUserItem] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean putUserInfo(String uid, Bundle userInfo) {
        return this.systemProvider.putUserInfo(uid, userInfo);
    }

    @Override
    public HostEntity getHost() {
        return this.hostProvider.getHost();
    }
}
