/*
 * Builds the query maps for the news API's token, list and click-report calls, and stores token
 * and session state in private preferences. initParams copies QihooConfig and device values into a
 * shared params map. Each build method copies that map and adds keys for its call, so initParams
 * must run again after the config changes. Token maps are signed with SHA-1 over the timestamp,
 * nonce and config values. List maps reuse a session id that renews after 60 seconds, and the
 * stored token is tied to the uid that saved it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dalrira.news.feed.res.qihoo.QihooNews;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class QihooRequestParams {
    private Context context;
    private SharedPreferences prefs;
    private Random random = new Random();
    /**
     * Common parameters for every request; the build methods copy this map instead of changing it.
     */
    private Map<String, String> params = new HashMap<>();

    private String appId;

    private String signKey;

    private String packageName;  // 包名

    private String appVersion;   // 版本号

    private String osName;   // 操作系统

    private String osVersion;    // 系统版本号

    private String deviceModel;  // 设备型号

    private String screenResolution; // 屏幕分辨率, e.g. 1080x1920

    private String locale;   // 语言类型

    private String channel;  // 网络运营商

    private String deviceType;

    private String protocolVersion;

    private String format;   // 期望返回的结果类型, E.g. json

    private String uid;

    private String sessionId;

    public QihooRequestParams(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("com.dalrira.news.prefer.QIHOO_NEWS", Context.MODE_PRIVATE);

        initParams();
    }

    /**
     * Called by the constructor and again after config reloads. Every key is overwritten, and the
     * session id is always renewed here.
     */
    public void initParams() {
        Map<String, String> map = params;

        appId = QihooConfig.appId;
        putParam(map, "ap", appId);

        signKey = QihooConfig.appKey;
        putParam(map, "sign", signKey);

        packageName = QihooConfig.appPackage;
        putParam(map, "pn", packageName);

        osName = "android";
        putParam(map, "os", osName);

        osVersion = Build.VERSION.RELEASE;
        putParam(map, "ov", osVersion);

        deviceModel = Build.MODEL;
        putParam(map, "dm", deviceModel);

        appVersion = "2.20.0010";
        putParam(map, "version", appVersion);

        screenResolution = DeviceUtils4.getScreenWidth() + "x" + DeviceUtils4.getScreenHeight();
        putParam(map, "sr", screenResolution);

        locale = currentLocale();
        putParam(map, "ln", locale);

        channel = DeviceUtils4.getNetworkOperatorName(context);
        putParam(map, "cn", channel);

        deviceType = "0";
        putParam(map, "device", deviceType);

        format = "json";
        putParam(map, "f", format);

        sessionId = obtainSessionId(true);
        putParam(map, "usid", sessionId);

        protocolVersion = "1";
        putParam(map, "sv", protocolVersion);

        uid = resolveUid();
        putParam(map, "u", uid);
    }

    private String resolveUid() {
        String s = UidKeeper2.getHashedUid(context);
        Logger3.info("QihooNews", "getUid =%s", s);
        return s;
    }

    /**
     * ts is in seconds and rn is a non-negative int. chc signs both, so all three must come from
     * this same call.
     */
    Map<String, String> buildTokenParams() {

        Map<String, String> map = new HashMap<>();
        map.putAll(params);

        String ts = String.valueOf(TimeUtils.currentSeconds());
        String rn = nonce();
        putParam(map, "ts", ts);
        putParam(map, "rn", rn);

        String chc = sign(ts, rn);
        putParam(map, "chc", chc);

        return map;
    }

    Map<String, String> buildNewsParams(int n, String accessToken, String action, String category) {
        Map<String, String> map = new HashMap<>();
        map.putAll(params);

        putParam(map, "access_token", accessToken);

        // Reuses the stored session unless it is 60 seconds old or more, and replaces the usid
        // that initParams set.
        String session = obtainSessionId(false);
        putParam(map, "usid", session);

        // n, number of news, will be request at one time
        putParam(map, "n", n);

        putParam(map, "scene", QihooConfig.appScene);

        putParam(map, "c", category);

        putParam(map, "action", action);

        return map;
    }

    /**
     * Most fields come from the clicked item. t is in milliseconds, unlike ts in token requests,
     * and style is the string that buildFeed set.
     */
    Map<String, String> buildReportParams(String cat, String channel, QihooNews.News news) {
        Map<String, String> map = new HashMap<>();
        map.putAll(params);

        putParam(map, "uid", uid);

        putParam(map, "url", CryptoUtils2.encodeUrl(news.getU()));

        putParam(map, "channel", cat);

        putParam(map, "a", news.getA());

        putParam(map, "sid", news.getSid());

        putParam(map, "c", news.getC());

        putParam(map, "source", news.getSource());

        putParam(map, "t", System.currentTimeMillis());

        putParam(map, "scene", QihooConfig.appScene);

        putParam(map, "func", "click");

        putParam(map, "s", protocolVersion);

        putParam(map, "act", "click");

        putParam(map, "referer", "list");

        putParam(map, "style", news.getStyleStr());

        return map;
    }

    private String nonce() {
        // Ranges from 0 to Integer.MAX_VALUE - 1.
        return String.valueOf(random.nextInt(Integer.MAX_VALUE));
    }

    // key       = string.Concat(ts, rn, Config.ApId, Config.SignKey, Config.AppPackage, Config.SecretKey)
    private String sign(String ts, String nonce) {
        // Concatenates in a fixed order: ts, nonce, appId, signKey, packageName, then the current
        // QihooConfig.appSecret. getBytes uses the platform default charset.
        String sb = ts +
                nonce +
                appId +
                signKey +
                packageName +
                QihooConfig.appSecret;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            messagedigest.update(sb.getBytes());
            byte digest[] = messagedigest.digest();
            int j = digest.length;
            char hex[] = new char[j * 2];
            int k = 0;
            // Each byte gives two lowercase hex digits, high nibble first: (byte)0xA3 → 'a', '3'.
            // The shift binds tighter than & 0xf, so the mask removes the sign extension.
            for (byte bytes[] = digest; k < bytes.length; ) {
                byte b = bytes[k];
                hex[k * 2] = HEX_DIGITS[0xf & b >> 4];
                hex[k * 2 + 1] = HEX_DIGITS[b & 0xf];
                k++;
            }

            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // If SHA1 is unavailable the signature is empty.
            return "";
        }
    }

    /**
     * With renew, a new UUID is always made and stored with the current time. Otherwise the stored
     * id is reused until 60 seconds after it was created: stored at 1000, it is reused at 1059 and
     * replaced at 1060. Reuse does not refresh the stored time.
     */
    private String obtainSessionId(boolean renew) {
        if (renew) {
            String sessionId = UUID.randomUUID().toString();
            prefs.edit()
                    .putString("sid", sessionId)
                    .putLong("sid_ts", TimeUtils.currentSeconds())
                    .apply();
            return sessionId;
        }

        long stored = prefs.getLong("sid_ts", 0);
        String sessionId = prefs.getString("sid", null);

        // 超过1分钟， 重新生成
        if (sessionId == null || TimeUtils.currentSeconds() >= stored + 60) {
            sessionId = obtainSessionId(true);
        }

        return sessionId;
    }

    private static char HEX_DIGITS[] = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Returns null when the token was saved for another uid or its expiry passed more than 60
     * seconds ago: expires 1000 is still returned at now 1060 but not at 1061.
     */
    String getCachedToken() {
        long expires = prefs.getLong("expires", 0);
        String token = prefs.getString("token", null);
        String probablyUid = prefs.getString("uid", null);
        if (!TextUtils.equals(probablyUid, uid) || expires < (TimeUtils.currentSeconds() - 60)) {
            // 超过1分钟, 认为failed
            return null;
        }
        return token;
    }

    /**
     * Stores the current uid with the token, so a changed uid invalidates it. saveToken("", 0) is
     * how the factory clears the token.
     */
    void saveToken(String token, long expires) {
        prefs.edit()
                .putString("uid", uid)
                .putLong("expires", expires)
                .putString("token", token)
                .apply();
    }

    private static void putParam(Map<String, String> model, String key, Object value) {
        putParam(model, key, value, true);
    }

    /**
     * A null or empty value becomes "" when shouldPutOnEmpty is true and is left out otherwise.
     * Other values are stored as String.valueOf.
     */
    private static void putParam(Map<String, String> model, String key, Object value, boolean shouldPutOnEmpty) {
        if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
            if (shouldPutOnEmpty) {
                model.put(key, "");
            }
            return;
        }
        model.put(key, String.valueOf(value));
    }

    private static String currentLocale() {
        // Gives language and country joined by a dash, e.g. "zh-CN"; with no country set the
        // result ends in "-".
        return Locale.getDefault().getLanguage() + '-' + Locale.getDefault().getCountry();
    }
}
