/*
 * Encodes bytes as standard Base64 with '=' padding, and can optionally put CRLF after every 76
 * output characters. A static block fills ALPHABET with the 64 output symbols and DECODABET with
 * the reverse lookup. encodeWrapped sizes the output array first. It then turns each full 3-byte
 * group into 4 symbols and writes one padded last group for any 1 or 2 bytes left over.
 */
package unnamed;

/**
 * Base64 编码（标准字母表，可选每76个字符插入CRLF换行）
 */
public class Base64Coder {
    /**
     * The equals sign (=) as a byte.
     */
    private final static byte EQUALS_SIGN = (byte) '=';
    /**
     * Separator written when wrapping is on; its length enters both the output size and the
     * line-boundary arithmetic in encodeWrapped.
     */
    private static final byte[] lineSeparator = "\r\n".getBytes();
    /**
     * The 64 valid Base64 values.
     */
    private final static byte[] ALPHABET;
    /**
     * Translates a Base64 value to either its 6-bit reconstruction value
     * or a negative number indicating some other meaning.
     **/
    private final static byte[] DECODABET;

    static {
        // POPULATE ALPHABET ARRAY
        ALPHABET = new byte[64];

        // One counter runs across all four fills, so the 26 upper-case letters, 26 lower-case
        // letters, 10 digits, '+' and '/' take indices 0–63 in that order, e.g. 'a' at 26 and '0'
        // at 52.
        int i = 0;
        for (byte b = 'A'; b <= 'Z'; b++) {
            ALPHABET[i++] = b;
        }
        for (byte b = 'a'; b <= 'z'; b++) {
            ALPHABET[i++] = b;
        }
        for (byte b = '0'; b <= '9'; b++) {
            ALPHABET[i++] = b;
        }
        ALPHABET[i++] = '+';
        ALPHABET[i++] = '/';

        // POPULATE DECODABET ARRAY
        DECODABET = new byte[0xFF];

        // Bytes that are not Base64 symbols keep -1, so a lookup can tell them apart from the
        // valid values 0–63.
        for (i = 0; i < 0xFF; i++) {
            DECODABET[i] = -1;
        }

        // Inverse of the ALPHABET layout: 'A'..'Z' map to 0–25, 'a'..'z' to 26–51 and '0'..'9' to
        // 52–61.
        for (i = 'Z'; i >= 'A'; i--) {
            DECODABET[i] = (byte) (i - 'A');
        }

        for (i = 'z'; i >= 'a'; i--) {
            DECODABET[i] = (byte) (i - 'a' + 26);
        }

        for (i = '9'; i >= '0'; i--) {
            DECODABET[i] = (byte) (i - '0' + 52);
        }

        DECODABET['+'] = 62;
        DECODABET['/'] = 63;
    }

    public static byte[] encode(byte[] source) {
        return encodeWrapped(source, false);
    }

    public static byte[] encodeWrapped(byte[] bytes, boolean wrapWithLineBreaks) {
        // Four symbols for each started 24-bit group, e.g. 4 bytes = 32 bits → two groups → 8
        // symbols; empty input gives an empty array.
        int bitCount = bytes.length * 8;
        int encodeByteCount = bitCount % 24 == 0 ? bitCount / 24 * 4 : (bitCount / 24 + 1) * 4;
        int totalLineBreakCount = 0;
        if (wrapWithLineBreaks) {
            if (lineSeparator.length != 0) {
                // One separator is reserved for each started 76-symbol line, the last one
                // included, e.g. 80 symbols → ceil(80/76) = 2 separators → 84 bytes.
                totalLineBreakCount = ((int) Math.ceil(encodeByteCount / 76.0F));
            } else {
                totalLineBreakCount = 0;
            }
            encodeByteCount += (lineSeparator.length * totalLineBreakCount);
        }
        // 76 means the current encode line must not over 76 chars, if over, a new line will be append
        byte[] encodeBytes = new byte[encodeByteCount];
        int len;
        int i;
        int blockCount;
        int lineBreakCount = 0;
        int encodeLineLimit = 76;
        len = bytes.length;
        int stopByteIdx = encodeLineLimit;
        blockCount = 0;
        // i steps through the output 4 symbols at a time while blockCount counts the 3-byte groups
        // consumed; the trailing 1 or 2 bytes are handled after the loop.
        for (i = 0; blockCount < len / 3; i += 4) {
            byte firstByte = bytes[3 * blockCount];
            byte secondByte = bytes[3 * blockCount + 1];
            byte thirdByte = bytes[3 * blockCount + 2];
            byte newByte1 = (byte) (secondByte & 15);
            byte newByte2 = (byte) (firstByte & 3);
            // Java shifts sign-extend, so for a negative byte the XOR clears the copied sign bits
            // and the byte cast drops the rest, leaving the top 6 bits as 0–63; newByte4 and
            // newByte5 do the same for the top 4 and 2 bits.
            byte newByte3 = (byte) ((firstByte & -128) == 0 ? firstByte >> 2 : firstByte >> 2 ^ 192);
            byte newByte4 = (byte) ((secondByte & -128) == 0 ? secondByte >> 4 : secondByte >> 4 ^ 240);
            byte newByte5 = (byte) ((thirdByte & -128) == 0 ? thirdByte >> 6 : thirdByte >> 6 ^ 252);
            // Example "Man" = 0x4D 0x61 0x6E: 19, (1<<4)|6 = 22, (1<<2)|1 = 5 and 46 give "TWFu".
            encodeBytes[i] = ALPHABET[newByte3];
            encodeBytes[i + 1] = ALPHABET[newByte2 << 4 | newByte4];
            encodeBytes[i + 2] = ALPHABET[newByte1 << 2 | newByte5];
            encodeBytes[i + 3] = ALPHABET[thirdByte & 63];
            blockCount++;
            // 76 is a multiple of 4, so a line always ends on a group boundary, e.g. at i = 72 the
            // CRLF goes to 76–77, stopByteIdx becomes 154 and i skips the separator.
            if (wrapWithLineBreaks && i + 4 == stopByteIdx) {
                System.arraycopy(lineSeparator, 0, encodeBytes, i + 4, lineSeparator.length);
                ++lineBreakCount;
                stopByteIdx = 76 * (lineBreakCount + 1) + lineSeparator.length * lineBreakCount;
                i += lineSeparator.length;
            }
        }
        // One leftover byte gives two symbols from its 8 bits, with zeros filling the low bits of
        // the second, plus "==".
        if (blockCount * 3 + 1 == len) {
            byte firstByte = bytes[blockCount * 3];
            byte newByte2 = (byte) (firstByte & 3);
            byte newByte3 = (byte) ((firstByte & -128) == 0 ? firstByte >> 2 : firstByte >> 2 ^ 192);
            encodeBytes[i] = ALPHABET[newByte3];
            encodeBytes[i + 1] = ALPHABET[newByte2 << 4];
            encodeBytes[i + 2] = EQUALS_SIGN;
            encodeBytes[i + 3] = EQUALS_SIGN;
        } else if (blockCount * 3 + 2 == len) {
            byte firstByte = bytes[blockCount * 3];
            byte secondByte = bytes[blockCount * 3 + 1];
            byte newByte1 = (byte) (secondByte & 15);
            byte newByte2 = (byte) (firstByte & 3);
            byte newByte3 = (byte) ((firstByte & -128) == 0 ? firstByte >> 2 : firstByte >> 2 ^ 192);
            byte newByte4 = (byte) ((secondByte & -128) == 0 ? secondByte >> 4 : secondByte >> 4 ^ 240);
            encodeBytes[i] = ALPHABET[newByte3];
            encodeBytes[i + 1] = ALPHABET[newByte2 << 4 | newByte4];
            encodeBytes[i + 2] = ALPHABET[newByte1 << 2];
            encodeBytes[i + 3] = EQUALS_SIGN;
        }

        // Writes the last line's separator when the loop did not, e.g. 60 input bytes put one CRLF
        // at 76–77 and this one at 82–83.
        if (wrapWithLineBreaks && lineBreakCount < totalLineBreakCount) {
            System.arraycopy(lineSeparator, 0, encodeBytes, encodeByteCount - lineSeparator.length, lineSeparator.length);
        }
        return encodeBytes;
    }
}
