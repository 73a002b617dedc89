/*
 * Wraps a companion app whose installed version gates everything else. The version is read once,
 * when the lazy singleton is built, from whichever of two package variants
 * SystemUtils.isDefaultMode selects. From version 330 up, registerScreenOff listens for screen-off
 * broadcasts and startBusinessService starts that app's service on the CardThreadPool worker.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;

import com.dalrira.cardhostsdk.broadcast.ScreenOffBroadcast;

public class PowerMasterBridge {
    private ScreenOffBroadcast screenOffReceiver;
    private int powerMasterVersion = 0;

    /**
     * The holder class is initialised on the first getInstance call, so the constructor runs only
     * once.
     */
    static class InstanceHolder {
        public static final PowerMasterBridge instance = new PowerMasterBridge();
    }

    public static synchronized PowerMasterBridge getInstance() {
        return InstanceHolder.instance;
    }

    private PowerMasterBridge() {

        if (SystemUtils.isDefaultMode(SystemUtils.getAppContext())) {
            powerMasterVersion = SystemPropertiesUtil.getAppVersionCode(SystemUtils.getAppContext(), "com.dalrira.powermasterintl");
        } else {
            powerMasterVersion = SystemPropertiesUtil.getAppVersionCode(SystemUtils.getAppContext(), "com.dalrira.powermaster");
        }
    }

    public void registerScreenOff() {
        if (powerMasterVersion < 330) {
            return;
        }

        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffBroadcast();
        }
        // Screen-off broadcasts reach only receivers registered at runtime, which is why this is
        // done in code.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        SystemUtils.getAppContext().registerReceiver(screenOffReceiver, screenFilter);
    }

    public void startBusinessService() {
        if (powerMasterVersion < 330) {
            return;
        }

        // Any exception from startService is swallowed, so callers get no sign of failure.
        CardThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent("com.dalrira.powermaster.ACTION_ACTIVATE");
                    if (SystemUtils.isDefaultMode(SystemUtils.getAppContext())) {
                        intent.setClassName("com.dalrira.powermasterintl",
                                "com.dalrira.powermaster.services.BusinessManagerService");
                    } else {
                        intent.setClassName("com.dalrira.powermaster",
                                "com.dalrira.powermaster.services.BusinessManagerService");
                    }
                    SystemUtils.getAppContext().startService(intent);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The field is kept after unregistering, so a later registerScreenOff reuses the same
     * receiver; unregistering a receiver that is not registered throws, and that is caught here.
     */
    public void unregisterScreenOff() {
        if (screenOffReceiver != null) {
            try {
                SystemUtils.getAppContext().unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {

            }
        }
    }
}
