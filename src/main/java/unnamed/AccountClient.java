/*
 * Keeps one client per appId and runs logout requests on a background task through a shared
 * TktResolver. getInstance checks the manifest before it creates a client for a new appId, then
 * caches the client. The constructor starts file logging and app-id setup in the background.
 * logout adds the appId to the input bundle, hands it to the resolver with a ResultFutureHandler,
 * and returns that handler without waiting for the task.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AccountClient {

    /**
     * Keyed by appId and guarded by the class lock that getInstance holds. A failed manifest check
     * stores nothing, so the check runs again on the next call for that appId.
     */
    private static Map<String, AccountClient> instances = new HashMap<String, AccountClient>();

    // activities that must be declared in the manifest when they are on the classpath
    private static String[] activityClasses = {
        "com.dalrira.uac.android.api.view.AssistActivity",
        "com.dalrira.uac.android.api.view.FindpwdActivity",
        "com.dalrira.uac.android.api.view.LoginActivity",
        "com.dalrira.uac.android.api.view.OAuth2Activity",
        "com.dalrira.uac.android.api.view.ReCheckActivity"
    };

    // permissions expected in the manifest when a newer sso app is installed
    private static String[] permissions = {
            "uac.permission.WRITE_RTKT",
            "uac.permission.WRITE_USERINFO",
            "uac.permission.READ_RTKT",
            "uac.permission.READ_USERINFO",
    };

	/**
	 * The application context chosen by getInstance, not the caller's context.
	 */
	private Context context = null;
	private String appId = null;
	/**
	 * The resolver for this context, looked up once at construction and used by every logout.
	 */
	private TktResolver delegate = null;

	private AccountClient(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		final String TAG = "QikuAccount2";
        String log = "[pid:" + Process.myPid() + "][tid:" + Process.myTid() + "][appId:" + appId + "] init ...";
        UacLog.info(TAG, log);

        // Set on the calling thread, ahead of the background initialization and the resolver
        // lookup below.
        ContextUtils2.setContext(context);
        // FileLogger.init and AppConfig.setAppId run later on a TaskExecutor2 thread, so they may
        // not have finished when the constructor returns.
        TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				FileLogger.init();
				AppConfig.setAppId(appId);
			}
		});
		delegate = TktResolver.getInstance(context);
	}

	/**
	 * Because the method is synchronized, two threads asking for the same new appId cannot both
	 * construct a client. A known appId returns the cached client even when a different context is
	 * passed, and a failed check returns null.
	 */
	public synchronized static AccountClient getInstance(Context context, String appId) {
		if (!instances.containsKey(appId)) {
			if(!checkManifestConfig(context)) {
				return null;
			}
			// The manifest check used the caller's context; only the application context is kept
			// from here on.
			context = context.getApplicationContext();
			AccountClient instance = new AccountClient(context, appId);
			instances.put(appId, instance);
		}
		return instances.get(appId);
	}

	// checks that the required activities are declared in the manifest
    private static boolean checkManifestConfig(Context context) {
        // An activity is required only when its class is on the classpath, so a missing view class
        // needs no declaration. The first activity that is present but undeclared makes the check
        // return false.
        for(String activity : activityClasses) {
            if (ReflectUtil.isClassPresent(activity)) {
                if(!ManifestUtil.isActivityDeclared(context, activity)) {
                    return false;
                }
            }
        }

        String ssoPkgName = "com.dalrira.android.cloudsync";
        // Permissions are checked only when that package is installed with a version code above
        // 301007. A missing permission is only logged, and the result stays true.
        if(SystemPropertiesUtil.isAppInstalled(context, ssoPkgName)) {
            if(SystemPropertiesUtil.getAppVersionCode(context, ssoPkgName) > 301007) {
                for(String permission : permissions) {
                    if(!ManifestUtil.isPermissionDeclared(context, permission)) {
                        Log.e("QikuAccount2", "checkManifestConfig: not applied " + permission);
                    }
                }
            }
        }

        return true;
    }

    /**
     * The resolver reports to resultHandler from the background task. Any Throwable from withAppId
     * or delegate.logout is logged and becomes onFailure with ErrorInfo(2).
     */
    public TypedResult<Bundle> logout(final Context context, final Bundle bundle, Handler handler, final RequestListener listener) {
        final String desc = "[WX_5.0.0][logout][appId:" + appId + "][input:" + bundle + "]";

        final ResultFutureHandler resultHandler = new ResultFutureHandler(desc, handler, listener);

        final String TAG = "QikuAccount2";
        UacLog.debug(TAG, desc + " logout ...");

        TaskExecutor2.execute(new TaskExecutor2.NamedTask(desc) {
            @Override
            public void runTask() {
                try {
                    // When the caller passes a bundle, the appId is written into that bundle
                    // itself, not into a copy.
                    Bundle input = withAppId(bundle, "appId", appId);
                    delegate.logout(context, input, resultHandler);
                } catch (Throwable t) {
                    UacLog.errorWithThrowable(TAG, desc + " logout failed(Throwable)", t);
                    resultHandler.onFailure(new ErrorInfo(2));
                }
            }
        });

        return resultHandler;
    }

    /**
     * A null bundle is replaced by a fresh one, so the resolver always receives a non-null bundle
     * that carries the appId.
     */
    private Bundle withAppId(Bundle bundle, String key, String appId) {
        Bundle newBundle;
        if (bundle == null) {
            newBundle = new Bundle();
        } else {
            newBundle = bundle;
        }
        BundleIntentUtils.putBundleString(newBundle, key, appId);
        return newBundle;
    }
}
