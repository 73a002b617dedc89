package unnamed;

/**
 * 字符串合并接口。
 * <p>
 * 由两个字符串得到一个字符串。
 * </p>
 */
@FunctionalInterface
public interface StringMerger {
    /**
     * 合并两个字符串
     *
     */
    String merge(String s1, String s2);


}
