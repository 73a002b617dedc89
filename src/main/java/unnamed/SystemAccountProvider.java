/*
 * Reads and writes the shared account record (rtkt) and user info through external content
 * providers on fixed content URIs, using ContentResolver query and insert. getRtkt builds an
 * RtktEntity from the first row, decrypting pwd with the user name as key. putRtkt does the
 * reverse, encrypting pwd with the user name before inserting. putUserInfo copies a Bundle into
 * ContentValues for a separate user-info provider. Every method catches Throwable and logs it,
 * returning null or false instead of throwing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Iterator;

public class SystemAccountProvider extends BaseProvider {
    private static AccountStore instance = null;
    /**
     * The country column name is kept in one field so that reading, where the column is optional,
     * and writing use the same name.
     */
    private String countryColumn = "country";
    private Context context = null;

    private SystemAccountProvider(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the instance from that caller's application context. Later calls
     * return the same object whatever context they pass.
     */
    public static AccountStore getInstance(Context context) {
        if(instance == null) {
            Context ctx = context.getApplicationContext();
            instance = new SystemAccountProvider(ctx);
        }

        return instance;
    }

    @Override
    public RtktEntity getRtkt() {
        RtktEntity rt = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;

        try {
            // A null projection asks the provider for all of its columns.
            c = resolver.query(Uri.parse("content://com.dalrira.uac.android.systemaccount"), (String[])null, (String)null, (String[])null, (String)null);
            if(c != null) {
                if(c.getCount() > 1) {
                    UacLog.warn("QikuSystemProvider", "there\'re " + c.getCount() + " ContentProvider rtkts");
                }

                // Only the first row is used. Extra rows only produce the warning above.
                if(c.moveToFirst()) {
                    String user = c.getString(c.getColumnIndex("user"));
                    String pwd = c.getString(c.getColumnIndex("pwd"));
                    // The user name is the decryption key, mirroring the encryption in putRtkt.
                    pwd = DESEncoder.decryptFromString(pwd, user);
                    String uid = c.getString(c.getColumnIndex("uid"));
                    String rtkt = c.getString(c.getColumnIndex("rtkt"));
                    String loginSource = c.getString(c.getColumnIndex("loginsource"));
                    String inputAccount = c.getString(c.getColumnIndex("inputaccount"));
                    String q = c.getString(c.getColumnIndex("Q"));
                    String t = c.getString(c.getColumnIndex("T"));
                    String qid = c.getString(c.getColumnIndex("qid"));
                    String country = "{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}";
                    // getColumnIndex returns -1 when the provider has no country column. In that
                    // case the default country JSON above is used and an entity is still built.
                    if(c.getColumnIndex(this.countryColumn) != -1) {
                        country = c.getString(c.getColumnIndex(this.countryColumn));
                    }

                    rt = new RtktEntity(country, user, pwd, uid, rtkt, loginSource, inputAccount, q, t, qid);
                    UacLog.info("QikuSystemProvider", "get rtkt (" + rt + ")");
                } else {
                    UacLog.warn("QikuSystemProvider", "there\'s no rtkt from ContentProvider");
                }
            }
        } catch (Throwable e) {
            // On any failure rt stays null, so callers see the same result as when there is no
            // row.
            UacLog.error("QikuSystemProvider", "[db:" + resolver.hashCode() + "] " + "get " + " rtkt from ContentProvider failed(Throwable)" + e);
        } finally {
            if(c != null) {
                c.close();
            }

        }

        return rt;
    }

    @Override
    public boolean putRtkt(RtktEntity entity) {
        ContentResolver resolver = this.context.getContentResolver();
        ContentValues initialValues = new ContentValues();
        // rc reflects only whether an exception was thrown. The Uri returned by insert is not
        // inspected.
        boolean rc = true;

        try {
            Uri uri = Uri.parse("content://com.dalrira.uac.android.systemaccount");
            initialValues.put("uid", entity.getUid());
            initialValues.put("preferred", Integer.valueOf(1));
            initialValues.put("user", entity.getUser());
            // The password is encrypted with the user name as key before leaving the app, so
            // getRtkt can decrypt it with the same field.
            initialValues.put("pwd", DESEncoder.encryptToString(entity.getPwd(), entity.getUser()));
            initialValues.put("rtkt", entity.getRtktValue());
            initialValues.put("loginsource", entity.getLoginSource());
            initialValues.put("inputaccount", entity.getInputAccount());
            initialValues.put("Q", entity.getQ());
            initialValues.put("T", entity.getT());
            initialValues.put("qid", entity.getQid());
            initialValues.put(this.countryColumn, entity.getCountry());
            initialValues.put("jar_version", "WX_5.0.0");
            resolver.insert(uri, initialValues);
        } catch (Throwable e) {
            UacLog.error("QikuSystemProvider", "[db:" + resolver.hashCode() + "]" + "[entity：" + entity.toString() + "] " + "put " + " rtkt to ContentProvider failed(Throwable)" + e);
            rc = false;
        }

        return rc;
    }

    @Override
    public boolean putUserInfo(String uid, Bundle userInfo) {
        boolean rc = true;
        ContentValues initialValues = new ContentValues();
        ContentResolver resolver = this.context.getContentResolver();

        try {
            String uri = "content://com.cloudsync.android.uac.provider.userinfo";
            // Each Bundle key becomes a column of the same name, with its value read as a string
            // through BundleIntentUtils.
            Iterator keys = userInfo.keySet().iterator();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                initialValues.put(key, BundleIntentUtils.getBundleString(userInfo, key));
            }

            // uid and jar_version are put after the loop, so they override any Bundle entries with
            // the same keys.
            initialValues.put("uid", uid);
            initialValues.put("jar_version", "WX_5.0.0");
            resolver.insert(Uri.parse(uri), initialValues);
        } catch (Throwable e) {
            UacLog.error("QikuSystemProvider", "[uid:" + uid + "]" + "[userInfo:" + userInfo + "] " + "putUserInfo user info failed(Throwable)" + e);
            rc = false;
        }

        return rc;
    }
}
