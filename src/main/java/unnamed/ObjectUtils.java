/*
 * Static helpers for null-aware equality and for null checks.
 */
package unnamed;

/**
 * 对象工具类，提供针对Object的实用方法。
 * <p>
 * 主要功能包括：
 * <ul>
 *     <li>检查对象是否非空</li>
 *     <li>对象相等性比较（处理null值）</li>
 * </ul>
 * </p>
 */
public final class ObjectUtils {
    public ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        // Two nulls are equal; a null first argument with a non-null second gives false without
        // calling equals.
        return a == b || a != null && a.equals(b);
    }

    /**
     * Throws NullPointerException for null and otherwise returns the argument, so the check can be
     * used inline.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
