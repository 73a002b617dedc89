/*
 * Stands in as an Activity built around an arbitrary Context so that code expecting an Activity
 * can run inside another host. Activity starts and most system services go to a weakly held target
 * context, so nothing is done once that context has been collected or was never set. When a host
 * window token is available, window manager requests get a WindowManagerImpl built by reflection,
 * with that token as its default, so windows added through it attach to the host's window. The
 * constructor it uses depends on the API level, and reflection failure falls back to the ordinary
 * lookup.
 */
package com.dalrira.cardhostsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import unnamed.HostUtils;

public class CounterfeitActivity extends Activity {

    /**
     * Weak so this wrapper does not keep the target context alive; start and service calls become
     * no-ops or fall back once it is cleared.
     */
    public WeakReference<Context> contextRef;

    public CounterfeitActivity(Context context) {
        // Created directly rather than launched by the system, so the base context must be
        // attached by hand for resources and super calls to work.
        this.attachBaseContext(context);
    }

    /**
     * Guarded by the same instance lock as setContext so readers always see a fully published
     * reference.
     */
    public synchronized Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        } else {
            return null;
        }
    }

    public synchronized void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }


    @Override
    public void startActivities(Intent[] intents) {
        Log.d("CounterfeitActivity", "startActivities1: " + Arrays.toString(intents));
        // With no target context the start request is silently dropped.
        Context context = this.getContext();
        if (context != null) {
            context.startActivities(intents);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        Log.d("CounterfeitActivity", "startActivities2: " + Arrays.toString(intents));
        Context context = this.getContext();
        if (context != null) {
            context.startActivities(intents, bundle);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Log.d("CounterfeitActivity", "startActivity1: " + intent);
        Context context = this.getContext();
        if (context != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle bundle) {
        Log.d("CounterfeitActivity", "startActivity2: " + intent);
        Context context = this.getContext();
        if (context != null) {
            context.startActivity(intent, bundle);
        }
    }

    @Override
    public Object getSystemService(String str) {
        Log.d("CounterfeitActivity", "getSystemService: " + str);
        Context context = this.getContext();
        // The layout inflater and the case of no target context go to the Activity's own lookup
        // over the attached base context; every other service is resolved by the target context.
        if (!Context.LAYOUT_INFLATER_SERVICE.equals(str) && context != null) {
            // 有宿主token时返回绑定该token的WindowManager
            if (str.equals(WINDOW_SERVICE) && HostUtils.getHostBinder() != null) {
                // From Android N the WindowManagerImpl constructor takes a Context; on older
                // versions it takes a Display, so each branch looks up a different constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Class<?> windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
                        Constructor<?> windowConstructor = windowManagerImplClass.getConstructor(Context.class);
                        windowConstructor.setAccessible(true);
                        WindowManagerImpl windowImpl = (WindowManagerImpl) windowConstructor.newInstance(this);
                        // The default token makes views added without their own token join the
                        // host's window.
                        windowImpl.setDefaultToken(HostUtils.getHostBinder());
                        return windowImpl;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Class<?> windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
                        Constructor<?> windowConstructor = windowManagerImplClass.getConstructor(Display.class);
                        windowConstructor.setAccessible(true);
                        // This call re-enters this method, which routes the display service to the
                        // target context, known non-null on this path.
                        DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                        // Display id 0 is Display.DEFAULT_DISPLAY, the built-in screen.
                        Display display = dm.getDisplay(0);
                        WindowManagerImpl windowImpl = (WindowManagerImpl) windowConstructor.newInstance(display);
                        windowImpl.setDefaultToken(HostUtils.getHostBinder());
                        return windowImpl;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached for non-window services, when there is no host token, or after a reflection
            // failure, which is only printed.
            return context.getSystemService(str);
        } else {
            return super.getSystemService(str);
        }
    }

    @Override
    public WindowManager getWindowManager() {
        // Builds the token-bound manager whether or not a host token exists, and uses the
        // Activity's own manager only if reflection throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class<?> windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
                Constructor<?> windowConstructor = windowManagerImplClass.getConstructor(Context.class);
                windowConstructor.setAccessible(true);
                WindowManagerImpl windowImpl = (WindowManagerImpl) windowConstructor.newInstance(this);
                windowImpl.setDefaultToken(HostUtils.getHostBinder());
                return windowImpl;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class<?> windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
                Constructor<?> windowConstructor = windowManagerImplClass.getConstructor(Display.class);
                windowConstructor.setAccessible(true);
                // Goes through the overridden getSystemService, so the display manager comes from
                // the target context when one is set and from the base context otherwise.
                DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                Display display = dm.getDisplay(0);
                WindowManagerImpl windowImpl = (WindowManagerImpl) windowConstructor.newInstance(display);
                windowImpl.setDefaultToken(HostUtils.getHostBinder());
                return windowImpl;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getWindowManager();
    }
}
