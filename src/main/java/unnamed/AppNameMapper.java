package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNameMapper {

    /**
     * Null until load reads a non-empty file. getAppName reads it without locking.
     */
    private volatile HashMap<String, String> appNames;

    private AppNameMapper() {
    }

    static class InstanceHolder {
        public final static AppNameMapper INSTANCE = new AppNameMapper();
    }

    public static AppNameMapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs only on API 23 and lower. Returns true once the map exists, even if the file held no
     * valid entries. Entries missing app or name are skipped.
     */
    public boolean load() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return false;
        }
        synchronized (AppNameMapper.this) {
            if (appNames != null) {
                return true;
            }
            String contents = FileUtils.readFile("/system/lib/uitechno/appNameMapping.json");
            if (TextUtils.isEmpty(contents)) {
                return false;
            }
            appNames = new HashMap<>();
            try {
                JSONArray jsonArray = new JSONArray(contents);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String pkg = obj.getString("app");
                            String name = obj.getString("name");
                            if(pkg!=null && name!=null) {
                                appNames.put(pkg, name);
                            }
                        }catch(Exception e){
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public String getAppName(String pkg) {
        // Returns an empty string when never loaded, but null for a null or unknown package.
        if(appNames==null){
            return "";
        }
        return pkg != null ? appNames.get(pkg) : null;
    }

}
