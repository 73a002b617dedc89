package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleUtils {

    public static Bundle jsonToBundle(JSONObject json) {
        if (json == null)
            return null;

        Bundle bundle = new Bundle();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value;
            if (json.isNull(key)) {
                bundle.putString(key, null);
                continue;
            } else {
                value = json.opt(key);
            }
            if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                putJsonArray(bundle, key, (JSONArray) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (float) value);
            }
        }
        return bundle;
    }

    /**
     * 元素类型以最后一个非空元素为准，数值取较宽的类型 (BundleUtils2 uses it too).
     */
    static Object typeElement(JSONArray jsonArray) {
        Object value = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.opt(i);
            if (jsonArray.isNull(i)
                    || ((value instanceof Double || value instanceof Float) && item instanceof Number)
                    || (value instanceof Long && item instanceof Integer)) {
                continue;
            }
            value = item;
        }
        return value;
    }

    public static void putJsonArray(Bundle bundle, String key, JSONArray jsonArray) {
        if (jsonArray.length() != 0) {
            Object value = typeElement(jsonArray);
            if (value != null) {
                int length = jsonArray.length();
                if (value instanceof JSONObject) {
                    Bundle[] bundleArray = new Bundle[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        bundleArray[i] = jsonToBundle(jsonArray.optJSONObject(i));
                    }
                    bundle.putParcelableArray(key, bundleArray);
                } else if (value instanceof JSONArray) {
                    // 嵌套数组不做处理
                } else if (value instanceof Boolean) {
                    boolean[] valueArray = new boolean[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        valueArray[i] = jsonArray.optBoolean(i);
                    }
                    bundle.putBooleanArray(key, valueArray);
                } else if (value instanceof String) {
                    String[] valueArray = new String[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        valueArray[i] = jsonArray.isNull(i) ? null : ((String) jsonArray.opt(i));
                    }
                    bundle.putStringArray(key, valueArray);
                } else if (value instanceof Integer) {
                    int[] valueArray = new int[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        valueArray[i] = jsonArray.optInt(i);
                    }
                    bundle.putIntArray(key, valueArray);
                } else if (value instanceof Long) {
                    long[] valueArray = new long[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        valueArray[i] = jsonArray.optLong(i);
                    }
                    bundle.putLongArray(key, valueArray);
                } else if (value instanceof Double) {
                    double[] valueArray = new double[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        valueArray[i] = jsonArray.optDouble(i);
                    }
                    bundle.putDoubleArray(key, valueArray);
                } else if (value instanceof Float) {
                    float[] valueArray = new float[length];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        valueArray[i] = (float) jsonArray.optDouble(i);
                    }
                    bundle.putFloatArray(key, valueArray);
                }
            }
        } else {
            bundle.putParcelableArray(key, new Bundle[0]);
        }
    }

    /**
     * 取得MCC信息.
     */
    public static String getMcc(Context context) {
        String mcc = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = tm.getSimOperator();
            if (!TextUtils.isEmpty(simOperator)) {
                if (simOperator.length() > 3) {
                    mcc = simOperator.substring(0, 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mcc;
    }
}
