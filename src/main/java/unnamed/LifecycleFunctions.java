/*
 * Shared RxJava functions for lifecycle binding: one maps errors to a flag, one passes a Boolean
 * through as a filter, and one turns any item into a cancelling Completable.
 */
package unnamed;

import com.qihoo.globalsearch.utils.rxlife.OutsideLifecycleException;

import io.reactivex.Completable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.CancellationException;

public final class LifecycleFunctions {
    static final Function<Throwable, Boolean> outsideLifecycleHandler = new Function<Throwable, Boolean>() {
        @Override
        public Boolean apply(Throwable throwable) throws Exception {
            if (throwable instanceof OutsideLifecycleException) {
                return true;
            }
            // Exceptions.propagate throws for any other error, so the false return is never
            // reached.
            Exceptions.propagate(throwable);
            return false;
        }
    };

    static final Predicate<Boolean> truePredicate = new Predicate<Boolean>() {
        @Override
        public boolean test(Boolean aBoolean) throws Exception {
            return aBoolean;
        }
    };

    static final Function<Object, Completable> cancelCompletableMapper = new Function<Object, Completable>() {
        @Override
        public Completable apply(Object ignore) throws Exception {
            // LifecycleTransformer uses this so that a lifecycle item ends a Completable with a
            // CancellationException.
            return Completable.error(new CancellationException());
        }
    };
}
