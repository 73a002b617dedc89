package unnamed;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

/**
 * @desc LifecycleTransformer工厂类
 */
public class LifecycleTransformerFactory {
    /**
     * Streams end at the first lifecycle item equal to event. Earlier, different events pass by
     * without effect.
     */
    public static <T, R> LifecycleTransformer<T> bindUntilEvent(Observable<R> lifecycle, final R event) {
        Preconditions2.requireNonNull(lifecycle, "lifecycle == null");
        Preconditions2.requireNonNull(event, "event == null");
        return create(filterByEvent(lifecycle, event));
    }

    /**
     * 过滤事件
     *
     * @param lifecycle Observable
     * @param event     事件
     * @param <R>       泛型
     * @return Observable<R>
     */
    private static <R> Observable<R> filterByEvent(Observable<R> lifecycle, final R event) {
        return lifecycle.filter(new Predicate<R>() {
            @Override
            public boolean test(R r) throws Exception {
                // Matching uses equals, so event must be non-null and its equals must fit the
                // lifecycle type.
                return r.equals(event);
            }
        });
    }

    /**
     * 创建一个LifecycleTransformer
     *
     * @param observable Observable
     * @param <T>        泛型
     * @return LifecycleTransformer<T>
     */
    public static <T, R> LifecycleTransformer<T> create(Observable<R> observable) {
        // Any emission of observable ends the bound streams.
        return new LifecycleTransformer<>(observable);
    }
}
