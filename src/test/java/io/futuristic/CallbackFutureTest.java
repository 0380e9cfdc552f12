/*
 * Tests CallbackFuture by settling futures directly or from another thread, chaining steps onto
 * them, and checking each result through await. A five-second timeout makes a future that never
 * settles fail the test instead of hanging it.
 */
package io.futuristic;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class CallbackFutureTest {

    @Rule
    public Timeout timeout = Timeout.seconds(5);

    private final IOException failure = new IOException();

    /**
     * Builds an already-settled future, so steps chained on it run at once in the calling thread.
     */
    private static <T> CallbackFuture<T> settled(T value, Exception e) {
        CallbackFuture<T> f = new CallbackFuture<>();
        if (e == null) {
            f.completed(value);
        } else {
            f.failed(e);
        }
        return f;
    }

    @Test
    public void awaitGetsValueFromAnotherThreadAndRethrowsFailure() throws Exception {
        CallbackFuture<String> f = new CallbackFuture<>();
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            f.completed("a");
        }).start();
        assertEquals("a", f.await());
        // await rethrows the very exception passed to failed, not a wrapper.
        assertSame(failure, assertThrows(IOException.class, settled(null, failure)::await));
    }

    @Test
    public void stepsChainedBeforeSettlingRunWhenItSettles() throws Exception {
        List<Integer> seen = new ArrayList<>();
        CallbackFuture<Integer> f = new CallbackFuture<>();
        Future<Integer> result = f.map(x -> x * 2).consume(seen::add);
        assertTrue(seen.isEmpty());
        f.completed(21);
        // Ignored, because the first settle wins: result is 21 * 2 = 42, and the consumer sees it
        // once.
        f.completed(0);
        assertEquals(42, (int) result.await());
        assertEquals("[42]", seen.toString());
    }

    @Test
    public void mapFutureTakesTheInnerOutcome() throws Exception {
        CallbackFuture<String> inner = new CallbackFuture<>();
        Future<String> mapped = settled(1, null).mapFuture(x -> inner);
        inner.completed("one");
        assertEquals("one", mapped.await());
        assertSame(failure, assertThrows(IOException.class, settled(1, null).mapFuture(x -> settled(x, failure))::await));
    }

    @Test
    public void trapRecoversOnlyTheGivenType() throws Exception {
        assertEquals("x", settled("", failure).trap(Exception.class, e -> "x").await());
        // IOException is not a RuntimeException, so the trapper is skipped and the failure passes
        // on.
        Future<String> other = settled("", failure).trap(RuntimeException.class, e -> "x");
        assertThrows(IOException.class, other::await);
        // On a value the trapper must not run; if it did, the AssertionError would fail the test.
        assertEquals("v", settled("v", null).trap(Exception.class, e -> {
            throw new AssertionError();
        }).await());
    }

    @Test
    public void trapFutureTakesTheTrapperFuture() throws Exception {
        assertEquals("r", settled("", failure).trapFuture(IOException.class, e -> settled("r", null)).await());
    }

    @Test
    public void consumeCallbackGetsEitherOutcome() throws Exception {
        CallbackFuture<String> got = new CallbackFuture<>();
        settled("v", null).consume(got);
        assertEquals("v", got.await());
        CallbackFuture<String> lost = new CallbackFuture<>();
        settled("", failure).consume(lost);
        assertSame(failure, assertThrows(IOException.class, lost::await));
    }

    @Test
    public void exceptionInStepFailsNextAndSkipsLaterSteps() {
        List<Object> seen = new ArrayList<>();
        // The explicit type argument fixes R as Integer, since a lambda that only throws gives
        // nothing to infer it from. Its failure takes consume's failure path, so seen stays empty,
        // and the last map passes the same IOException on.
        Future<Integer> result = settled(1, null).<Integer>map(x -> {
            throw failure;
        }).consume(seen::add).map(x -> x + 1);
        assertSame(failure, assertThrows(IOException.class, result::await));
        assertTrue(seen.isEmpty());
    }
}
