/*
 * Unit constants: sizes counted in kilobytes (KB is 1) and times in milliseconds.
 */
package com.dalrira.utils.update.tools;

public interface Units {
  long KB = 1L;
  long KB_MB = KB * 1024;
  long KB_GB = KB_MB * 1024;

  long MILLI_SECOND = 1000L;
  long MILLI_MINUTE = MILLI_SECOND * 60;
  long MILLI_HOUR = MILLI_MINUTE * 60;
  long MILLI_DAY = MILLI_HOUR * 24;
  long MILLI_HALF_DAY = MILLI_DAY / 2;
}
