package unnamed;

import com.dalrira.news.config.ComparatorWithFlag;

abstract class FlagComparator<T> {
  boolean isNone(int flag) {
    return flag == 0;
  }

  boolean hasFlag(int flag, @ComparatorWithFlag.Checkable int checkFlag) {
    return (flag & checkFlag) > 0;
  }

  /**
   * Exact match only: 3 (1|2) is not treated as modified.
   */
  boolean isModified(int flag) {
    return flag == 1;
  }
}
