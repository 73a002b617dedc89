package unnamed;

/**
 * The password as the account server takes it: never in plain text, as the MD5 hex (upper case) of the typed
 * password.
 */
public class PwdUtils {
    public static String encrypt(String pwd) {
        return pwd == null ? "" : Md5Utils.md5String(pwd);
    }
}
