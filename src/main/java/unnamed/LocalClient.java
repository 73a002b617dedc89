/*
 * Runs account operations on this device by method name. invoke looks up a public method of this
 * class that takes (Bundle, RequestListener) and calls it through reflection. Each kind of lookup
 * or call failure becomes an ErrorInfo sent to the listener. logout is one such method; it works
 * against the CompositeProvider store for the input's appId. Listener callbacks run on the calling
 * thread, and any exception they throw is logged rather than propagated.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocalClient {

    private Context context = null;
    /**
     * The per-context store that logout uses to read and remove the user for an appId.
     */
    private AccountStore accountStore = null;
    private LocalBasicWsApi accountService = null;

	public LocalClient(Context context) {
		this.context = context;

        accountStore = CompositeProvider.getInstance(context);
        accountService = new LocalBasicWsApi(context, null);
	}

    /**
     * Always returns 0, and the outcome reaches the caller only through the listener. A name that
     * is not found gives 4011, IllegalAccessException or an exception thrown inside the target
     * gives 1, and wrong argument types give 4017. Any other Exception or Throwable gives 2.
     */
    public int invoke(String method, Bundle input, RequestListener listener) throws Exception {
        String desc = "[method:" + method + "][input:" + input + "]";
        
        // Taken before the lookup, so the logged millis cover both the reflection lookup and the
        // whole target call.
        long start = System.currentTimeMillis();
        try {
            // getMethod finds public methods only, inherited ones included, so private helpers
            // such as listMethods cannot be reached by name.
            Method m = this.getClass().getMethod(method, new Class[] { Bundle.class, RequestListener.class });
            m.invoke(this, input, listener);
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "] do invoke done";
            UacLog.info("LocalClient", log);
        } catch (NoSuchMethodException e2) {
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "][methods:" + listMethods() + "] invoke failed(NoSuchMethodException)";
            UacLog.errorWithThrowable("LocalClient", log, e2);
            reportError(desc, new ErrorInfo(4011), listener);
        } catch (IllegalAccessException e2) {
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "] invoke failed(IllegalAccessException)";
            UacLog.errorWithThrowable("LocalClient", log, e2);
            reportError(desc, new ErrorInfo(1), listener);
        } catch (IllegalArgumentException e2) {
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "] invoke failed(IllegalArgumentException)";
            UacLog.errorWithThrowable("LocalClient", log, e2);
            reportError(desc, new ErrorInfo(4017), listener);
        } catch (InvocationTargetException e2) {
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "] invoke failed(InvocationTargetException)";
            UacLog.errorWithThrowable("LocalClient", log, e2);
            reportError(desc, new ErrorInfo(1), listener);
        } catch (Exception e2) {
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "] invoke failed(Exception)";
            UacLog.errorWithThrowable("LocalClient", log, e2);
            reportError(desc, new ErrorInfo(2), listener);
        } catch (Throwable e2) {
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "] invoke failed(Throwable)";
            UacLog.errorWithThrowable("LocalClient", log, e2);
            reportError(desc, new ErrorInfo(2), listener);
        }
        return 0;
    }

    /**
     * Logs the account out on this device: the user stored for the input's appId is forgotten when
     * it is the one that logout_uid names, or when no uid is named. With no stored user there is
     * nothing to log out and the call succeeds; another user's uid gives 4017. The result holds
     * the uid.
     */
    public void logout(Bundle input, RequestListener listener) {
        String appId = BundleIntentUtils.getBundleString(input, "appId");
        String uid = BundleIntentUtils.getBundleString(input, "logout_uid");
        TktEntity user = accountStore.getUser(appId);
        // The uid check comes before removal, so a refused logout leaves the stored user in place.
        // An empty logout_uid matches whatever user is stored.
        if (user != null && !StringUtils4.isEmpty(uid) && !StringUtils4.isEqual(uid, user.getUid())) {
            reportError("[method:logout][appId:" + appId + "]", new ErrorInfo(4017), listener);
            return;
        }
        // removeUser returning false is reported as 5003, and no success is sent.
        if (user != null && !accountStore.removeUser(appId)) {
            reportError("[method:logout][appId:" + appId + "]", new ErrorInfo(5003), listener);
            return;
        }
        Bundle output = new Bundle();
        // With no stored user, the output echoes the requested uid, which may be null or empty.
        BundleIntentUtils.putBundleString(output, "uid", user != null ? user.getUid() : uid);
        try {
            if (listener != null) {
                listener.onSuccess(output);
            }
        } catch (Throwable t) {
            UacLog.errorWithThrowable("LocalClient", "[method:logout][appId:" + appId + "] callback success failed(Throwable)", t);
        }
    }

    /**
     * Joins the declared method names with ';' for the NoSuchMethodException log, for example
     * "a;b;c". Declared methods include private ones, and the order is whatever reflection
     * returns.
     */
    private String listMethods() {
        boolean first = true;
        StringBuffer s2 = new StringBuffer(128);
        Method methods[] = getClass().getDeclaredMethods();
        for (int j1 = 0; j1 < methods.length; j1++) {
            if (first) {
                first = false;
            } else {
                s2.append(";");
            }
            s2.append(methods[j1].getName());
        }
        return s2.toString();
    }

    /**
     * A throwing listener is logged and swallowed, so it cannot escape invoke.
     */
    private void reportError(String desc, ErrorInfo error, RequestListener listener) {
        try {
            if (listener != null) {
                // Runs on the thread that called invoke, before invoke returns.
                listener.onFailure(error);
            }
        } catch (Throwable t) {
            String log = desc + "[error:" + error + "] callback error failed(Throwable)";
            UacLog.errorWithThrowable("LocalClient", log, t);
        }
    }
}
