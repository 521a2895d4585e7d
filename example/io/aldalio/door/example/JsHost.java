/*
 * Starts MainActivity in a Robolectric test and lets lines of standard input act as the JavaScript
 * side. A reader thread queues the input lines. The test's loop takes them one at a time, moves
 * the main looper's clock by the wall time that passed, hands each line to handle, and prints any
 * activities, broadcasts and toasts that appeared. handle sends a line to view, to a broadcast, or
 * to call, which finds the @ReactMethod by reflection and passes it printing callbacks. Calls with
 * callbacks are held in a shared set, so after input ends the loop keeps running until they answer
 * or time runs out.
 */
package io.aldalio.door.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import io.aldalio.door.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: MainActivity under Robolectric, which stands for the Android device, and the
 * JavaScript side read from standard input, one line each:
 * <pre>
 *   Module.method [JSON arguments]   calls that @ReactMethod; each callback prints what it gets
 *   view NAME {props}                creates that view through its manager and prints what it shows
 *   broadcast ACTION {extras}        sends a broadcast to the app, as a push service would
 * </pre>
 * Events emitted to JavaScript, activities started, broadcasts sent and toasts print as they come. The main
 * looper's clock follows real time. At the end of input the host waits for the callbacks and tasks
 * still due, two minutes at the most.
 */
@RunWith(RobolectricTestRunner.class)
public class JsHost {
    /**
     * A distinct String object used as the end marker and compared by identity, so a typed line
     * that reads "end of input" is still handled as a call.
     */
    private static final String END = new String("end of input");
    /**
     * How long the loop may keep going after input ends while callbacks or looper tasks are still
     * due: 2 minutes, or 120,000,000,000 ns.
     */
    private static final long MAX_WAIT = TimeUnit.MINUTES.toNanos(2);
    /** One entry for each call whose callbacks have not yet been invoked. */
    private final Set<Object> pending = ConcurrentHashMap.newKeySet();
    /**
     * Set once in run before any line is handled; handle, call and view all reach the app through
     * it.
     */
    private MainActivity activity;

    public static void main(String[] args) {
        // JUnitCore runs the test so that Robolectric builds the Android environment, and each
        // failure prints its trace.
        for (Failure failure : JUnitCore.runClasses(JsHost.class).getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit ends the JVM with status 0 even when the test failed or app threads are
        // still alive.
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's manifest requests, so code that checks permissions
        // runs as it would on a device where the user allowed them all.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // any input is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each event the app emits to JavaScript prints as a line of the form event name data,
        // with string data quoted by json.
        activity.getReactContext().setJSEventEmitter((name, data) -> print("event " + name + " " + json(data)));
        print("started " + activity.getLocalClassName() + "; type calls, one a line");

        // The queue hands lines from the blocking reader thread to the loop, which polls it with a
        // timeout so the looper keeps moving while no input arrives.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                print("error: " + e);
            }
            // Added both at end of input and after a read error, so the loop learns that no more
            // lines will come.
            lines.add(END);
        });
        // As a daemon thread it does not keep the JVM alive while it blocks on stdin.
        reader.setDaemon(true);
        reader.start();

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Counts of toasts and broadcasts already printed, so each pass prints only the new ones.
        int toasts = 0;
        int broadcasts = 0;
        // last is the wall time the looper clock was last moved to; ended stays 0 until the end
        // marker is taken.
        long last = System.nanoTime();
        long ended = 0;
        // Until input ends the loop always goes on. After that it goes on only while some call
        // still waits for a callback or the looper reports a next task time other than zero, and
        // only until MAX_WAIT has passed since the end marker.
        while (ended == 0 || (!pending.isEmpty() || !looper.getNextScheduledTaskTime().isZero())
                && System.nanoTime() - ended < MAX_WAIT) {
            // Waits at most 20 ms, so even with no input each pass still moves the clock and
            // prints what happened.
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            long now = System.nanoTime();
            // Moves the looper clock forward by the real time since the last pass and runs the
            // tasks that fall due, so postDelayed work follows real time; for example, a task
            // posted for 500 ms runs on a pass about 500 ms later.
            looper.idleFor(Duration.ofNanos(now - last));
            last = now;
            if (line == END) {
                // Input has ended; this time starts the MAX_WAIT count.
                ended = now;
            } else if (line != null && !line.isBlank()) {
                // Blank lines are skipped, and others are trimmed so that leading spaces do not
                // produce an empty command word.
                handle(line.trim());
                // Runs the tasks the call posted for now, so their output prints before the next
                // line is read.
                looper.idle();
            }
            // Drains the activities the app started; an EXTRA_INTENT inside one, as a chooser
            // carries, is printed as well.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                print("activity started: " + intent + " " + intent.getExtras());
                Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (target != null) {
                    print("    for: " + target + " " + target.getExtras());
                }
            }
            // getBroadcastIntents holds every broadcast sent so far, including those typed as
            // broadcast lines; the counter skips the ones already printed.
            for (List<Intent> sent = shadowOf(app).getBroadcastIntents(); broadcasts < sent.size(); broadcasts++) {
                print("broadcast: " + sent.get(broadcasts) + " " + sent.get(broadcasts).getExtras());
            }
            // shownToastCount only grows; the counter catches up with it and prints the latest
            // toast's text for each new toast.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                print("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        // Calls can still be pending here only when MAX_WAIT ran out.
        if (!pending.isEmpty()) {
            print("gave up waiting for " + pending.size() + " call(s)");
        }
    }

    private void handle(String line) {
        // The first word picks the command; the rest of the line, or "" when there is none, holds
        // the name and the JSON.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            if (words[0].equals("view")) {
                String[] view = rest.split("\\s+", 2);
                // view NAME takes an optional JSON object of props, {} when absent; invalid JSON
                // raises a JSONException, which is printed below.
                view(view[0], toMap(new JSONObject(view.length > 1 ? view[1] : "{}")));
            } else if (words[0].equals("broadcast")) {
                String[] broadcast = rest.split("\\s+", 2);
                JSONObject extras = new JSONObject(broadcast.length > 1 ? broadcast[1] : "{}");
                Intent intent = new Intent(broadcast[0]);
                // Integer extras go in as int and every other value as its string: broadcast A
                // {"n":5,"on":true} puts n = 5 and on = "true".
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = extras.get(key);
                    if (value instanceof Integer) {
                        intent.putExtra(key, (int) (Integer) value);
                    } else {
                        intent.putExtra(key, value.toString());
                    }
                }
                activity.sendBroadcast(intent);
            } else {
                // Any other line is Module.method followed by an optional JSON array, such as
                // PluginList.getStorage ["token"].
                call(words[0], new JSONArray(rest.isEmpty() ? "[]" : rest));
            }
        } catch (InvocationTargetException e) {
            print("error: " + e.getCause());
        } catch (Exception e) {
            print("error: " + e);
        }
    }

    /**
     * JSON arguments fill the non-callback parameters in order, and each Callback parameter gets a
     * printing callback numbered from 1. For printImage(String, int, String, int, int, Callback)
     * with ["h", 9100, "a.png", 384, 200], the five values fill the first five parameters, and the
     * callback prints as EscPrinterModule.printImage callback 1: [...].
     */
    private void call(final String target, JSONArray args) throws Exception {
        // Splits at the first dot only; a target without a dot leaves one element, and the method
        // search then finds nothing.
        String[] names = target.split("\\.", 2);
        Method method = null;
        for (NativeModule module : activity.getNativeModules()) {
            if (module.getName().equals(names[0])) {
                // If several public @ReactMethod methods share the name, the last one getMethods
                // returns is used.
                for (Method candidate : module.getClass().getMethods()) {
                    if (candidate.isAnnotationPresent(ReactMethod.class) && names.length > 1
                            && candidate.getName().equals(names[1])) {
                        method = candidate;
                    }
                }
                if (method == null) {
                    print("error: " + names[0] + " has no method " + (names.length > 1 ? names[1] : ""));
                    return;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                // One token per call, not per callback: whichever callback runs first removes it,
                // so a call with success and error callbacks is finished by either one.
                final Object call = new Object();
                int arg = 0;
                int callbacks = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Callback.class) {
                        final int number = ++callbacks;
                        values[i] = (Callback) results -> {
                            pending.remove(call);
                            StringBuilder text = new StringBuilder();
                            for (Object result : results) {
                                text.append(text.length() == 0 ? "" : ", ").append(json(result));
                            }
                            // Results print as target callback N: [a, b], each through json, so
                            // strings show quoted.
                            print(target + " callback " + number + ": [" + text + "]");
                        };
                    } else {
                        // Missing JSON arguments come out of opt as null; a null for an int
                        // parameter makes invoke throw IllegalArgumentException, which is then
                        // reported as an error.
                        values[i] = argument(types[i], args.opt(arg++));
                    }
                }
                // Calls without callbacks are not waited for.
                if (callbacks > 0) {
                    pending.add(call);
                }
                try {
                    method.invoke(module, values);
                } catch (Exception e) {
                    // Once invoke has thrown, no callback from this call will come, so it is
                    // dropped from pending and the exception goes on to handle to be printed.
                    pending.remove(call);
                    throw e;
                }
                return;
            }
        }
        // No module's getName matched the part before the dot.
        print("error: no native module " + names[0]);
    }

    /**
     * Converts one JSON value for a parameter. null and JSON null give null, int takes the
     * number's intValue (3.7 gives 3) and throws ClassCastException for a non-number, ReadableMap
     * converts the object, and every other type gets the value's text, so 9100 for a String
     * parameter arrives as "9100".
     */
    private static Object argument(Class<?> type, Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == int.class) {
            return ((Number) value).intValue();
        }
        return type == ReadableMap.class ? toMap((JSONObject) value) : value.toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void view(final String name, ReadableMap props) throws Exception {
        for (ViewManager manager : activity.getViewManagers()) {
            if (manager.getName().equals(name)) {
                TextView view = (TextView) manager.createView(new ThemedReactContext(activity.getReactContext(), activity));
                // The watcher is added before updateProperties so that text set by the props is
                // printed.
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable shown) {
                        print(name + " shows " + shown);
                    }
                });
                manager.updateProperties(view, props);
                return;
            }
        }
        print("error: no view manager " + name);
    }

    /**
     * Copies a JSON object into a bridge map, recursing into nested objects and arrays. Integer
     * values stay ints and any other number becomes a double: 5 stays an int, while 5.5 or
     * 10000000000 become doubles.
     */
    private static WritableNativeMap toMap(JSONObject object) throws JSONException {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Works like toMap, except that every number is pushed as a double, so 5 in an array arrives
     * as 5.0.
     */
    private static WritableNativeArray toArray(JSONArray array) throws JSONException {
        WritableNativeArray list = new WritableNativeArray();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                list.pushMap(toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                list.pushArray(toArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                list.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                list.pushDouble(((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                list.pushNull();
            } else {
                list.pushString(value.toString());
            }
        }
        return list;
    }

    private static String json(Object value) {
        // Strings are quoted and escaped, so ok prints in quotes; anything else goes through
        // String.valueOf, and null prints as null.
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    private static void print(String text) {
        System.out.println(text);
    }
}
