package unnamed;

/**
 * 值提供者接口。
 * <p>
 * 定义了提供特定类型数据的能力，
 * 可以通过实现此接口来自定义数据的获取方式。
 * </p>
 *
 * @param <T> 要提供的数据类型
 */
@FunctionalInterface
public interface ValueProvider<T> {
    /**
     * Takes no input; each call may return a new or different value.
     */
    T get();
}
