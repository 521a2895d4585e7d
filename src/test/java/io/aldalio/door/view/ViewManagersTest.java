/*
 * Robolectric tests of the app's two text view managers, driven the way React Native would drive
 * them. view() finds a manager by its registered name among the activity's view managers and
 * creates a TextView in a ThemedReactContext. It then hands over one prop through set(), which
 * wraps the prop in a WritableNativeMap and calls updateProperties. The countdown test moves the
 * main looper's clock forward to watch the text count down once a second and start again when time
 * is set anew.
 */
package io.aldalio.door.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import io.aldalio.door.AppTest;

import org.junit.Test;

import java.time.Duration;

public class ViewManagersTest extends AppTest {

    @SuppressWarnings({"rawtypes", "unchecked"})
    private TextView view(String name, String prop, Object value) throws Exception {
        for (ViewManager manager : activity.getViewManagers()) {
            if (manager.getName().equals(name)) {
                TextView view = (TextView) manager.createView(new ThemedReactContext(context, activity));
                set(manager, view, prop, value);
                return view;
            }
        }
        // No registered manager has that name, so the test fails with the name as its message.
        throw new AssertionError(name);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void set(ViewManager manager, TextView view, String prop, Object value) throws Exception {
        WritableNativeMap props = new WritableNativeMap();
        // Integers go in through putInt so that the stub ViewManager passes them to int setters;
        // any other value must be a String, or the cast fails.
        if (value instanceof Integer) props.putInt(prop, (Integer) value);
        else props.putString(prop, (String) value);
        manager.updateProperties(view, props);
        idle();
    }

    @Test
    public void textSetsWhatMyTextViewShows() throws Exception {
        start();
        assertEquals("你好", view("MyTextView", "text", "你好").getText().toString());
    }

    @Test
    public void countdownStepsDownAndRestarts() throws Exception {
        start();
        TextView countdown = view("ReactCountdownView", "time", 3);
        assertEquals("00:03", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02", countdown.getText().toString());
        // Five more seconds run past zero, and the text must stay at 00:00 rather than go
        // negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:00", countdown.getText().toString());

        set(activity.getViewManagers().get(0), countdown, "time", 75);
        // This relies on the countdown's manager being the first one the packages register; time
        // 75 restarts the count at 01:15, since 75 s is 1 min 15 s.
        assertEquals("01:15", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:14", countdown.getText().toString());
    }
}
