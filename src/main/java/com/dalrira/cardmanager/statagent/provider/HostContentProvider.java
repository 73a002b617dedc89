/*
 * Content provider whose only working operation is update, which takes statistics data from
 * ContentValues and stores it in the shared stat cache. The "dataName" value selects the branch.
 * "header" saves a header with a numeric type and a level. "sessionArray" saves an item under a
 * type and a session id, and "array" saves an item under a data type. These two branches also
 * request an upload. "package" returns -1, and any other name returns 1 without storing anything.
 * update returns 1 on success and -1 on failure, and it is synchronized so that calls run one at a
 * time. The other provider methods return fixed values.
 */
package com.dalrira.cardmanager.statagent.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalrira.cardmanager.statagent.StatUploader;
import com.dalrira.cardmanager.statagent.cache.CacheFactory;
import com.dalrira.cardmanager.statagent.cache.CacheStore;
import com.dalrira.cardmanager.statagent.util.HeaderBuilder;
import com.dalrira.cardmanager.statagent.util.StatLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class HostContentProvider extends ContentProvider {
    @Override
    public int delete(Uri uri, String s, String[] as) {
        // Always returns -1 and removes nothing.
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        // Always returns the empty string, whatever the Uri.
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Always returns false and does no setup; the cache is initialized inside update instead.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] as, String s, String[] as1, String
            s1) {
        // Always returns null, so queries get no cursor.
        return null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues contentValues, String s, String[] as) {
        int result;
        try{
            StatLogger.log("HostContentProvider", "匹配成功");
            // A missing dataName is null, so the equals call below throws, and the outer catch
            // returns -1.
            String dataName = contentValues.getAsString("dataName");
            String appkey = contentValues.getAsString("appkey");
            if(dataName.equals("header")){
                try{
                    // A missing or non-numeric type gives null, and unboxing it throws; the inner
                    // catch returns -1.
                    long type = contentValues.getAsLong("type");
                    String header = contentValues.getAsString("header");
                    // The level must exactly match the name of a StatUploader.Level constant, such
                    // as "L5". Any other text makes valueOf throw, and the result is -1.
                    String level = contentValues.getAsString("level");
                    // The header must be JSON object text; otherwise a JSONException leads to -1.
                    JSONObject json = new JSONObject(header);
                    // 缓存
                    CacheFactory.init(getContext());
                    CacheStore cs = CacheFactory.getInstance();
                    // 组装公共的属性
                    HeaderBuilder.addCommonFields(appkey, json);
                    cs.saveHeader(getContext(), appkey, json, type, StatUploader.Level.valueOf(level));
                    result = 1;
                } catch(JSONException e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(OutOfMemoryError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(InternalError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(StackOverflowError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(Exception e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                }
            } else if(dataName.equals("sessionArray")){
                try{
                    String header = contentValues.getAsString("header");
                    String level = contentValues.getAsString("level");
                    // In this branch the type is read as a string, while the "header" branch reads
                    // it as a long.
                    String type = contentValues.getAsString("type");
                    String item = contentValues.getAsString("item");
                    // The session id is read from the key "sessionId".
                    String sessionID = contentValues.getAsString("sessionId");
                    JSONObject headerObj = new JSONObject(header);
                    // 组装公共的属性
                    HeaderBuilder.addCommonFields(appkey, headerObj);
                    // The item must be JSON object text; anything else leads to -1 before anything
                    // is saved.
                    JSONObject itemObj = new JSONObject(item);
                    CacheFactory.init(getContext());
                    CacheFactory.getInstance().saveSession(getContext(), appkey, type, sessionID, itemObj, StatUploader.Level.valueOf(level));
                    // The upload request is made only after the save call returns.
                    StatLogger.requestUpload(getContext(), false);
                    result = 1;
                } catch(JSONException e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(OutOfMemoryError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(InternalError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(StackOverflowError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(Exception e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                }
            } else if(dataName.equals("array")){
                try{
                    String header = contentValues.getAsString("header");
                    String level = contentValues.getAsString("level");
                    // This branch reads its type from "dataType", not from "type".
                    String type = contentValues.getAsString("dataType");
                    String item = contentValues.getAsString("item");
                    JSONObject headerObj = new JSONObject(header);
                    // 组装公共的属性
                    HeaderBuilder.addCommonFields(appkey, headerObj);
                    // The item is parsed as a JSON object, so text holding a JSON array throws
                    // JSONException and the result is -1.
                    JSONObject itemArray = new JSONObject(item);
                    CacheFactory.init(getContext());
                    CacheFactory.getInstance().saveArray(getContext(), appkey, type, itemArray, StatUploader.Level.valueOf(level));
                    StatLogger.requestUpload(getContext(), false);
                    result = 1;
                } catch(JSONException e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(OutOfMemoryError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(InternalError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(StackOverflowError e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                } catch(Exception e){
                    StatLogger.logError("HostContentProvider", "", e);
                    result = -1;
                }
            } else if(dataName.equals("package")){
                // Rejected with -1 without reading any other value.
                result = -1;
            } else {
                // An unrecognized dataName counts as success (1) even though nothing is stored.
                result = 1;
            }
        } catch(OutOfMemoryError e){
            StatLogger.logError("HostContentProvider", "", e);
            result = -1;
        } catch(InternalError e){
            StatLogger.logError("HostContentProvider", "", e);
            result = -1;
        } catch(StackOverflowError e){
            StatLogger.logError("HostContentProvider", "", e);
            result = -1;
        } catch(Exception e){
            StatLogger.logError("HostContentProvider", "", e);
            result = -1;
        }
        return result;
    }

}
