package unnamed;

abstract class FlagComparator<T> {
  /** Marks an int parameter that takes one of the comparison flag bits. */
  @interface Checkable {
  }

  boolean isNone(int flag) {
    return flag == 0;
  }

  boolean hasFlag(int flag, @Checkable int checkFlag) {
    return (flag & checkFlag) > 0;
  }

  /**
   * Exact match only: 3 (1|2) is not treated as modified.
   */
  boolean isModified(int flag) {
    return flag == 1;
  }
}
