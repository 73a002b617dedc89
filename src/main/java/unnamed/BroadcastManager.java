/*
 * Process-wide registry that registers broadcast receivers on a context obtained once at
 * construction, under integer ids, so a receiver can later be removed by id alone. At most one
 * receiver is kept per id, and the single instance is built on first access through a holder
 * class.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.SparseArray;

/**
 * Function: 支持注册和取消注册的管理类
 */

public class BroadcastManager {
    private SparseArray<BroadcastReceiver> receivers = new SparseArray<>();
    private Context context;

    private BroadcastManager() {
        this.context = SystemUtils.getAppContext();
    }

    public synchronized static BroadcastManager getInstance() {
        return BroadcastManager.BroadcastManagerHolder.INSTANCE;
    }

    public void registerReceiver(int id, BroadcastReceiver receiver, IntentFilter intentFilter, String permission) {

        // A second registration under an id already in use is ignored, even when the receiver or
        // filter differs; that receiver is then never registered.
        if (receivers.get(id) == null) {
            context.registerReceiver(receiver, intentFilter, permission, null);
            receivers.append(id, receiver);
        }
    }

    public void unregisterReceiver(int id) {
        // An unknown id yields null, which skips the unregister call; the delete and the log still
        // run.
        BroadcastReceiver r = receivers.get(id);
        unregisterReceiverSafely(id, context, r);
        receivers.delete(id);
        Logger3.debug("BroadcastManager", "unregisterReceiver id = " + id);
    }

    private void unregisterReceiverSafely(int id, Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            // An exception, for example for a receiver the context no longer holds, is printed and
            // swallowed, so the id is still removed afterwards.
            try {
                context.unregisterReceiver(receiver);
                Logger3.debug("BroadcastManager", "取消注册成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    static class BroadcastManagerHolder {
        public static final BroadcastManager INSTANCE = new BroadcastManager();

        BroadcastManagerHolder() {
        }
    }
}
