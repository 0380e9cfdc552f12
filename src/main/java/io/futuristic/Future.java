package io.futuristic;

import io.futuristic.function.ConsumerWithException;
import io.futuristic.function.ExceptionTrapper;
import io.futuristic.function.FunctionWithException;

/**
 * Async value whose operations return new futures, so steps can be chained before the result
 * exists.
 */
public interface Future<T> {

    /**
     * The thread will wait until the result value of the future is available and will return that value
     *
     * @return the value of the future
     * @throws Exception if awaiting the future fails, the exception gets rethrown
     */
    T await() throws Exception;

    /**
     * Consumes the result of the Future and returns a Future<T>
     *
     * @param consumer a consumer which receives the value
     * @return a new Future
     */
    Future<T> consume(ConsumerWithException<T> consumer);

    /**
     * Consumes the overall success of the future, not only if it returns a value, but also if an Exception occurred
     *
     * @param callback a consumer that consumes the result of the async operation
     */
    default void consume(Callback<T> callback) {
        // The trap is on this future, so an exception from completed never reaches
        // failed; the resulting future is dropped.
        trap(Exception.class, e -> {
           callback.failed(e);
           // Rethrowing keeps the trapped future failed; otherwise the trapper would have to
           // invent a T value to return.
           throw e;
        }).consume(r -> callback.completed(r));
    }

    /**
     * A mapping operation
     *
     * @param function the mapping function
     * @param <R> the return type
     * @return a Future of the mapped value
     */
    <R> Future<R> map(FunctionWithException<T,R> function);

    /**
     * A mapping operation
     * The function returns an async object of type <R>
     *
     * @param function the mapping function parsing from <T> to a Future<R>
     * @param <R> the return type
     * @return a Future of the mapped value
     */
    <R> Future<R> mapFuture(FunctionWithException<T,Future<R>> function);

    /**
     * A mapping operation which can catch and handle an exception
     *
     * @param function the mapping function
     * @param exceptionType the type of the exception that should be caught
     * @param <E> the type of the exception
     * @return a Future of the value or the trapped result
     */
    <E extends Exception> Future<T> trap(Class<E> exceptionType, ExceptionTrapper<E,T> function);

    /**
     * A mapping operation with the same properties as trap()
     * The function returns an async object of type <T>
     *
     * @param function the mapping function
     * @param exceptionType the type of the exception that should be caught
     * @param <E> the type of the exception
     * @return a Future of the value or the trapped result
     */
    <E extends Exception> Future<T> trapFuture(Class<E> exceptionType, ExceptionTrapper<E,Future<T>> function);
}
