package unnamed;

import android.util.Base64;

/**
 * The text form of the encrypted account data that DESEncoder stores: Base64 without line breaks.
 */
public class ByteCodec {
    public static byte[] encode(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return data == null ? null : Base64.decode(data, Base64.NO_WRAP);
    }
}
