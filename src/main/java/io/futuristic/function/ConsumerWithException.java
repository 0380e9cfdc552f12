/*
 * Receives a value, returns nothing and may throw checked exceptions; Future.consume takes one.
 */
package io.futuristic.function;

public interface ConsumerWithException<T> {
    void accept(T value) throws Exception;
}
