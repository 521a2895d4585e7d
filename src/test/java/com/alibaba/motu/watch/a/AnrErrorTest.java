/*
 * Three threads parked on a latch give AnrError.create live threads to find by name prefix. The
 * first test checks that the map of stack traces holds the matching threads in reverse order, with
 * the calling thread last. It also checks that the cause chain runs the other way, one frame per
 * thread named by its message. The second test checks that the boolean argument keeps or drops
 * threads whose stacks are empty.
 */
package com.alibaba.motu.watch.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AnrErrorTest {

    private static List<String> names(Iterable<Thread> threads) {
        List<String> names = new ArrayList<>();
        for (Thread thread : threads) names.add(thread.getName());
        return names;
    }

    @Test
    public void mainThreadLastInTheMapAndFirstInTheChain() throws Exception {
        // Keeps the threads alive until the finally block, so they exist while create scans; the
        // thread named other does not match the prefix and is left out.
        CountDownLatch release = new CountDownLatch(1);
        List<Thread> threads = new ArrayList<>();
        for (String name : new String[] {"anr-a", "anr-b", "other"}) {
            Thread thread = new Thread(() -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }, name);
            thread.start();
            threads.add(thread);
        }
        try {
            AnrError error = AnrError.create("anr-", true);
            String main = Thread.currentThread().getName();
            assertEquals(List.of("anr-b", "anr-a", main), names(error.getStackTraces().keySet()));
            Throwable frame = error.getCause();
            for (String name : new String[] {main, "anr-a", "anr-b"}) {
                assertEquals(name, frame.getMessage());
                assertTrue(frame.getStackTrace().length > 0);
                frame = frame.getCause();
            }
            assertNull(frame);
            // threads.get(0) is anr-a, the second link of the chain.
            assertArrayEquals(error.getStackTraces().get(threads.get(0)), error.getCause().getCause().getStackTrace());
        } finally {
            release.countDown();
        }
    }

    @Test
    public void threadsWithNoFramesOnlyWhenAskedFor() {
        // the JVM's signal thread runs native code alone, so its stack has no frames
        assertFalse(names(AnrError.create("Signal", false).getStackTraces().keySet()).contains("Signal Dispatcher"));
        assertTrue(names(AnrError.create("Signal", true).getStackTraces().keySet()).contains("Signal Dispatcher"));
    }
}
