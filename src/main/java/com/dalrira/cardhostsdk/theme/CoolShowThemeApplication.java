/*
 * When the class loads, it looks up a system binder named "uitechnoService" through
 * android.os.ServiceManager.getService, called by reflection, and records whether a binder came
 * back. isServiceAvailable only reports that flag, which the static block sets once.
 */
package com.dalrira.cardhostsdk.theme;

import android.app.Application;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CoolShowThemeApplication extends Application {
    private static boolean serviceAvailable = true;
    private static IBinder serviceBinder;
    
    static {
        try {
            Method getServiceMethod = CoolShowThemeApplication.class.getClassLoader()
                    .loadClass("android.os.ServiceManager").getMethod("getService", String.class);
            serviceBinder = (IBinder) getServiceMethod.invoke(null, "uitechnoService");
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException e) {
            e.printStackTrace();
        }
        // A reflection failure also leaves the binder null, so an error during lookup and a
        // missing service both end as false.
        if (serviceBinder == null) {
            serviceAvailable = false;
        }
        Log.d(CoolShowThemeApplication.class.getSimpleName(),
                "mUitechnoService = " + serviceBinder);
    }
    
    public static boolean isServiceAvailable() {
        return serviceAvailable;
    }
}
