/*
 * Default values for CacheFacade: fixed JSON command strings for card ids 1, 2, 3, 5 and 7, data
 * strings for ids 1 and 2, and the default enabled ids and positions. The titles inside the
 * commands are looked up by resource name at call time from the application context. Each title
 * helper returns null when no context is available. Any other id gets an empty string.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DefaultCacheFallback implements CacheFallback {

    @Override
    public String getDefaultCommand(int id) {
        switch (id) {
            case 1:
                // Each call rebuilds the string, so the title follows the current resources.
                return "{\"data\":[{\"type\":1,\"act_uri\":\"globalsearch:\\/\\/com.qihoo.search\"}],\"title\":\"" + getSearchTitle() + "\"}";
            case 2:
                return "{\"data\":[],\"opt\":\"0\",\"title\":\"" + getHotwordTitle() + "\"}";
            case 3:
                return "{\"data\":[{\"pkg\":\"com.android.settings\"},{\"pkg\":\"com.android.camera\"},{\"pkg\":\"com.android.mms\"},{\"pkg\":\"com.android.chrome\"},{\"pkg\":\"com.android.gallery3d\"}],\"opt\":\"0\",\"title\":\"" + getSuggestTitle() + "\"}";
            case 5:
                return "{\"opt\":\"0\",\"title\":\"" + getNewsTitle() + "\"}";
            case 7:
                return "{\"data\":[],\"opt\":\"0\",\"title\":\"" + getHealthyTitle() + "\"}";
            default:
                return "";
        }
    }

    @Override
    public int[] getDefaultCardIds() {
        // Id 7 has a default position but is not enabled by default.
        return new int[]{1, 2, 3, 5};
    }

    @Override
    public Map getDefaultCardPositions() {
        // Maps card id to position, e.g. card 3 sits at position 2; the HashMap keeps no order.
        Map map = new HashMap();
        map.put(1, 1);
        map.put(5, 6);
        map.put(2, 5);
        map.put(3, 2);
        map.put(7, 4);
        return map;
    }

    private String getNewsTitle() {
        Context context = HostUtils.getAppContext();
        if (context == null) {
            return null;
        }

        // getIdentifier resolves the name in the app's own package at runtime rather than through
        // a generated R constant.
        return context.getString(context.getResources().getIdentifier("news_title", "string", context.getPackageName()));
    }

    private String getSearchTitle() {
        Context context = HostUtils.getAppContext();
        if (context == null) {
            return null;
        }

        return context.getString(context.getResources().getIdentifier("search_title", "string", context.getPackageName()));
    }

    private String getHotwordTitle() {
        Context context = HostUtils.getAppContext();
        if (context == null) {
            return null;
        }

        return context.getString(context.getResources().getIdentifier("hotword_title", "string", context.getPackageName()));

    }

    private String getSuggestTitle() {
        Context context = HostUtils.getAppContext();
        if (context == null) {
            return null;
        }

        return context.getString(context.getResources().getIdentifier("suggest_title", "string", context.getPackageName()));
    }

    private String getHealthyTitle() {
        Context context = HostUtils.getAppContext();
        if (context == null) {
            return null;
        }

        return context.getString(context.getResources().getIdentifier("healthy_title", "string", context.getPackageName()));
    }

    @Override
    public String getDefaultData(int id) {
        // Only ids 1 and 2 have default data; ids without a case reach the empty string below.
        switch (id) {
            case 1:
                return "{\"type\":\"1\",\"data\":\"1\"}";
            case 2:
                return "{\"type\":\"2\",\"data\":\"120\"}";
        }

        return "";
    }
}
