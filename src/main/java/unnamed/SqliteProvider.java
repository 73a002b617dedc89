/*
 * Keeps per-app login tickets in a local SQLite file, in one table of (appId, name, value) rows
 * whose values are encrypted with DESEncoder using the appId as key. getUser, putUser and
 * removeUser each take the instance lock, open the database, work on the "user.tkt" row through
 * the private meta helpers, and close the database in finally, so no connection is held between
 * calls. On a version change, onUpgrade copies rows out, recreates the table and inserts them
 * back. The rtkt, host and user-info operations only log and return a fixed value.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SqliteProvider extends SQLiteOpenHelper implements AccountStore {
    private static AccountStore instance = null;

    private SqliteProvider(Context context) {
        // Database "uac4app.db" at schema version 2. SQLiteOpenHelper calls onUpgrade the next
        // time an older file is opened.
        super(context, "uac4app.db", (SQLiteDatabase.CursorFactory)null, 2);
    }

    public static synchronized AccountStore getInstance(Context context) {
        if(instance == null) {
            Context ctx = context.getApplicationContext();
            instance = new SqliteProvider(ctx);
        }

        return instance;
    }

    /**
     * Drops any existing table first, so the same method both creates a fresh schema and clears
     * the old one during upgrade. The INTEGER PRIMARY KEY column is SQLite's rowid, which is why a
     * successful insert returns a positive row id.
     */
    private boolean createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS user_online");
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ").append("user_online").append(" (").append("_id").append(" INTEGER PRIMARY KEY, ").append("appId").append(" TEXT, ").append("name").append(" TEXT, ").append("value").append(" TEXT");
        sql.append(");");
        db.execSQL(sql.toString());
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            UacLog.info("LocalSqlite3Provider", "[db:" + db.hashCode() + "]" + "[oldVersion:" + oldVersion + "]" + "[newVersion:" + newVersion + "" + "update db start");
            // Equal versions mean there is no schema change, so the rows are left untouched.
            if(newVersion == oldVersion) {
                return;
            }

            // All rows are read into memory first, because the table is dropped before they are
            // written back.
            Cursor cursor = db.query("user_online", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
            ArrayList objs = new ArrayList();

            while(cursor.moveToNext()) {
                HashMap row = new HashMap();
                String cachedAppId = cursor.getString(cursor.getColumnIndex("appId"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String oldValue = cursor.getString(cursor.getColumnIndex("value"));
                row.put("appId", cachedAppId);
                row.put("name", name);
                row.put("value", oldValue);
                objs.add(row);
            }

            cursor.close();
            db.execSQL("DROP TABLE IF EXISTS user_online");
            this.createTable(db);
            Iterator iterator = objs.iterator();

            // Each saved row is written again through insertMetaValue, which passes the stored
            // value through DESEncoder.encryptToString with its appId before inserting.
            while(iterator.hasNext()) {
                HashMap obj = (HashMap)iterator.next();
                String appId = (String)obj.get("appId");
                String oldValue = (String)obj.get("value");
                String newValue = oldValue;
                this.insertMetaValue(db, appId, (String)obj.get("name"), newValue);
            }

            UacLog.info("LocalSqlite3Provider", "[db:" + db.hashCode() + "]" + "[oldVersion:" + oldVersion + "]" + "[newVersion:" + newVersion + "" + "size: " + objs.size() + " update db stop");
        } catch (Throwable e) {
            // Errors are logged instead of rethrown, so the helper carries on opening the database
            // after a failed copy.
            UacLog.errorWithThrowable("LocalSqlite3Provider", "[db:" + db.hashCode() + "]" + "[oldVersion:" + oldVersion + "]" + "[newVersion:" + newVersion + "] update db failed(Throwable)", e);
        }

    }

    @Override
    public TktEntity getUser(String appId) {
        // The lock spans open, read and close because every call closes the shared database
        // object. Without it, one thread could close the database while another is still reading.
        synchronized(this) {
            SQLiteDatabase db = this.getReadableDatabase();

            try {
                // Checking presence first lets a missing ticket return null without the "no meta
                // data" warning that readMetaValue would log.
                if(this.hasMetaValue(db, appId, "user.tkt")) {
                    String json = this.readMetaValue(db, appId, "user.tkt");
                    return TktEntity.fromJson(json);
                }

                return null;
            } finally {
                this.closeDatabase(db);
            }
        }
    }

    @Override
    public boolean putUser(String appId, TktEntity user) {
        // An empty appId or a ticket that fails TktEntity.isValid is rejected before the database
        // is opened.
        if(StringUtils4.isEmpty(appId) || !TktEntity.isValid(user)) {
            UacLog.error("LocalSqlite3Provider", "put tkt failed(illegal paramter)");
            return false;
        } else {
            synchronized(this) {
                SQLiteDatabase db = this.getWritableDatabase();

                try {
                    // Deleting before inserting keeps at most one "user.tkt" row per appId, since
                    // the table has no unique constraint on (appId, name). If the insert then
                    // fails, the earlier ticket is already gone and getUser returns null.
                    this.deleteMetaValue(db, appId, "user.tkt");
                    return this.insertMetaValue(db, appId, "user.tkt", user.toString());
                } finally {
                    this.closeDatabase(db);
                }
            }
        }
    }

    @Override
    public boolean removeUser(String appId) {
        synchronized(this) {
            SQLiteDatabase db = this.getWritableDatabase();

            try {
                // Reports true whenever the delete statement runs, even if no row matched.
                return this.deleteMetaValue(db, appId, "user.tkt");
            } finally {
                this.closeDatabase(db);
            }
        }
    }

    /**
     * Returns the decrypted value of the first matching row. It returns null when no row matches
     * or when any step throws. Duplicate rows only produce a warning, and the first one returned
     * wins.
     */
    private String readMetaValue(SQLiteDatabase db, String appId, String name) {
        Cursor c = null;
        String value = null;

        try {
            c = db.query("user_online", new String[]{"value"}, "appId=? AND name=?", new String[]{appId, name}, (String)null, (String)null, (String)null);
            if(c != null) {
                if(c.getCount() > 1) {
                    UacLog.warn("LocalSqlite3Provider", "[appId:" + appId + "][name:" + name + "] there're " + c.getCount() + " meta datas");
                }

                if(c.moveToFirst()) {
                    value = c.getString(c.getColumnIndex("value"));
                    // The appId is the decryption key, so a value can only be read back under the
                    // same appId it was written with.
                    value = DESEncoder.decryptFromString(value, appId);
                } else {
                    UacLog.warn("LocalSqlite3Provider", "[appId:" + appId + "][name:" + name + "] there's " + "no meta data");
                }
            }
        } catch (Throwable e) {
            UacLog.errorWithThrowable("LocalSqlite3Provider", "[db:" + db.hashCode() + "]" + "[appId:" + appId + "][name:" + name + "] get meta data failed(Throwable)", e);
        } finally {
            if(c != null) {
                c.close();
            }

        }

        return value;
    }

    private boolean hasMetaValue(SQLiteDatabase db, String appId, String name) {
        boolean hasValue = false;
        Cursor c = null;

        try {
            c = db.query("user_online", (String[])null, "appId=? AND name=?", new String[]{appId, name}, (String)null, (String)null, (String)null);
            // At least one matching row counts as present. A failed query is logged and reported
            // as absent.
            if(c != null && c.getCount() > 0) {
                hasValue = true;
            }
        } catch (Throwable e) {
            UacLog.errorWithThrowable("LocalSqlite3Provider", "[db:" + db.hashCode() + "]" + "[appId:" + appId + "][name:" + name + "] query meta data failed(Throwable)", e);
        } finally {
            if(c != null) {
                c.close();
            }

        }

        return hasValue;
    }

    private boolean insertMetaValue(SQLiteDatabase db, String appId, String name, String value) {
        ContentValues values = new ContentValues();

        try {
            values.put("appId", appId);
            values.put("name", name);
            // The value is encrypted with the appId as key before storing, matching the decryption
            // in readMetaValue.
            value = DESEncoder.encryptToString(value, appId);
            values.put("value", value);
            long rowId = db.insert("user_online", (String)null, values);
            // SQLiteDatabase.insert returns -1 on error, so only a positive row id counts as
            // success.
            if(rowId > 0L) {
                return true;
            } else {
                UacLog.error("LocalSqlite3Provider", "[appId:" + appId + "][name:" + name + "][value:" + value + "] put meta failed");
                return false;
            }
        } catch (Throwable e) {
            UacLog.errorWithThrowable("LocalSqlite3Provider", "[db:" + db.hashCode() + "]" + "[appId:" + appId + "][name:" + name + "][value:" + value + "] put meta failed(Throwable)", e);
            return false;
        }
    }

    private boolean deleteMetaValue(SQLiteDatabase db, String appId, String name) {
        try {
            // The number of deleted rows is ignored, so zero matches still returns true.
            db.delete("user_online", "appId=? AND name=?", new String[]{appId, name});
            return true;
        } catch (Throwable e) {
            UacLog.errorWithThrowable("LocalSqlite3Provider", "[db:" + db.hashCode() + "]" + "[appId:" + appId + "][name:" + name + "] remove meta failed(Throwable)", e);
            return false;
        }
    }

    /**
     * Failures while closing are only logged, so they cannot replace the result the caller's try
     * block already returned.
     */
    private void closeDatabase(SQLiteDatabase db) {
        if(db != null) {
            try {
                db.close();
            } catch (Throwable e) {
                UacLog.errorWithThrowable("LocalSqlite3Provider", "[db:" + db.hashCode() + "] close failed(Throwable)", e);
            }

        }
    }

    /**
     * This store handles only per-app tickets. The remaining AccountStore operations log and
     * return null for reads or true for writes, and CompositeProvider sends them to other stores.
     */
    @Override
    public RtktEntity getRtkt() {
        UacLog.warn("LocalSqlite3Provider", "[method:getRTKT] unsupported, nothing to do");
        return null;
    }

    @Override
    public boolean putRtkt(RtktEntity entity) {
        UacLog.warn("LocalSqlite3Provider", "[method:putRTKT] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean updateUser(String key, String value) {
        UacLog.warn("LocalSqlite3Provider", "[method:updateUser] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean putUserItem(String user, String key, String value) {
        UacLog.warn("LocalSqlite3Provider", "[method:putUserItem] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean putUserInfo(String uid, Bundle userInfo) {
        UacLog.warn("LocalSqlite3Provider", "[method:putUserInfo] unsupported, nothing to do");
        return true;
    }

    @Override
    public HostEntity getHost() {
        UacLog.warn("LocalSqlite3Provider", "[method:getHost] unsupported, nothing to do");
        return null;
    }
}
