package com.dalrira.cardhostsdk.umbrella.sos;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrira.cardmanager.sos.ISOSBinder;
import com.dalrira.cardmanager.sos.ISOSCallback;

import unnamed.Logger3;
import unnamed.SosRescueTeam;

/**
 * The SOS service that SosRescueTeam binds: sos(package) runs the direct rescue for that package
 * and reports its result and details to the registered callback; kos(package) takes it back.
 */
public class SelfHelpWayService extends Service {
    private ISOSCallback callback;

    private final ISOSBinder.Stub binder = new ISOSBinder.Stub() {
        @Override
        public void register(ISOSCallback cb) {
            callback = cb;
        }

        @Override
        public void sos(String s) throws RemoteException {
            SosRescueTeam team = new SosRescueTeam();
            boolean result = team.startRescueFor(s);
            ISOSCallback cb = callback;
            if (cb != null) {
                cb.onResult(result, s);
                cb.onReport(team.getResults());
            }
        }

        @Override
        public void kos(String s) {
            Logger3.debug("SOS", "kos " + s);
            new unnamed.ApsPermissionManager().applySelfHelp(s, false);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
