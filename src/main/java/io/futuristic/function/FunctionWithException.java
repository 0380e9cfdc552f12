/*
 * Converts a T into an R and may throw; Future.map and mapFuture take one.
 */
package io.futuristic.function;

public interface FunctionWithException<T, R> {
    R apply(T value) throws Exception;
}
