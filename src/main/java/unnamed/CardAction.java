/*
 * Turns a card's click JSON into an Intent. updateFromJson collects an action, an action URI, a
 * category and string extras. buildIntent later builds an Intent aimed at the given package, with
 * the action taking precedence over the URI and extras attached only on the action path.
 * hasIntentTarget tells callers whether buildIntent can return an Intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.cardhostsdk.exception.CardFormatException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片点击事件行为
 *
 */
public class CardAction {
    private String action = null;
    private String actionUri = null;
    private String category = null;
    private Map<String, String> extras;

    protected CardAction() {
    }

    protected void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        // Unknown keys are skipped; a listed key whose value has the wrong type throws
        // JSONException to the caller.
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            switch (key) {
                case "act":
                    action = json.getString("act");
                    break;
                case "act_uri":
                    actionUri = json.getString("act_uri");
                    break;
                case "category":
                    category = json.getString("category");
                    break;
                case "act_value":
                    // Extras merge into one map across calls, so keys from an earlier update stay
                    // unless overwritten.
                    if (extras == null) {
                        extras = new HashMap<>();
                    }

                    JSONObject jsonObject = json.getJSONObject("act_value");
                    Iterator keyIterator = jsonObject.keys();
                    while (keyIterator.hasNext()) {
                        String keyStr = (String) keyIterator.next();
                        extras.put(keyStr, jsonObject.getString(keyStr));
                    }
                    break;
            }
        }
    }

    protected Intent buildIntent(String targetPackage) {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("ActInfo", "getIntent: " + action);
        }
        if (!TextUtils.isEmpty(action)) {
            // Intent action 方式
            Intent intent = new Intent();
            intent.setAction(action);
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    String value = entry.getValue();

                    // 值为 "true" 或 "false" 时按 Boolean 放入
                    if ("true".equals(value) || "false".equals(value)) {
                        intent.putExtra(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
                    } else {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
            }

            intent.setPackage(targetPackage);
            return intent;
        }

        // Reached only without an action, and this path carries no extras.
        if (!TextUtils.isEmpty(actionUri)) {
            // Intent action url方式
            Intent intent = new Intent();
            intent.setData(Uri.parse(actionUri));
            intent.setPackage(targetPackage);
            return intent;
        }

        // null when neither an action nor a URI was set.
        return null;
    }

    protected boolean hasIntentTarget() {
        return (!TextUtils.isEmpty(action) || !TextUtils.isEmpty(actionUri));
    }

}
