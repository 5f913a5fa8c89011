/*
 * Turns an rx Observer callback into a return value for tests. The observer keeps the latest
 * onNext value or the onError throwable, and Host.waitFor runs the main looper until one of them
 * is set.
 */
package io.dcloud;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import rx.Observer;

/** Calls an rx.Observer-style API and waits for its answer on the main looper. */
public final class Await {
    private Await() {
    }

    public static <T> T call(Consumer<Observer<T>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new Observer<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                result.set(e);
            }

            @Override
            public void onNext(T t) {
                result.set(t);
            }
        });
        Host.waitFor(() -> result.get() != null);
        // An error fails the test, while a null onNext never counts as an answer and ends in a
        // timeout.
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }
}
