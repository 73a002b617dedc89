/*
 * Loads a table of per-package integers for one cleanup mode and answers whether a package matches
 * a requested color under that mode's rule. The constructor fills the table once: modes 2 and 4
 * read it from a content provider, and any other mode reads it by reflection on a config API.
 * matchesRule then uses the same mode to choose one of three matchers. Each matcher reads only the
 * table, so a package that is missing from it, or has a null value, matches only through the
 * fixed-prefix shortcut.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class CleanupRules {
    /**
     * Maps a package name to its stored value, which the matchers read as a level; it stays empty
     * if loading fails before any entry is put.
     */
    private HashMap<String, Integer> legacyListMap = new HashMap<String, Integer>();
    private Context context;

    private int mode;

    public CleanupRules(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        String configUriStr = null;
        // Modes 2 and 4 each use their own provider URI; mode 1 and any unknown mode fall through
        // to reflection loading.
        if (mode == 2) {
            configUriStr = "content://com.dalrira.android.config/autoStartVulcan";
        } else if (mode == 4) {
            configUriStr = "content://com.dalrira.android.config/oneKeyClean";
        }
        if (configUriStr == null) {
            loadVulcanConfig();
        } else {
            syncConfigCenterData(configUriStr);
        }
        CleanupLog.logDebug("LegacyNameList", "mLegacyListMap:" + legacyListMap);
    }

    private void syncConfigCenterData(String configUriStr) {
        CleanupLog.logDebug("LegacyNameList", "syncConfigCenterData starting URI:" + configUriStr);
        Cursor cursor = null;
        try {
            Uri configUri = Uri.parse(configUriStr);
            String[] projection = {"c_pkg_name", "c_value"};
            // Column 0 is read as the package name and column 1 as the value, following the order
            // of the projection.
            cursor = context.getContentResolver().query(configUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The table is cleared only once the query returns at least one row, so a null or
                // empty cursor keeps the existing entries. A package that appears twice keeps the
                // value from its last row.
                legacyListMap.clear();
                do {
                    String packageName = cursor.getString(0);
                    int type = cursor.getInt(1);
                    if (packageName != null) {
                        legacyListMap.put(packageName, type);
                    }
                } while (cursor.moveToNext());
            }
            CleanupLog.logDebug("LegacyNameList", "syncConfigCenterData finished");
        } catch (Exception e) {
            CleanupLog.logError("LegacyNameList", "syncConfigCenterData failed");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadVulcanConfig() {
        try {
            Class<?> vulcanConfigApiClass = Class.forName("com.norrinix.vulcanconfig.VulcanConfigApi");
            Method getInstanceMethod = vulcanConfigApiClass.getMethod("getInstance");
            // getInstance is invoked with the class object as receiver, which a static method
            // ignores.
            Object vulcaConfigApiInstance = getInstanceMethod.invoke(vulcanConfigApiClass);
            Method getConfigListMethod = vulcanConfigApiClass.getMethod("getConfigList", int.class, int.class);
            List<Object> appConfigList = (List<Object>) getConfigListMethod.invoke(vulcaConfigApiInstance, 0, 0);
            Class<?> appConfigClass = Class.forName("com.norrinix.vulcanconfig.AppConfig");
            // Clearing happens only after the list has been fetched, so a failure while reaching
            // the API leaves the table as it was.
            legacyListMap.clear();
            for (Object config : appConfigList) {
                String name = null;
                // A config with no public color field is stored with 0, and one with no
                // packageName field is stored under a null key.
                int color = 0;
                Field[] fields = appConfigClass.getFields();
                for (Field field : fields) {
                    String fieldName = field.getName();
                    if (fieldName.equals("packageName")) {
                        name = (String) field.get(config);
                    } else if (fieldName.equals("color")) {
                        color = ((Integer) field.get(config)).intValue();
                    }
                }
                legacyListMap.put(name, new Integer(color));
            }
        } catch (Exception e) {
            // A failure in the middle of the loop leaves the entries put so far.
            e.printStackTrace();
        }
    }

    /**
     * Color 1 with the fixed package prefix matches in every mode. Otherwise the mode picks the
     * matcher, and any mode other than 1, 2 or 4 returns false.
     */
    public boolean matchesRule(String packagename, int color) {
        if (color == 1 && packagename.startsWith("com.cttl")) {
            return true;
        }
        boolean flag = false;
        switch (this.mode) {
            case 1:
                flag = matchesLegacyRule(packagename, color);
                break;
            case 2:
                flag = matchesVulcanRule(packagename, color);
                break;
            case 4:
                flag = matchesOneKeyRule(packagename, color);
                break;
        }
        return flag;
    }

    /**
     * when clean mode is 4
     */
    private boolean matchesOneKeyRule(String packagename, int color) {
        boolean flag = false;
        Object object = legacyListMap.get(packagename);
        boolean appIsInList = legacyListMap.containsKey(packagename);
        if (appIsInList && object != null) {
            int defaultColor = ((Integer) object).intValue();
            // Only color 1 can match here: it succeeds when the stored value is neither 0 nor -1,
            // so 5 matches but -1 does not.
            switch (color) {
                case 1:
                    if (defaultColor != 0 && defaultColor != -1) {
                        flag = true;
                    }
                    break;
                case 4:
            }
        }

        return flag;
    }

    /**
     * when clean mode is 1
     */
    private boolean matchesLegacyRule(String packageName, int color) {
        boolean flag = false;
        Object v = legacyListMap.get(packageName);
        boolean appIsInList = legacyListMap.containsKey(packageName);
        if (appIsInList && v != null) {
            int level = ((Integer) v).intValue();
            // A match needs the stored level to equal the requested color, so level 2 matches only
            // color 2. Colors other than 1, 2 and 4 never match.
            switch (color) {
                case 1:
                    if (level == 1) {
                        flag = true;
                    }
                    break;
                case 2:
                    if (level == 2) {
                        flag = true;
                    }
                    break;
                case 4:
                    if (level == 4) {
                        flag = true;
                    }
                    break;
            }
        }
        return flag;
    }

    /**
     * when clean mode is 2
     */
    private boolean matchesVulcanRule(String packageName, int color) {
        boolean flag = false;
        Object v = legacyListMap.get(packageName);
        boolean appIsInList = legacyListMap.containsKey(packageName);
        if (appIsInList && v != null) {
            int level = ((Integer) v).intValue();
            // Color 1 matches level 1 or 10, color 2 matches 0 or -1, and color 4 matches -10. For
            // example, level 10 matches color 1 but not color 2.
            switch (color) {
                case 1:
                    if (level != 1 && level != 10) {
                        break;
                    }
                    flag = true;
                    break;
                case 2:
                    if (level != 0 && level != -1) {
                        break;
                    }
                    flag = true;
                    break;
                case 4:
                    if (level != -10) {
                        break;
                    }
                    flag = true;
                    break;
            }
        }
        return flag;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mLegacyListMap= ").append(legacyListMap);
        return sb.toString();
    }
}
