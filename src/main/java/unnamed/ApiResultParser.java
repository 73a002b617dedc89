/*
 * Turns a raw JSON reply string into compact JSON text and passes it to the abstract
 * onResult(String). The untyped onResult(Object) from Callback2 casts its argument to String and
 * hands it to parseResponse. Three reply shapes are told apart by whether the root has an "apis"
 * key, a "list" key, or neither. Each table-like object with parallel "attribute" and "data"
 * arrays is turned by extractArray into an array of row objects. Failure paths report null to the
 * subclass instead of throwing.
 */
package unnamed;

import android.text.TextUtils;

import com.dalrira.cardmanagerutil.GsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResultParser implements Callback2 {

    @Override
    public void onResult(Object result) {
        // A non-String result fails this cast with ClassCastException before any parsing happens.
        parseResponse((String) result);
    }

    public void parseResponse(String apiList) {
        if (TextUtils.isEmpty(apiList)) {
            // The cast makes the String overload explicit, so the subclass gets null directly
            // instead of the value going back through parseResponse.
            onResult((String) null);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(apiList);
            boolean hasApis = jsonObject.has("apis");
            boolean hasList = jsonObject.has("list");
            // A root holding both "apis" and "list" matches none of the first three branches and
            // ends in the final else with a null result.
            if (hasApis && !hasList) {

                // apis
                JSONObject apis = jsonObject.getJSONObject("apis");
                // Every entry under "apis" is a separate table keyed by its API path.
                Iterator<String> iterator = apis.keys();
                HashMap<String, String> dataMap = new HashMap<>();
                int count = 0;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getJSONObject throws if an entry is not an object, which aborts the whole
                    // parse and reports null.
                    JSONObject jsonObjectValue = apis.getJSONObject(key);
                    if (jsonObjectValue != null) {
                        JSONArray arr = extractArray(jsonObjectValue);
                        if (arr == null) {
                            // Entries that yield no array are kept with a null value but are not
                            // counted.
                            dataMap.put(key, null);
                            continue;
                        }
                        // The fixed API path prefix is removed from the key, so a key made of that
                        // prefix plus "weather" is stored as "weather".
                        dataMap.put(key.replaceAll("PersonalAssistScreen2/1.0.0_abroad/", ""), arr.toString());
                        count++;
                    }
                }

                // count includes only converted entries, so a map whose entries are all null
                // reports null instead of JSON.
                if (count > 0) {
                    String json = GsonUtil.get().toJson(dataMap);
                    onResult(json);
                } else {
                    onResult((String) null);
                }

            } else if (!hasApis && hasList) {

                // list
                JSONObject listObj = jsonObject.getJSONObject("list");
                JSONArray arr = extractArray(listObj);
                if (arr == null) {
                    onResult((String) null);
                } else {
                    onResult(arr.toString());
                }

            } else if (!hasApis && !hasList) {

                // data
                JSONArray arr = extractArray(jsonObject);
                if (arr == null) {
                    onResult((String) null);
                } else {
                    onResult(arr.toString());
                }

            } else {
                onResult((String) null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onResult((String) null);
        }
    }

    /**
     * Pairs each row of "data" with the column names in "attribute". Example: attribute
     * ["id","name"] and data [[1,"a"],[2,"b",3]] give [{"id":1,"name":"a"}], because the second
     * row has 3 cells, not 2. Returns null when either key is missing or a JSONException occurs.
     */
    private JSONArray extractArray(JSONObject jsonObjectValue) {

        try {
            if (jsonObjectValue.has("attribute") && jsonObjectValue.has("data")) {
                JSONArray attrArray = jsonObjectValue.getJSONArray("attribute");
                JSONArray dataArray = jsonObjectValue.getJSONArray("data");
                JSONArray result = new JSONArray();
                if (attrArray != null && dataArray != null) {
                    int attrLen = attrArray.length();
                    int dataLen = dataArray.length();
                    for (int i = 0; i < dataLen; i++) {
                        JSONArray rowData = dataArray.getJSONArray(i);
                        // The equal-length check keeps every attrArray.getString(j) index in
                        // range.
                        if (rowData == null || rowData.length() != attrLen) {
                            continue;
                        }
                        JSONObject rowObj = new JSONObject();
                        for (int j = 0; j < rowData.length(); j++) {
                            // Duplicate attribute names let a later cell overwrite an earlier one
                            // in the same row object.
                            rowObj.put(attrArray.getString(j), rowData.opt(j));
                        }
                        result.put(rowObj);
                    }
                    return result;
                } else {
                    onResult((String) null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Receives the converted JSON text, or null for empty input, an unrecognised shape or a parse
     * failure.
     */
    protected abstract void onResult(String data);
}
