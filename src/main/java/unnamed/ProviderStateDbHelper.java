/*
 * SQLite helper for version 1 of "ProviderState.db", whose providers table stores an integer id
 * and a BLOB per row.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProviderStateDbHelper extends SQLiteOpenHelper {

    public ProviderStateDbHelper(Context context) {
        super(context, "ProviderState.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE providers (_id INTEGER PRIMARY KEY,id INTEGER,data BLOB)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("DROP TABLE IF EXISTS providers");
        onCreate(db);
    }

}
