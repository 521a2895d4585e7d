/*
 * Checks AppLifecycleSubject with a recording observer built as a dynamic proxy. Two Robolectric
 * activities are started and stopped, and the test compares the subject's active count and the
 * observer's callbacks in order. It then checks that a removed observer hears nothing. A second
 * test calls onForeground from a pool thread and expects IllegalStateException.
 */
package com.alibaba.ha.protocol.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.aldalio.door.MainActivity;
import io.aldalio.door.nettrace.TraceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    private static final Set<String> WATCHED = Set.of("onActivityStarted", "onActivityStopped", "onForeground", "onBackground");
    private final List<String> events = new ArrayList<>();
    private final LifecycleObserver observer = (LifecycleObserver) Proxy.newProxyInstance(
            LifecycleObserver.class.getClassLoader(), new Class<?>[] {LifecycleObserver.class}, (proxy, method, args) -> {
                // Returning null for equals would throw NullPointerException when unboxed to
                // boolean, so identity answers it; a lookup by equals, such as one for removal,
                // can then match this observer.
                if (method.getName().equals("equals")) return proxy == args[0];
                // getLocalClassName is relative to the app package, so TraceActivity in the
                // nettrace package is recorded as nettrace.TraceActivity.
                if (WATCHED.contains(method.getName())) events.add(method.getName() + " " + ((Activity) args[0]).getLocalClassName());
                return null;
            });

    @Test
    public void observersSeeActivitiesAndTheAppComeAndGo() {
        AppLifecycleSubject subject = AppLifecycleSubject.getInstance();
        // The subject is a singleton kept across tests, so counts are checked relative to this
        // starting value.
        int active = subject.getActiveActivityCount();
        subject.addObserver(observer);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(active + 1, subject.getActiveActivityCount());
        ActivityController<TraceActivity> trace = Robolectric.buildActivity(TraceActivity.class).setup();
        assertEquals(active + 2, subject.getActiveActivityCount());
        main.pause().stop();
        trace.pause().stop();
        assertEquals(active, subject.getActiveActivityCount());
        // onForeground follows only the first start and onBackground only the last stop, reported
        // with TraceActivity; stopping MainActivity while TraceActivity is still started gives no
        // background event.
        assertEquals(List.of("onActivityStarted MainActivity", "onForeground MainActivity",
                "onActivityStarted nettrace.TraceActivity", "onActivityStopped MainActivity",
                "onActivityStopped nettrace.TraceActivity", "onBackground nettrace.TraceActivity"), events);

        subject.removeObserver(observer);
        events.clear();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertEquals(List.of(), events);
    }

    @Test
    public void dispatchOffTheMainThreadThrows() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // runAsync runs the call on a pool thread, off the main looper; get wraps whatever it
            // throws in ExecutionException.
            CompletableFuture.runAsync(() -> AppLifecycleSubject.getInstance().onForeground(activity)).get();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
            return;
        }
        throw new AssertionError("no IllegalStateException");
    }
}
