package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrira.cardhostsdk.umbrella.sos.SelfHelpWayService;
import com.dalrira.cardmanager.sos.ISOSBinder;
import com.dalrira.cardmanager.sos.ISOSCallback;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Binds to the SOS service in another package and forwards its callbacks to a RescueCallback. The
 * no-argument constructor only supports direct rescue; the two-argument one leaves apsManager
 * null, so startRescueFor returns false there.
 */
public class SosRescueTeam {
    private boolean bound = false;
    private Activity activity;
    private ISOSBinder binder;
    private SosServiceConnection connection;
    private String packageName = "com.dalrira.cardmanager";
    private RescueCallback listener;
    /**
     * Static, so only one bind attempt runs at a time across all instances. A caller that finds it
     * held skips binding instead of waiting.
     */
    private final static ReentrantLock connectLock = new ReentrantLock();
    private ApsPermissionManager apsManager;

    public SosRescueTeam() {
        apsManager = new ApsPermissionManager();
    }

    /**
     * Incoming calls run on a binder thread. The listener is read without locking, and a null
     * listener just drops the result.
     */
    private ISOSCallback.Stub callback = new ISOSCallback.Stub() {
        @Override
        public void onResult(boolean b, String s) throws RemoteException {
            Logger3.debug("RescueTeam", "SOS result:" + b);
            if (listener != null) {
                listener.onResult(b, s);
            }
        }

        @Override
        public void onReport(Map report) throws RemoteException {
            Logger3.debug("RescueTeam", "SOS report");
            if (listener != null) {
                listener.onReport(report);
            }
        }
    };

    public SosRescueTeam(Activity a, RescueCallback listener) {
        this.activity = a;
        connection = new SosServiceConnection();
        this.listener = listener;
    }

    public boolean startRescue() {
        return startRescueFor(packageName);
    }

    public boolean startRescueFor(String pkg) {
        if(apsManager == null){
            Logger3.debug("RescueTeam","Direct rescue can't be start.");
            return false;
        }
        // Tries the direct property write first and falls back to the content provider only when
        // that fails. Both paths record into the same results map.
        boolean result = apsManager.applySelfHelp(pkg,true);
        if(!result){
            result = apsManager.updatePermission(HostUtils.getAppContext(),pkg,true);
        }
        return result;
    }

    public Map<String, String> getResults() {
        if (apsManager == null) {
            Logger3.debug("RescueTeam", "Direct rescue can't be start.");
            return null;
        }
        return apsManager.getResults();
    }

    private Intent createIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.cardmanager", SelfHelpWayService.class.getName()));
        intent.setAction("com.dalrira.cardmanager.action.SOS");
        return intent;
    }

    private void reconnect() {
        Logger3.debug("RescueTeam", "reconnect");
        // bound alone is not enough, because it stays true after a disconnect while binder is
        // cleared. That case rebinds.
        if (bound && binder != null) {
            return;
        } else {
            bindSosService();
        }

    }

    private void bindSosService() {
        if (!connectLock.tryLock()) {
            return;
        }
        try {
            if (null != activity) {
                bound = activity.bindService(createIntent(), connection, Context.BIND_AUTO_CREATE);
                Logger3.debug("RescueTeam", "binder result:" + bound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            connectLock.unlock();
        }
    }

    public void sendSosRequest() {
        // bindService is asynchronous, so the first call usually finds binder still null and sends
        // nothing. A later call uses the connected binder.
        reconnect();
        // Local copy, so a disconnect clearing the field cannot null it between the check and the
        // call.
        ISOSBinder sosBinder = binder;
        if (sosBinder == null) {
            Logger3.debug("RescueTeam", "binder still null");
            return;
        }
        try {
            sosBinder.sos(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unbind() {
        if (activity == null) return;
        if (binder == null) return;
        try {
            activity.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SosServiceConnection implements ServiceConnection {
        private SosServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName cn, IBinder service) {
            Logger3.debug("RescueTeam", "onServiceConnected:" + cn.getClassName());
            binder = ISOSBinder.Stub.asInterface(service);
            if (binder == null) {
                Logger3.debug("RescueTeam", "onServiceConnected:bind is null");
            } else {
                try {
                    binder.register(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            Logger3.debug("RescueTeam", "onServiceDisconnected:" + cn.getClassName());
            binder = null;
        }
    }

}
