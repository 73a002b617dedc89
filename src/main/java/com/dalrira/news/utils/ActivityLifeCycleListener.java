/*
 * Hooks callbacks onto an activity's lifecycle by adding a headless fragment tagged
 * "ActivityLifeCycleListener" and relaying that fragment's lifecycle events. attachToActivity
 * takes the androidx path for a FragmentActivity and the platform-fragment path for any other
 * Activity, reuses an existing tagged fragment so one fragment per activity collects every
 * listener, and sets a boolean extra on the activity's intent. detachFromActivity acts only when
 * that extra is true; it removes the fragment and clears the extra. Both methods return quietly
 * for a null context, a finishing or destroyed activity, or a destroyed fragment manager, and they
 * catch and log any exception.
 */
package com.dalrira.news.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;


public class ActivityLifeCycleListener {
    /**
     * An activity counts as alive when it is not finishing and, on API 17 and later where
     * isDestroyed exists, not destroyed; on older versions only the finishing check applies.
     */
    private static boolean isActivityAlive(FragmentActivity activity) {
        if (activity.isFinishing()) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Platform twin of the check above; the overload is picked by the static type at the call
     * site.
     */
    private static boolean isActivityAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * attachToActivity calls onAttached directly, while the fragments forward the remaining
     * methods from their own lifecycle.
     */
    public interface LifeCycleCallback {
        void onAttached();

        void onCreated();

        void onStarted();

        void onResumed();

        void onPaused();

        void onStopped();

        void onDestroyed();

        void onDetached();
    }

    /**
     * Each factory returns a new fragment that already holds the one callback passed in.
     */
    public static class FragmentWrapper {

        public static android.app.Fragment createEmptyFragment(LifeCycleCallback callback) {
            return new EmptyFragment().addListener(callback);
        }

        public static Fragment createSupportFragment(LifeCycleCallback callback) {
            return new SupportLifeCycleFragment().addListener(callback);
        }

        public static class EmptyFragment extends android.app.Fragment {
            /**
             * Listeners are notified in the order they were added, and nothing removes duplicates,
             * so a callback added twice is called twice per event.
             */
            List<LifeCycleCallback> listeners = new ArrayList<>();

            public EmptyFragment addListener(LifeCycleCallback listener) {
                listeners.add(listener);
                return this;
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                for (LifeCycleCallback listener : listeners) {
                    listener.onCreated();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                for (LifeCycleCallback listener : listeners) {
                    listener.onStarted();
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                for (LifeCycleCallback listener : listeners) {
                    listener.onResumed();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                for (LifeCycleCallback listener : listeners) {
                    listener.onPaused();
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                for (LifeCycleCallback listener : listeners) {
                    listener.onStopped();
                }
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                for (LifeCycleCallback listener : listeners) {
                    listener.onDestroyed();
                }
            }

            @Override
            public void onDetach() {
                super.onDetach();
                for (LifeCycleCallback listener : listeners) {
                    listener.onDetached();
                }
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                // Deliberately does not call super, so no state is saved
            }
        }

        /**
         * Mirrors EmptyFragment for androidx activities but keeps the default onSaveInstanceState.
         */
        public static class SupportLifeCycleFragment extends Fragment {
            List<LifeCycleCallback> listeners = new ArrayList<>();

            public SupportLifeCycleFragment addListener(LifeCycleCallback listener) {
                listeners.add(listener);
                return this;
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                for (LifeCycleCallback listener : listeners) {
                    listener.onCreated();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                for (LifeCycleCallback listener : listeners) {
                    listener.onStarted();
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                for (LifeCycleCallback listener : listeners) {
                    listener.onResumed();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                for (LifeCycleCallback listener : listeners) {
                    listener.onPaused();
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                for (LifeCycleCallback listener : listeners) {
                    listener.onStopped();
                }
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                for (LifeCycleCallback listener : listeners) {
                    listener.onDestroyed();
                }
            }

            @Override
            public void onDetach() {
                super.onDetach();
                for (LifeCycleCallback listener : listeners) {
                    listener.onDetached();
                }
            }
        }
    }

    /**
     * Context types other than the two activity kinds, such as an application context, are ignored
     * without any callback.
     */
    public static void attachToActivity(Context context, LifeCycleCallback listener) {
        if (context == null) {
            return;
        }

        try {
            // This check must come before the Activity check because every FragmentActivity is
            // also an Activity and would otherwise take the platform branch.
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                if (!isActivityAlive(activity)) {
                    return;
                }

                androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.isDestroyed()) {
                    return;
                }
                // If a fragment with this tag exists but is of another class, the cast below
                // throws and the catch only logs it, so onAttached is not called.
                Fragment fragment = fm.findFragmentByTag("ActivityLifeCycleListener");
                if (fragment == null) {
                    // The synchronous commit adds the fragment before onAttached runs, and
                    // allowing state loss lets the add succeed even after the activity has saved
                    // its state.
                    fm.beginTransaction().add(FragmentWrapper.createSupportFragment(listener), "ActivityLifeCycleListener").commitNowAllowingStateLoss();
                } else {
                    ((FragmentWrapper.SupportLifeCycleFragment)fragment).addListener(listener);
                }
                // This intent extra is the only marker detachFromActivity checks.
                activity.getIntent().putExtra("ActivityLifeCycleListener", true);
                // Reached only after the fragment has been added or found; early returns and
                // exceptions skip onAttached.
                listener.onAttached();
                Log.d("TAG", "attachToActivity success");
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!isActivityAlive(activity)) {
                    return;
                }

                FragmentManager fm = activity.getFragmentManager();
                // FragmentManager.isDestroyed exists only from API 17, so older versions skip this
                // guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fm.isDestroyed()) {
                    return;
                }
                android.app.Fragment fragment = fm.findFragmentByTag("ActivityLifeCycleListener");
                if (fragment == null) {
                    // The platform API lacks commitNow, so the code commits and then forces the
                    // pending transactions to run, which also makes the fragment exist before
                    // onAttached.
                    fm.beginTransaction().add(FragmentWrapper.createEmptyFragment(listener), "ActivityLifeCycleListener").commitAllowingStateLoss();
                    fm.executePendingTransactions();
                } else {
                    ((FragmentWrapper.EmptyFragment)fragment).addListener(listener);
                }
                activity.getIntent().putExtra("ActivityLifeCycleListener", true);
                listener.onAttached();
                Log.d("TAG", "attachToActivity success");
            }
        } catch (Exception e) {
            Log.e("TAG", "attachToActivity error; " + e);
        }
    }

    /**
     * Removes every listener at once by dropping the shared fragment; there is no way to remove a
     * single callback.
     */
    public static void detachFromActivity(Context context) {
        if (context == null) {
            return;
        }

        try {
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                if (!isActivityAlive(activity)) {
                    return;
                }
                // Without the flag nothing happens, so a second detach without a new attach is a
                // no-op.
                if (activity.getIntent().getBooleanExtra("ActivityLifeCycleListener", false)) {
                    androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
                    if (fm.isDestroyed()) {
                        return;
                    }
                    Fragment fragment = fm.findFragmentByTag("ActivityLifeCycleListener");
                    if (fragment != null) {
                        // This commit is asynchronous, so listeners receive the fragment's
                        // teardown callbacks later, when the transaction runs.
                        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    // Cleared even when no tagged fragment was found.
                    activity.getIntent().putExtra("ActivityLifeCycleListener", false);
                    Log.d("TAG", "detachFromActivity success");
                }
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!isActivityAlive(activity)) {
                    return;
                }
                if (activity.getIntent().getBooleanExtra("ActivityLifeCycleListener", false)) {
                    FragmentManager fm = activity.getFragmentManager();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fm.isDestroyed()) {
                        return;
                    }
                    android.app.Fragment fragment = fm.findFragmentByTag("ActivityLifeCycleListener");
                    if (fragment != null) {
                        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    activity.getIntent().putExtra("ActivityLifeCycleListener", false);
                    Log.d("TAG", "detachFromActivity success");
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "detachFromActivity error; " + e);
        }
    }
}
