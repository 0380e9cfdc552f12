/*
 * Turns a caught exception of type E into a replacement R, or throws instead.
 */
package io.futuristic.function;

public interface ExceptionTrapper<E extends Exception, R> {
    R trap(E exception) throws Exception;
}
