/*
 * Compresses and decompresses whole byte arrays in memory with the gzip format. Each method wraps
 * the input in byte-array streams, runs a GZIP stream over them and closes all three streams in a
 * finally block, logging any close failure. An IOException during coding is swallowed and shows
 * only as a null return, so callers must check the result for null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip input and output stream
 */
public class GzipUtil {

    /**
     * A null array throws NullPointerException from the ByteArrayInputStream constructor, outside
     * the try, so it reaches the caller.
     */
    public static byte[] compress(byte[] data) {

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        GZIPOutputStream gzip = null;
        try {

            gzip = new GZIPOutputStream(baos);
            gzip.write(data);
            // Closing finishes the deflater and writes the gzip trailer into baos, so baos must be
            // read only after this; the finally block closes the stream again.
            gzip.close();
            // Finished, compressed data is in baos.
            return baos.toByteArray();
        } catch (IOException ex) {
            UacLog.errorWithThrowable("ZipUtils", "gzip failed(IOException)", ex);
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                    UacLog.errorWithThrowable("ZipUtils", "close GZIPOutputStream failed(Exception)", e);
                }
            }
            try {
                bais.close();
            } catch (Exception e) {
                UacLog.errorWithThrowable("ZipUtils", "close ByteArrayInputStream failed(Exception)", e);
            }
            try {
                baos.close();
            } catch (Exception e) {
                UacLog.errorWithThrowable("ZipUtils", "close ByteArrayOutputStream failed(Exception)", e);
            }

        }
        // Reached only after a caught IOException, because the try block returns otherwise.
        return null;
    }

    public static byte[] decompress(byte[] data) {

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        GZIPInputStream gzip = null;
        try {

            // The constructor reads the gzip header at once, so input that isn't gzip fails here
            // and the method returns null.
            gzip = new GZIPInputStream(bais);

            byte[] buf = new byte[1024];
            int num;

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((num = gzip.read(buf)) > 0) {
                baos.write(buf, 0, num);
            }
            return baos.toByteArray();

        } catch (IOException e) {
            // invalid gzip data: fall through and return null
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                    UacLog.error("ZipUtils", "close GZIPInputStream failed(Exception)" + e);
                }
            }
            try {
                bais.close();
            } catch (Exception e) {
                UacLog.error("ZipUtils", "close ByteArrayInputStream failed(Exception)" + e);
            }
            try {
                baos.close();
            } catch (Exception e) {
                UacLog.error("ZipUtils", "close ByteArrayOutputStream failed(Exception)" + e);
            }
        }
        return null;
    }
}
