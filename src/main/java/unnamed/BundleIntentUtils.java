/*
 * Static helpers that read, write and copy values in Android Bundle and Intent objects without
 * failing on a null container or on a key rejected by StringUtils4.isEmpty. Getters fall back to
 * null or to the caller's default instead of throwing. Setters return the container they were
 * given, so calls can be chained. The copy methods look at the runtime type of one value and put
 * it again with the matching typed put call. jsonToBundle parses a JSON object and stores each
 * top-level value as a string through putBundleString, so it skips the same empty keys and values.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleIntentUtils {

    /**
     * json to bundle
     */
    public static Bundle jsonToBundle(String json) throws JSONException {
        Bundle bundle = new Bundle();

        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonArray = jsonObject.names();

        // JSONObject.names() returns null for an object with no keys, so the null check in the
        // loop condition turns "{}" into an empty Bundle instead of throwing.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            String key = jsonArray.getString(i);
            // Every value is stored as its string form. For example, {"a":1,"b":{"c":true}} gives
            // a="1" and b="{\"c\":true}". A value whose string is empty, such as "", is dropped by
            // putBundleString.
            String value = jsonObject.get(key).toString();
            putBundleString(bundle, key, value);
        }

        return bundle;
    }

    /**
     * 从Bundle中获取String类型的值
     */
    public static String getBundleString(Bundle bundle, String key){
        if(bundle == null || StringUtils4.isEmpty(key)){
            return null;
        }
        return bundle.getString(key);
    }

    /**
     * 从Bundle中获取String类型的值, 如果不存在该key, 则返回 default 值
     */
    public static String getBundleStringOrDefault(Bundle bundle, String key, String defaultValue){
        // Because of the containsKey check, a key that is present but holds null or a non-String
        // value returns null from getString, not defaultValue.
        if(bundle == null || StringUtils4.isEmpty(key) || !bundle.containsKey(key)){
            return defaultValue;
        }
        return bundle.getString(key);
    }

    /**
     * 获取boolean值
     */
    public static boolean getBundleBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle != null && !StringUtils4.isEmpty(key) && bundle.containsKey(key)) {
            // If the key holds a non-boolean value, getBoolean(key) gives false here.
            // getBundleBooleanOrDefault gives defaultValue in that case, which is the only place
            // the two methods differ.
            return bundle.getBoolean(key);
        }
        return defaultValue;
    }

    /**
     * 获取boolean值
     */
    public static boolean getBundleBooleanOrDefault(Bundle bundle, String key, boolean defaultValue) {
        if(bundle == null || StringUtils4.isEmpty(key)){
            return defaultValue;
        }
        // The two-argument getBoolean already covers a missing key, so no containsKey check is
        // needed here.
        return bundle.getBoolean(key, defaultValue);
    }

    /**
     * 设置String
     */
    public static Bundle putBundleString(Bundle bundle, String key, String value){
        // An empty value is not written, so any entry already stored under the key stays as it was
        // instead of being replaced.
        if(bundle == null || StringUtils4.isEmpty(key) || StringUtils4.isEmpty(value)){
            return bundle;
        }
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * 设置int
     */
    public static Bundle putBundleInt(Bundle bundle, String name, int value) {
        if (bundle == null || StringUtils4.isEmpty(name)) {
            return bundle;
        }
        bundle.putInt(name, value);
        return bundle;
    }

    /**
     * 设置long
     */
    public static Bundle putBundleLong(Bundle bundle, String name, long value) {
        if (bundle == null || StringUtils4.isEmpty(name)) {
            return bundle;
        }
        bundle.putLong(name, value);
        return bundle;
    }

    /**
     * 复制Bundle To Bundle
     */
    public static Bundle copyBundleValue(Bundle targetBundle, Bundle srcBundle, String key){
        if(targetBundle == null || srcBundle == null || StringUtils4.isEmpty(key) || !srcBundle.containsKey(key)){
            return targetBundle;
        }
        // Only boxed primitives and String are copied. A null value, an array, a Parcelable or a
        // nested Bundle matches no branch and is skipped silently, leaving the target unchanged.
        Object obj = srcBundle.get(key);
        if (obj instanceof Boolean) {
            targetBundle.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Byte) {
            targetBundle.putByte(key, (Byte) obj);
        } else if (obj instanceof Character) {
            targetBundle.putChar(key, (Character) obj);
        } else if (obj instanceof Short) {
            targetBundle.putShort(key, (Short) obj);
        } else if (obj instanceof Integer) {
            targetBundle.putInt(key, (Integer) obj);
        } else if (obj instanceof Long) {
            targetBundle.putLong(key, (Long) obj);
        } else if (obj instanceof Float) {
            targetBundle.putFloat(key, (Float) obj);
        } else if (obj instanceof Double) {
            targetBundle.putDouble(key, (Double) obj);
        } else if (obj instanceof String) {
            targetBundle.putString(key, (String) obj);
        }

        return targetBundle;
    }

    /**
     * 获取String
     */
    public static String getIntentString(Intent intent, String key){
        String resultValue = null;
        try {
            // Any Throwable raised while reading the extra is swallowed, and the result stays
            // null.
            if(intent != null && !StringUtils4.isEmpty(key)){
                resultValue = intent.getStringExtra(key);
            }
        } catch (Throwable e) {
        }
        return resultValue;
    }

    /**
     * 获取String
     */
    public static String getIntentStringOrDefault(Intent intent, String key, String defaultValue){
        String resultValue = defaultValue;
        try {
            // hasExtra makes a missing key give defaultValue. A key that is present but holds a
            // non-String value still gives null from getStringExtra.
            if(intent != null && !StringUtils4.isEmpty(key) && intent.hasExtra(key)){
                resultValue = intent.getStringExtra(key);
            }
        } catch (Throwable e) {
        }
        return resultValue;
    }

    /**
     * 获取boolean值
     */
    public static boolean getIntentBoolean(Intent intent, String key, boolean defaultValue){
        try {
            if(intent != null && !StringUtils4.isEmpty(key) && intent.hasExtra(key)){
                return intent.getBooleanExtra(key, defaultValue);
            }
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    /**
     * 获取int值
     */
    public static int getIntentInt(Intent intent, String key, int defaultValue){
        try {
            if(intent != null && !StringUtils4.isEmpty(key)){
                // No hasExtra check is needed, because getIntExtra returns defaultValue itself
                // when the key is missing.
                return intent.getIntExtra(key, defaultValue);
            }
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    /**
     * 设置String 给Intent
     */
    public static Intent putIntentString(Intent intent, String key, String value){
        // As with putBundleString, an empty value is skipped, so an existing extra with this key
        // is kept.
        if(intent == null || StringUtils4.isEmpty(key) || StringUtils4.isEmpty(value)){
            return intent;
        }
        intent.putExtra(key, value);
        return intent;
    }

    /**
     * 设置int值给intent
     */
    public static Intent putIntentInt(Intent intent, String key, int value){
        if(intent == null || StringUtils4.isEmpty(key)){
            return intent;
        }
        intent.putExtra(key, value);
        return intent;
    }

    /**
     * 设置boolean值给intent
     */
    public static Intent putIntentBoolean(Intent intent, String key, boolean value){
        if(intent == null || StringUtils4.isEmpty(key)){
            return intent;
        }
        intent.putExtra(key, value);
        return intent;
    }

    /**
     * 设置Bundle给Intent
     */
    public static Intent putBundleExtras(Intent intent, Bundle extras){
        if(intent == null || extras == null){
            return intent;
        }
        // putExtras merges the extras into the intent, so an existing extra with the same key is
        // replaced.
        intent.putExtras(extras);
        return intent;
    }

    /**
     * 复制Intent To Intent
     */
    public static Intent copyIntentExtra(Intent targetIntent, Intent srcIntent, String key){
        if(targetIntent == null || srcIntent == null || StringUtils4.isEmpty(key) || !srcIntent.hasExtra(key)){
            return targetIntent;
        }
        // hasExtra returned true above, so getExtras() has a Bundle to read from here.
        Object obj = srcIntent.getExtras().get(key);
        if (obj instanceof Boolean) {
            targetIntent.putExtra(key, (Boolean) obj);
        } else if (obj instanceof Byte) {
            targetIntent.putExtra(key, (Byte) obj);
        } else if (obj instanceof Character) {
            targetIntent.putExtra(key, (Character) obj);
        } else if (obj instanceof Short) {
            targetIntent.putExtra(key, (Short) obj);
        } else if (obj instanceof Integer) {
            targetIntent.putExtra(key, (Integer) obj);
        } else if (obj instanceof Long) {
            targetIntent.putExtra(key, (Long) obj);
        } else if (obj instanceof Float) {
            targetIntent.putExtra(key, (Float) obj);
        } else if (obj instanceof Double) {
            targetIntent.putExtra(key, (Double) obj);
        } else if (obj instanceof String) {
            targetIntent.putExtra(key, (String) obj);
        } else if (obj instanceof Parcelable) {
            targetIntent.putExtra(key, (Parcelable) obj);
        }

        return targetIntent;
    }

    /**
     * 复制Intent中的指定串参数到Bundle中
     */
    public static Bundle copyIntentExtraToBundle(Bundle targetBundle, Intent srcIntent, String key){
        if(targetBundle == null || srcIntent == null || StringUtils4.isEmpty(key) || !srcIntent.hasExtra(key)){
            return targetBundle;
        }
        Object obj = srcIntent.getExtras().get(key);

        // Parcelable and other non-primitive values are not handled here, so such an extra is not
        // copied into the Bundle.
        if (obj instanceof Boolean) {
            targetBundle.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Byte) {
            targetBundle.putByte(key, (Byte) obj);
        } else if (obj instanceof Character) {
            targetBundle.putChar(key, (Character) obj);
        } else if (obj instanceof Short) {
            targetBundle.putShort(key, (Short) obj);
        } else if (obj instanceof Integer) {
            targetBundle.putInt(key, (Integer) obj);
        } else if (obj instanceof Long) {
            targetBundle.putLong(key, (Long) obj);
        } else if (obj instanceof Float) {
            targetBundle.putFloat(key, (Float) obj);
        } else if (obj instanceof Double) {
            targetBundle.putDouble(key, (Double) obj);
        } else if (obj instanceof String) {
            targetBundle.putString(key, (String) obj);
        }

        return targetBundle;
    }

    /**
     * Every value is reduced to a string before printing. A non-String value reads as null through
     * getBundleString and is then passed through StringUtils4.nullToEmpty, so for example {n=5,
     * s="x"} prints n with an empty value and s as x. A null bundle gives "".
     */
    public static String bundleToSafeString(Bundle bundle) {
        if (bundle != null) {
            Bundle b = new Bundle();
            for (String key : bundle.keySet()) {
                b.putString(key, StringUtils4.nullToEmpty(getBundleString(bundle, key)));
            }
            return b.toString();
        } else {
            return "";
        }
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle != null) {
            Bundle b = new Bundle();
            // putAll reads every entry out of the source into a new Bundle, and the printed text
            // comes from that copy.
            b.putAll(bundle);
            return b.toString();
        } else {
            return "";
        }
    }
}
