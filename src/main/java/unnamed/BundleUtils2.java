/*
 * Converts org.json trees into Android Bundles and reads a three-character prefix from the SIM
 * operator string. toBundle walks a JSONObject key by key. It recurses into nested objects and
 * hands arrays to putJsonArray, which picks one typed Bundle array for the whole JSON array.
 * getMcc does not take part in the conversion and needs only a Context to reach the telephony
 * service.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleUtils2 {
    public BundleUtils2() {
    }

    /**
     * Returns null for null input. Otherwise each key gives one Bundle entry, except a value whose
     * type matches none of the checks below, which is skipped without notice.
     */
    public static Bundle toBundle(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Iterator<String> keys = jsonObject.keys();
        Bundle bundle = new Bundle();

        while (keys.hasNext()) {
            String key = keys.next();

            // A JSON null still creates the key, stored as a null String, so containsKey is true
            // while the getters return null.
            if (!jsonObject.isNull(key)) {
                Object obj = jsonObject.opt(key);
                if (obj instanceof JSONObject) {
                    bundle.putBundle(key, toBundle((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    putJsonArray(bundle, key, (JSONArray) obj);

                } else if (obj instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) obj);
                } else if (obj instanceof String) {
                    bundle.putString(key, (String) obj);
                } else if (obj instanceof Integer) {
                    bundle.putInt(key, (Integer) obj);
                } else if (obj instanceof Long) {
                    bundle.putLong(key, (Long) obj);
                } else if (obj instanceof Double) {
                    bundle.putDouble(key, (Double) obj);
                } else if (obj instanceof Float) {
                    bundle.putFloat(key, (Float) obj);
                }
            } else {
                bundle.putString(key, null);
            }
        }

        return bundle;
    }

    public static void putJsonArray(Bundle bundle, String key, JSONArray jsonArray) {
        // An empty JSON array becomes an empty Bundle[] instead of being left out, so the key is
        // still present.
        if (jsonArray.length() == 0) {
            (bundle).putParcelableArray(key, new Bundle[0]);
            return;
        }

        // 以最后一个非空元素的类型决定数组类型，数值取较宽的类型
        Object obj = BundleUtils.typeElement(jsonArray);

        // When no element type can be found, the key is not written at all.
        if (obj == null) {
            return;
        }

        if (obj instanceof JSONObject) {
            Bundle[] bList = new Bundle[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                // For an element that is not an object, optJSONObject gives null and
                // toBundle(null) returns null, so that slot stays null.
                bList[j] = BundleUtils2.toBundle(jsonArray.optJSONObject(j));
            }

            (bundle).putParcelableArray(key, bList);
        } else if (obj instanceof JSONArray) {
            // 嵌套数组不写入
        } else if (obj instanceof Boolean) {
            boolean[] bList = new boolean[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                // Elements that cannot be read as booleans become false. In the same way, optInt
                // and optLong below give 0.
                bList[j] = jsonArray.optBoolean(j);
            }

            (bundle).putBooleanArray(key, bList);
        } else if (obj instanceof String) {

            String[] sList = new String[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                // JSON nulls become null entries, which keeps indices lined up with the source
                // array.
                sList[j] = jsonArray.isNull(j) ? null : (String) jsonArray.opt(j);
            }
            (bundle).putStringArray(key, sList);
        } else if (obj instanceof Integer) {
            int[] iList = new int[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                iList[j] = jsonArray.optInt(j);
            }
            (bundle).putIntArray(key, iList);
        } else if (obj instanceof Long) {
            long[] lList = new long[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                lList[j] = jsonArray.optLong(j);
            }

            (bundle).putLongArray(key, lList);
        } else if (obj instanceof Double) {
            double[] dList = new double[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                // Elements that cannot be read become NaN, because optDouble defaults to NaN.
                dList[j] = jsonArray.optDouble(j);
            }

            (bundle).putDoubleArray(key, dList);
        } else if (obj instanceof Float) {
            float[] fList = new float[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                // Each value is read as a double and narrowed to float, so any precision beyond
                // float is lost.
                fList[j] = (float) jsonArray.optDouble(j);
            }

            (bundle).putFloatArray(key, fList);
        }
    }

    public static String getMcc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getSimOperator();
            // Only an operator string longer than three characters is cut. A string of three
            // characters or fewer, or any exception raised on the way, gives null.
            if (!TextUtils.isEmpty(networkOperator)
                    && networkOperator.length() > 3) {
                return networkOperator.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
