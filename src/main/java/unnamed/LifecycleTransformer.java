/*
 * Ends an RxJava stream of any type once a lifecycle Observable emits. Each apply pairs the
 * upstream with that Observable: through takeUntil for most types, or through amb for Completable.
 * Two instances are equal, and hash alike, when they wrap equal lifecycle Observables.
 */
package unnamed;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import org.reactivestreams.Publisher;

/**
 * @desc 绑定生命周期
 */
public final class LifecycleTransformer<T> implements CompletableTransformer, FlowableTransformer<T, T>,
        MaybeTransformer<T, T>, ObservableTransformer<T, T>, SingleTransformer<T, T> {

    final Observable<?> lifecycleObservable;

    public LifecycleTransformer(Observable<?> observable) {
        Preconditions2.requireNonNull(observable, "observable == null");
        this.lifecycleObservable = observable;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(lifecycleObservable);
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        // LATEST keeps only the newest lifecycle item when the Flowable side is not requesting;
        // only the arrival of an item matters.
        return upstream.takeUntil(lifecycleObservable.toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // Only the lifecycle's first item counts. If the lifecycle completes without one,
        // firstOrError signals an error instead.
        return upstream.takeUntil(lifecycleObservable.firstOrError());
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.takeUntil(lifecycleObservable.firstElement());
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        // Whichever source terminates first wins. An upstream completion passes through, and a
        // lifecycle item becomes a CancellationException. A lifecycle that completes with no items
        // makes the result complete.
        return Completable.ambArray(upstream,
                lifecycleObservable.flatMapCompletable(LifecycleFunctions.cancelCompletableMapper));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LifecycleTransformer<?> that = (LifecycleTransformer<?>) o;
        // Equality rests only on the wrapped lifecycle Observable, matching hashCode below.
        return lifecycleObservable.equals(that.lifecycleObservable);
    }

    @Override
    public int hashCode() {
        return lifecycleObservable.hashCode();
    }

    @Override
    public String toString() {
        return "LifecycleTransformer{" +
                "observable=" + lifecycleObservable +
                '}';
    }
}
