package io.aldalio.door;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** MainActivity started as the app starts it, with JavaScript's side played by the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Each event emitted to JavaScript: its name, then its data. */
    protected final List<Object[]> events = new CopyOnWriteArrayList<>();
    protected MainActivity activity;
    protected ReactApplicationContext context;

    protected void start(String... grantedPermissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = activity.getReactContext();
        context.setJSEventEmitter((name, data) -> events.add(new Object[] {name, data}));
    }

    protected <T> T module(Class<T> type) {
        for (NativeModule module : activity.getNativeModules()) {
            if (type.isInstance(module)) return type.cast(module);
        }
        throw new AssertionError(type + " is not created");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JavaScript callback that keeps what it is invoked with. */
    public static class Answer implements Callback {
        private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        /** The first argument of the next call, while the main looper runs; null after 20 s. */
        public Object next() throws InterruptedException {
            for (int i = 0; i < 1000; i++) {
                idle();
                Object[] call = calls.poll(20, TimeUnit.MILLISECONDS);
                if (call != null) return call[0];
            }
            return null;
        }
    }
}
