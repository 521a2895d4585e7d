/*
 * Builds an Error that records a snapshot of thread stacks when the app is not responding. create
 * gathers all thread stacks and keeps the main thread plus threads whose name has a given prefix.
 * It sorts them and wraps each in a Throwable linked into a cause chain that starts with the main
 * thread, so printing the error shows each thread's stack as a "Caused by" section. The error's
 * own stack is left empty, and the raw per-thread map stays available through getStackTraces.
 */
package com.alibaba.motu.watch.a;

import android.os.Looper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主线程arn异常类定义，可将主线程栈信息和其他现成栈信息打一起格式化
 */
public class AnrError extends Error {
    /**
     * The sorted map built by create, which iterates named threads in descending name order with
     * the main thread last.
     */
    private final Map<Thread, StackTraceElement[]> stackTraces;

    private AnrError(ThreadDump.ThreadFrame cause, Map<Thread, StackTraceElement[]> stackTraces) {
        super("Application Not Responding", cause);
        this.stackTraces = stackTraces;
    }

    public Map<Thread, StackTraceElement[]> getStackTraces() {
        return stackTraces;
    }

    @Override
    public Throwable fillInStackTrace() {
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public static AnrError create(String threadNamePrefix, boolean includeEmptyStacks) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        Map<Thread, StackTraceElement[]> result = new TreeMap<Thread, StackTraceElement[]>(new Comparator<Thread>() {
            @Override
            public int compare(Thread first, Thread second) {
                return this.compareThreads(first, second);
            }

            public int compareThreads(Thread lhs, Thread rhs) {
                // Puts the main thread after every other thread and orders the others by name
                // descending. Threads with equal names compare as 0, so the map keeps only one of
                // them.
                return lhs == rhs ? 0 : (lhs == mainThread ? 1 : (rhs == mainThread ? -1 : rhs.getName().compareTo(lhs.getName())));
            }
        });
        // The main thread is always kept; other threads must match the prefix
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // When includeEmptyStacks is false, matching threads that have no frames are also
            // dropped.
            if (entry.getKey() != mainThread && (!entry.getKey().getName().startsWith(threadNamePrefix)
                    || !includeEmptyStacks && entry.getValue().length <= 0)) {
                continue;
            }
            result.put(entry.getKey(), entry.getValue());
        }

        ThreadDump.ThreadFrame threadFrameCause = null;
        // Each frame takes the previous one as its cause. Example: map order c, b, a, main builds
        // c, then b←c, a←b, main←a, so the chain printed from the error reads main, a, b, c.
        for (Map.Entry<Thread, StackTraceElement[]> entry : result.entrySet()) {
            threadFrameCause = new ThreadDump(entry.getKey().getName(), entry.getValue()).new ThreadFrame(threadFrameCause);
        }

        return new AnrError(threadFrameCause, result);
    }

    /**
     * Returns a one-entry map with the main thread's current stack, or null if the main looper has
     * no thread or the stack is null.
     */
    public static Map<Thread, StackTraceElement[]> getMainThreadStackTraces() {
        Thread mainThread = Looper.getMainLooper().getThread();
        if (mainThread == null) {
            return null;
        }
        Map<Thread, StackTraceElement[]> map = new HashMap<Thread, StackTraceElement[]>(1);
        StackTraceElement[] stackTraceElements = mainThread.getStackTrace();
        if (stackTraceElements == null) {
            return null;
        }
        map.put(mainThread, stackTraceElements);
        return map;
    }

    private static class ThreadDump {
        private final String threadName;
        private final StackTraceElement[] stackTraces;

        private ThreadDump(String threadName, StackTraceElement[] stackTraces) {
            this.threadName = threadName;
            this.stackTraces = stackTraces;
        }

        /**
         * A Throwable whose message is the dumped thread's name. Its fillInStackTrace, run from
         * the Throwable constructor, installs that thread's dumped stack in place of the current
         * one.
         */
        private class ThreadFrame extends Throwable {
            private ThreadFrame(ThreadFrame cause) {
                super(ThreadDump.this.threadName, cause);
            }

            @Override
            public Throwable fillInStackTrace() {
                this.setStackTrace(ThreadDump.this.stackTraces);
                return this;
            }
        }
    }
}
