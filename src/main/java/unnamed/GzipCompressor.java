/*
 * Gzips a string's UTF-8 bytes and returns them as a string with one char per byte, via
 * ISO-8859-1. getBytes("ISO-8859-1") then gives back the exact gzip bytes. Null or empty input
 * comes back unchanged, and an IOException yields an empty string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor {
  public static String compressGzip(String str) {
    if (str == null || str.length() <= 0) {
      return str;
    }
    String compressed = "";
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      GZIPOutputStream zip = null;
      zip = new GZIPOutputStream(out);
      zip.write(str.getBytes(Charset.forName("UTF-8")));
      // close writes the gzip trailer, so it must run before the buffer is read.
      zip.close();
      try {
        compressed = out.toString("ISO-8859-1");
      } catch (IOException e) {
      }
    } catch (IOException e) {
    }
    return compressed;
  }
}
