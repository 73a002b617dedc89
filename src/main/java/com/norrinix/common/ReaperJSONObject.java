package com.norrinix.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject for report data; put never throws, a value JSON refuses is left out.
 */
public class ReaperJSONObject extends JSONObject {

    @Override
    public ReaperJSONObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // left out
        }
        return this;
    }

    @Override
    public ReaperJSONObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public ReaperJSONObject put(String name, boolean value) {
        return put(name, (Object) value);
    }
}
