package com.dalrira.utils.update.tools;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

public class StringUtils {

  public static String format(String format, Object... object) {
    try {
      return String.format(Locale.getDefault(), format, object);
    } catch (Exception e) {
      // When the pattern and arguments don't fit, the raw pattern and the argument list are
      // returned instead, e.g. "%d" with "x" gives "%d, [x]".
      return format + ", " + Arrays.toString(object);
    }
  }

  public static boolean isNotEmpty(CharSequence str) {
    return !TextUtils.isEmpty(str);
  }

  public static String unicodeToUtf8(String theString) {
    char aChar;
    int len = theString.length();
    StringBuilder outBuffer = new StringBuilder(len);
    for (int x = 0; x < len; ) {
      aChar = theString.charAt(x++);
      if (aChar == '\\') {
        aChar = theString.charAt(x++);
        if (aChar == 'u') {
          // Read the xxxx
          int value = 0;
          for (int i = 0; i < 4; i++) {
            aChar = theString.charAt(x++);
            switch (aChar) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
              value = (value << 4) + aChar - '0';
              break;
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
              value = (value << 4) + 10 + aChar - 'a';
              break;
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
              value = (value << 4) + 10 + aChar - 'A';
              break;
            default:
              throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
            }

          }

          outBuffer.append((char) value);
        } else {
          // Only t, r, n and f become control characters; any other escaped char is kept as
          // itself, without its backslash.
          if (aChar == 't') {
            aChar = '\t';
          } else if (aChar == 'r') {
            aChar = '\r';
          } else if (aChar == 'n') {
            aChar = '\n';
          } else if (aChar == 'f') {
            aChar = '\f';
          }

          outBuffer.append(aChar);
        }
      } else {
        outBuffer.append(aChar);
      }

    }

    return outBuffer.toString();
  }
}
