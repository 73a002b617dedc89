package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reaches the ApsManager class through reflection, so this class still loads on devices without
 * it. Every failure is recorded in the results map instead of being thrown.
 */
public final class ApsPermissionManager {
    private Class<?> apsClass = null;
    private static String configPackage = "com.dalrira.android.config";
    private static final String contentUriBase = "content://" + configPackage + "/";
    private static final String permissionUri = contentUriBase + "permission";
    private Object apsInstance;
    private Integer autoStartProp;
    private Integer oneKeyCleanProp;
    private Integer screenOffCleanProp;
    private Integer resultYes;
    private Integer resultNo;
    private Map<String, String> results = new HashMap<>();

    /**
     * Fields read before a failure keep their values and the rest stay null. applySelfHelp checks
     * each of them in turn.
     */
    public ApsPermissionManager() {
        try {
            apsClass = Class.forName("com.dalrira.android.content.aps.ApsManager");
            apsInstance = apsClass.getMethod("getDefault").invoke(null);
            autoStartProp = apsClass.getField("APS_PROP_AUTO_START_WHITELIST").getInt(apsInstance);
            oneKeyCleanProp = apsClass.getField("APS_PROP_ONE_KEY_CLEAN_WHITELIST").getInt(apsInstance);
            screenOffCleanProp = apsClass.getField("APS_PROP_SCREEN_OFF_CLEAN_BLACK").getInt(apsInstance);
            resultYes = apsClass.getField("RESULT_YES").getInt(apsInstance);
            resultNo = apsClass.getField("RESULT_NO").getInt(apsInstance);
        } catch (ClassNotFoundException e) {
            results.put("Create-Exception", "ClassNotFoundException|" + e.getMessage());
        } catch (NoSuchMethodException e) {
            results.put("Create-Exception", "NoSuchMethodException|" + e.getMessage());
        } catch (IllegalAccessException e) {
            results.put("Create-Exception", "IllegalAccessException|" + e.getMessage());
        } catch (InvocationTargetException e) {
            results.put("Create-Exception", "InvocationTargetException|" + e.getMessage());
        } catch (NoSuchFieldException e) {
            results.put("Create-Exception", "NoSuchFieldException|" + e.getMessage());
        } catch (Exception e) {
            results.put("Create-Exception", "Exception|" + e.getMessage());
        }
    }

    /**
     * Writes the same value to all three properties and returns true only if reading them back
     * gives RESULT_YES for each. With enabled false it writes RESULT_NO, so it returns false even
     * on success.
     */
    public boolean applySelfHelp(String pkgName, boolean enabled) {
        boolean result = false;
        Logger3.debug("SOSUtils", "selfHelp");
        // "type" records which path ran last: 1 here, 2 for updatePermission. Entries from earlier
        // calls stay in the map.
        results.put("type", "1");
        if (apsClass == null) {
            results.put("SF-Exception", "apm is null");
            return result;
        }
        if (apsInstance == null) {
            results.put("SF-Exception", "apmEntity is null");
            return result;
        }
        if (autoStartProp == null) {
            results.put("SF-Exception", "autoStartType is null");
            return result;
        }
        if (oneKeyCleanProp == null) {
            results.put("SF-Exception", "notCleanType is null");
            return result;
        }
        if (screenOffCleanProp == null) {
            results.put("SF-Exception", "screenOffCleanType is null");
            return result;
        }
        if (resultYes == null) {
            results.put("SF-Exception", "allow is null");
            return result;
        }
        if (resultNo == null) {
            results.put("SF-Exception", "deny is null");
            return result;
        }
        try {
            Method getApsInfoMethod = apsClass.getMethod("getApsInfoProperty", new Class[]{String.class, int.class});
            // Values read before the write go into results so they can be compared with the End
            // entries.
            int resultStart1 = (Integer) getApsInfoMethod.invoke(apsInstance, new Object[]{pkgName, autoStartProp});
            int resultStart2 = (Integer) getApsInfoMethod.invoke(apsInstance, new Object[]{pkgName, oneKeyCleanProp});
            int resultStart3 = (Integer) getApsInfoMethod.invoke(apsInstance, new Object[]{pkgName, screenOffCleanProp});
            results.put("autoStartResultStart", String.valueOf(resultStart1));
            results.put("notCleanResultStart", String.valueOf(resultStart2));
            results.put("screenOffCleanResultStart", String.valueOf(resultStart3));
            Method method = apsClass.getMethod("writeApsInfoProperty", new Class[]{String.class, int.class, int.class});
            method.invoke(apsInstance, new Object[]{pkgName, autoStartProp, enabled ? resultYes : resultNo});
            method.invoke(apsInstance, new Object[]{pkgName, oneKeyCleanProp, enabled ? resultYes : resultNo});
            method.invoke(apsInstance, new Object[]{pkgName, screenOffCleanProp, enabled ? resultYes : resultNo});
            int resultEnd1 = (Integer) getApsInfoMethod.invoke(apsInstance, new Object[]{pkgName, autoStartProp});
            int resultEnd2 = (Integer) getApsInfoMethod.invoke(apsInstance, new Object[]{pkgName, oneKeyCleanProp});
            int resultEnd3 = (Integer) getApsInfoMethod.invoke(apsInstance, new Object[]{pkgName, screenOffCleanProp});
            results.put("autoStartResultEnd", String.valueOf(resultEnd1));
            results.put("notCleanResultEnd", String.valueOf(resultEnd2));
            results.put("screenOffCleanResultEnd", String.valueOf(resultEnd3));
            // resultYes unboxes here, so this compares ints, not Integer references.
            if (resultEnd1 == resultYes && resultEnd2 == resultYes && resultEnd3 == resultYes) {
                result = true;
            }

        } catch (NoSuchMethodException e) {
            String msg = e.getMessage();
            results.put("SF-Exception", "NoSuchMethodException|" + msg);
        } catch (IllegalAccessException e) {
            String msg = e.getMessage();
            results.put("SF-Exception", "IllegalAccessException|" + msg);
        } catch (InvocationTargetException e) {
            String msg = e.getMessage();
            results.put("SF-Exception", "InvocationTargetException|" + msg);
        } catch (Exception e) {
            String msg = e.getMessage();
            results.put("SF-Exception", "Exception|" + msg);
        }
        return result;
    }

    public Map<String, String> getResults() {
        return this.results;
    }

    /**
     * Asks the config content provider to update the package's permission groups. Success means
     * the returned bundle reports at least one affected row.
     */
    public boolean updatePermission(Context context, String pkg, boolean isAllow) {
        int result = -1;
        results.put("type", "2");
        if (context == null) {
            results.put("CC-Exception", "Context is null");
            return false;
        }
        try {
            Uri uri = Uri.parse(permissionUri);
            Bundle bundle = new Bundle();
            // Sent as a decimal string in groupIds.
            int mask = 21;
            ContentValues values = new ContentValues();
            // action is 1 to allow and 3 to deny, sent as a string.
            values.put("action", String.valueOf(isAllow ? 1 : 3));
            bundle.putParcelable("values", values);
            bundle.putString("groupIds", String.valueOf(mask));
            bundle = context.getContentResolver().call(uri, "updatePermission", pkg, bundle);
            // A null bundle returns false without recording an error entry.
            if (bundle == null) {
                return false;
            }
            result = bundle.getInt("effectrow");
        } catch (Exception e) {
            String msg = e.getMessage();
            results.put("CC-Exception", "Exception|" + msg);
        }
        // result stays -1 when the call throws, so any failure returns false.
        return result > 0;
    }
}
