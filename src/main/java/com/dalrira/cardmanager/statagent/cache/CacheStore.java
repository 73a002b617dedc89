package com.dalrira.cardmanager.statagent.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrira.cardmanager.statagent.StatUploader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics records that wait for upload, in the database "statagent.db": one row a record,
 * and the latest header of each app key, which the app's sessions and arrays are sent under.
 */
public class CacheStore extends SQLiteOpenHelper {
    public static final String KIND_HEADER = "header";
    public static final String KIND_SESSION = "session";
    public static final String KIND_ARRAY = "array";
    public static final String KIND_ERROR = "error";

    /** One cached record, as the uploader reads it. */
    public static final class Record {
        public long id;
        public String appkey;
        public String kind;
        public String type;
        public String session;
        public String data;
    }

    CacheStore(Context context) {
        super(context, "statagent.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, appkey TEXT, kind TEXT,"
                + " type TEXT, session TEXT, level INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE headers (appkey TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveHeader(Context context, String appkey, JSONObject header, long type, StatUploader.Level level) {
        ContentValues latest = new ContentValues();
        latest.put("appkey", appkey);
        latest.put("data", header.toString());
        getWritableDatabase().insertWithOnConflict("headers", null, latest, SQLiteDatabase.CONFLICT_REPLACE);
        insert(appkey, KIND_HEADER, String.valueOf(type), null, level, header);
    }

    public synchronized void saveSession(Context context, String appkey, String type, String sessionId, JSONObject item, StatUploader.Level level) {
        insert(appkey, KIND_SESSION, type, sessionId, level, item);
    }

    public synchronized void saveArray(Context context, String appkey, String type, JSONObject item, StatUploader.Level level) {
        insert(appkey, KIND_ARRAY, type, null, level, item);
    }

    public synchronized void saveError(Context context, String appkey, JSONObject error) {
        insert(appkey, KIND_ERROR, null, null, StatUploader.Level.L1, error);
    }

    private void insert(String appkey, String kind, String type, String session, StatUploader.Level level, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("appkey", appkey);
        values.put("kind", kind);
        values.put("type", type);
        values.put("session", session);
        values.put("level", level.ordinal());
        values.put("data", data.toString());
        getWritableDatabase().insert("records", null, values);
    }

    /** The cached records, most urgent level first, then oldest first. */
    public synchronized List<Record> records() {
        List<Record> records = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("records",
                new String[]{"_id", "appkey", "kind", "type", "session", "data"}, null, null, null, null, "level, _id")) {
            while (c.moveToNext()) {
                Record r = new Record();
                r.id = c.getLong(0);
                r.appkey = c.getString(1);
                r.kind = c.getString(2);
                r.type = c.getString(3);
                r.session = c.getString(4);
                r.data = c.getString(5);
                records.add(r);
            }
        }
        return records;
    }

    public synchronized JSONObject latestHeader(String appkey) throws JSONException {
        try (Cursor c = getReadableDatabase().query("headers", new String[]{"data"}, "appkey = ?",
                new String[]{String.valueOf(appkey)}, null, null, null)) {
            return c.moveToFirst() ? new JSONObject(c.getString(0)) : null;
        }
    }

    public synchronized void delete(long id) {
        getWritableDatabase().delete("records", "_id = ?", new String[]{String.valueOf(id)});
    }
}
