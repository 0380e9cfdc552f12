package io.futuristic;

/**
 * Pair of consumers for the two outcomes of a future: a value or an exception.
 */
public interface Callback<T> {
    /**
     * Consumer which gets the successful result of a future
     *
     * @param o the result that was successfully returned by the future
     */
    void completed(T o);
    /**
     * Consumer which gets the throwed exception if the async result was failed
     *
     * @param exception the exception that was thrown by the future
     */
    void failed (Exception exception);
}
