package unnamed;

import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands Java objects to a web page. Each object is added to the WebView as a JavaScript
 * interface, and is also reachable through prompt(): JsScripts.SCRIPT_PRIMARY gives the page
 * jsBridgeCall(object, method, args), which prompts PREFIX + {"obj","method","args"}; the answer
 * is the method's result as a string. Only methods marked @JavascriptInterface are called.
 */
public class JsBridge {
    public static final String PREFIX = "jsbridge:";
    private static final JsBridge INSTANCE = new JsBridge();

    private final Map<String, Object> objects = new HashMap<>();

    public static JsBridge getInstance() {
        return INSTANCE;
    }

    public synchronized void addJsInterface(WebView webView, Object object, String name) {
        objects.put(name, object);
        webView.addJavascriptInterface(object, name);
    }

    public boolean handleJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith(PREFIX)) {
            return false;
        }
        String answer = "";
        try {
            JSONObject call = new JSONObject(message.substring(PREFIX.length()));
            Object target;
            synchronized (this) {
                target = objects.get(call.getString("obj"));
            }
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
                if (method.getName().equals(call.getString("method")) && method.getParameterTypes().length == count
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        values[i] = args.get(i);
                    }
                    answer = String.valueOf(method.invoke(target, values));
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.error("JsBridge", "prompt call failed: " + message, e);
        }
        result.confirm(answer);
        return true;
    }

    public synchronized void release() {
        objects.clear();
    }
}
