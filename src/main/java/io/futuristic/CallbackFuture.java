/*
 * Holds one outcome, a value or an exception, set by completed or failed; await blocks for it, and
 * chained steps build new futures from it. A non-null steps list marks the future as pending and
 * queues steps in the order they were attached. settle nulls that list under the lock, wakes any
 * waiters, then runs the queue. Every chaining method goes through chain, which settles a fresh
 * future from this outcome and turns any thrown exception into that future's failure.
 */
package io.futuristic;

import io.futuristic.function.ConsumerWithException;
import io.futuristic.function.ExceptionTrapper;
import io.futuristic.function.FunctionWithException;

import java.util.ArrayList;
import java.util.List;

/**
 * Future that its producer settles once, by its Callback methods; chained steps run then.
 */
public class CallbackFuture<T> implements Future<T>, Callback<T> {

    /**
     * Null once settled; while non-null it means pending and holds the steps attached before then.
     */
    private List<Runnable> steps = new ArrayList<>();
    private T value;
    private Exception exception;

    @Override
    public void completed(T o) {
        settle(o, null);
    }

    @Override
    public void failed(Exception exception) {
        settle(null, exception);
    }

    /**
     * Only the first call wins: later completed or failed calls find steps null and return, so the
     * outcome never changes. Queued steps run after the lock is released, on the settling thread.
     */
    private void settle(T o, Exception e) {
        List<Runnable> waiting;
        synchronized (this) {
            if (steps == null) {
                return;
            }
            value = o;
            exception = e;
            waiting = steps;
            steps = null;
            notifyAll();
        }
        waiting.forEach(Runnable::run);
    }

    @Override
    public synchronized T await() throws Exception {
        // The loop guards against spurious wakeups; settle's notifyAll ends it.
        while (steps != null) {
            wait();
        }
        if (exception != null) {
            throw exception;
        }
        return value;
    }

    @Override
    public Future<T> consume(ConsumerWithException<T> consumer) {
        return chain((next, v) -> {
            consumer.accept(v);
            next.completed(v);
        }, CallbackFuture::failed);
    }

    @Override
    public <R> Future<R> map(FunctionWithException<T, R> function) {
        return chain((next, v) -> next.completed(function.apply(v)), CallbackFuture::failed);
    }

    @Override
    public <R> Future<R> mapFuture(FunctionWithException<T, Future<R>> function) {
        return chain((next, v) -> function.apply(v).consume(next), CallbackFuture::failed);
    }

    @Override
    public <E extends Exception> Future<T> trap(Class<E> exceptionType, ExceptionTrapper<E, T> function) {
        // Values pass straight through. A failure not of exceptionType is rethrown by only and
        // caught in chain, so next fails with that same exception.
        return chain(CallbackFuture::completed, (next, e) -> next.completed(function.trap(only(exceptionType, e))));
    }

    @Override
    public <E extends Exception> Future<T> trapFuture(Class<E> exceptionType, ExceptionTrapper<E, Future<T>> function) {
        return chain(CallbackFuture::completed, (next, e) -> function.trap(only(exceptionType, e)).consume(next));
    }

    /** Returns e as an exceptionType, or rethrows it. */
    private static <E extends Exception> E only(Class<E> exceptionType, Exception e) throws Exception {
        if (!exceptionType.isInstance(e)) {
            throw e;
        }
        return exceptionType.cast(e);
    }

    /** Settles the next future from an outcome of this one. */
    private interface Step<A, R> {
        void run(CallbackFuture<R> next, A outcome) throws Exception;
    }

    private <R> Future<R> chain(Step<T, R> onValue, Step<Exception, R> onFailure) {
        CallbackFuture<R> next = new CallbackFuture<>();
        // Reads value and exception only after settling, when settle no longer changes them.
        Runnable step = () -> {
            try {
                if (exception == null) {
                    onValue.run(next, value);
                } else {
                    onFailure.run(next, exception);
                }
            } catch (Exception e) {
                next.failed(e);
            }
        };
        // If the future is already settled, the step runs at once on the caller's thread, so next
        // may be settled before chain returns.
        synchronized (this) {
            if (steps != null) {
                steps.add(step);
                return next;
            }
        }
        step.run();
        return next;
    }
}
