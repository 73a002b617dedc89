/*
 * Null-tolerant helpers for collections, lists and arrays. The emptiness checks treat null as
 * empty, and the lookups return null instead of throwing when a list is null or an index is out of
 * range. The trimming methods remove elements in place from either end of a list.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    public static int sizeOf(Collection<?> collection) {
        // A null collection gives -1 rather than 0, so callers can tell null from empty.
        return collection == null ? -1 : collection.size();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }


    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static void removeLastN(List<?> list, int n) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (n <= 0) {
            return;
        }
        // The size is re-read on each pass and the loop stops once the list is empty. For example,
        // n = 5 on a 3-element list removes 3 elements and returns normally.
        for (int i = 0; i < n; i++) {
            int size = list.size();
            if (size == 0) {
                break;
            }
            list.remove(size - 1);
        }
    }

    public static void removeFirstN(List<?> list, int n) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (n <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            if (list.isEmpty()) {
                break;
            }
            // Each remove(0) on an array-backed list shifts all remaining elements down by one.
            list.remove(0);
        }
    }

    public static <T> T getLast(List<T> list) {
        if (isEmpty(list)) { return null; }
        return list.get(list.size() - 1);
    }

    public static <T> T getOrNull(List<T> list, int index) {
        if (isEmpty(list)) { return null; }
        if (index < 0 || index >= list.size()) { return null; }
        return list.get(index);
    }

    /**
     * Only the item or the addition may be null; a null target collection throws
     * NullPointerException.
     */
    public static <T> void addIfNotNull(Collection<T> collection, T item) {
        if (item != null) {
            collection.add(item);
        }
    }

    public static <T> void addAllIfNotNull(Collection<T> collection, Collection<T> addition) {
        if (addition != null) {
            collection.addAll(addition);
        }
    }
}
