package unnamed;

/**
 * One-way encoding of ids sent to servers, so that no raw id leaves the device.
 */
public final class CryptoUtils2 {
    private CryptoUtils2() {
    }

    /** The hex MD5 of the value ("" for an empty one). */
    public static String encrypt(String value) {
        return CryptoUtils.md5(value);
    }
}
