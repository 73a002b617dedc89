/*
 * Singleton that loads native ads through a ReaperApi supplied earlier via setReaperApi. loadAd
 * rejects an empty ad ID at once. Otherwise it posts a task that asks for phone-state and storage
 * permissions, then builds a native request with a timeout of 15000 and the caller's listener.
 * Each failure before the request is sent goes through notifyLoadFailed, which logs and calls the
 * listener's onAdFailedToLoad when a listener is given. ReaperAdListener is a base listener whose
 * callbacks only log.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norrinix.loader.AdRequester;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.ReaperApi;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.loader.listener.NativeAdListener;
import com.norrinix.loader.policy.NativePolicy;
import com.dalrira.news.view.PermissionRequestActivity;

public class ReaperManager {
    private static ReaperManager instance;
    /**
     * Null until setReaperApi is called; requests made before then fail with a message instead of
     * being sent.
     */
    private ReaperApi reaperApi;

    // Thread-safe Lazy Initialization
    public static ReaperManager getInstance() {
        // Locking on every call keeps two threads from each creating their own instance.
        synchronized (ReaperManager.class) { // Synchronized for thread safety
            if (instance == null) {
                instance = new ReaperManager();
            }
        }
        return instance;
    }

    public void setReaperApi(ReaperApi reaperApi) {
        Log.d("ReaperManager","setReaperApi: "+reaperApi);
        this.reaperApi = reaperApi;
    }

    private void requestPermissions(Context context) {
        String[] permissions = new String[] {
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        // The request is delegated to PermissionRequestActivity with the context given to loadAd;
        // the ad request that follows does not check its outcome.
        PermissionRequestActivity.requestPermissions(context,permissions);
    }

    public void loadAd(final Context context, final String adId, final NativeViewBinder binder, final ReaperAdListener listener) {
        // Checked before posting, so an empty or null ID fails on the caller's thread without
        // queuing any work.
        if (TextUtils.isEmpty(adId)) {
            notifyLoadFailed(listener, "adId isEmpty");
            return;
        }
        TaskExecutor.post(new TaskExecutor.Task<Object>(false) {
            @Override
            public Object doInBackground() throws Exception {
                // Any Throwable from the permission or ad request is caught and reported as a load
                // failure, so it never escapes the task; the task's return value is always null.
                try {
                    requestPermissions(context);
                    requestNativeAd(adId,binder,listener);
                } catch (Throwable e) {
                    notifyLoadFailed(listener, "load Exception : " + e);
                }
                return null;
            }
        });
    }

    private void requestNativeAd(String adId, NativeViewBinder binder, ReaperAdListener listener) {
        // Read into a local once so a concurrent setReaperApi cannot change it between the null
        // check and its use.
        ReaperApi reaperApi = this.reaperApi;
        if (reaperApi == null) {
            notifyLoadFailed(listener, "mReaperApi is null");
            return;
        }
        AdRequester adRequester = reaperApi.getAdRequester(adId,false);
        // The caller's listener goes into the policy, so later load results from the requester
        // reach it directly; a null listener is passed through unchanged.
        NativePolicy nativePolicy = new NativePolicy.Builder().setTimeOut(15000L).setListener(listener).build();
        adRequester.setAdRequestPolicy(nativePolicy);
        adRequester.requestAd();
    }

    /**
     * Static and null-tolerant, so it works both before posting and inside the task; the message
     * is always logged even when there is no listener.
     */
    private static void notifyLoadFailed(ReaperAdListener listener, String errorMsg) {
        Log.d("ReaperManager","onLoadFail: "+errorMsg);
        if (listener != null) {
            listener.onAdFailedToLoad(errorMsg);
        }
    }

    /**
     * Each callback only logs, so callers subclass it and override the callbacks they need, such
     * as onAdLoaded or onAdFailedToLoad, to act on results.
     */
    public static class ReaperAdListener implements NativeAdListener {

        @Override
        public void onAdLoaded(View view) {
            Log.d("ReaperManager"," ondLoaded "+view);
        }

        @Override
        public void onAdFailedToLoad(String s) {
            Log.d("ReaperManager","onFailedToLoad "+s);
        }

        @Override
        public void onAdLeftApplication() {
            Log.d("ReaperManager","onLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Log.d("ReaperManager","onOpened");
        }

        @Override
        public void onAdClosed() {
            Log.d("ReaperManager","onClosed");
        }

        @Override
        public void onAdClicked() {
            Log.d("ReaperManager","onClicked");
        }

        @Override
        public void onAdImpression() {
            Log.d("ReaperManager","onImpression");
        }

        @Override
        public void onAdLoadedNative(NativeAdCallBack nativeAdCallBack) {
            Log.d("ReaperManager","onAdLoadedNative");
        }
    }
}
