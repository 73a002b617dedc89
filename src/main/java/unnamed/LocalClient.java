package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Dispatches by name, through reflection, to public methods of this class that take (Bundle,
 * RequestListener).
 */
public class LocalClient {

    private Context context = null;
    private AccountStore accountStore = null;
    private AccountService accountService = null;

	public LocalClient(Context context) {
		this.context = context;

        accountStore = CompositeProvider.getInstance(context);
        accountService = AccountService.getInstance(context, null, accountStore);
	}

    /**
     * Every failure goes to the listener instead of being thrown, and the method always returns 0.
     * A missing method maps to 4011, bad arguments to 4017, access errors and exceptions thrown by
     * the target to 1, and anything else to 2.
     */
    public int invoke2(String method, Bundle input, RequestListener listener) throws Exception {
        String desc = "[method:" + method + "][input:" + input + "]";
        
        long start = System.currentTimeMillis();
        try {
            Method m = this.getClass().getMethod(method, new Class[] { Bundle.class, RequestListener.class });
            // The target receives the listener and reports success itself. This method reports
            // failures only.
            m.invoke(this, input, listener);
            String log = desc + "[millis:" + (System.currentTimeMillis() - start) + "] do invoke done";
            UacLog.info("LocalClient", log);
        } catch (NoSuchMethodException e2) {
            // The list comes from getDeclaredMethods, so it also shows non-public names that
            // getMethod cannot find.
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
     * Joins names with ';', e.g. "a;b;c". Returns "" when there are none.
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
     * A throwing listener is logged and swallowed, so it cannot escape invoke2.
     */
    private void reportError(String desc, ErrorInfo error, RequestListener listener) {
        try {
            if (listener != null) {
                listener.onFailure(error);
            }
        } catch (Throwable t) {
            String log = desc + "[error:" + error + "] callback error failed(Throwable)";
            UacLog.errorWithThrowable("LocalClient", log, t);
        }
    }
}
