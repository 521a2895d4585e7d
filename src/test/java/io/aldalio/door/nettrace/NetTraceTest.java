package io.aldalio.door.nettrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;

import io.aldalio.door.AppTest;
import io.aldalio.door.PluginList;
import io.aldalio.door.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetTraceTest extends AppTest {

    @Test
    public void traceScreenShowsTheLogAndCloses() throws Exception {
        TraceActivity trace = Robolectric.buildActivity(TraceActivity.class).setup().get();
        ((EditText) trace.findViewById(R.id.et_url)).setText("127.0.0.1");
        trace.findViewById(R.id.bt_trace).performClick();
        TextView result = trace.findViewById(R.id.tv_result);
        // Up to 500 rounds of 20 ms, about 10 s: sleeping lets the diagnosis run in the
        // background, and idle runs the text updates TraceTask posts to the main looper.
        for (int i = 0; i < 500 && !result.getText().toString().contains("bytes from 127.0.0.1"); i++) {
            Thread.sleep(20);
            idle();
        }
        String log = result.getText().toString();
        assertTrue(log, log.contains("DNS lookup of 127.0.0.1: [/127.0.0.1]"));
        assertTrue(log, log.contains("Ping 127.0.0.1:\nPING 127.0.0.1"));
        assertTrue(log, log.contains("Trace route to 127.0.0.1:\n1\t64 bytes from 127.0.0.1"));
        trace.findViewById(R.id.back).performClick();
        assertTrue(trace.isFinishing());
    }

    @Test
    public void netTraceStreamsTheLogToJavaScript() throws Exception {
        start(Manifest.permission.READ_PHONE_STATE);
        Answer answer = new Answer();
        module(PluginList.class).netTrace("127.0.0.1", answer);
        String log = (String) answer.next();
        // Runs any work still queued on the main looper before the events are checked.
        idle();
        assertTrue(log, log.contains("TCP connect to 127.0.0.1:80"));
        assertTrue(log, log.endsWith("ms\n") && log.contains("1\t64 bytes from 127.0.0.1"));
        String previous = "";
        // Each update carries the whole log so far, so each must extend the previous one, and the
        // last must equal the final answer.
        for (Object[] event : events) {
            ReadableMap update = (ReadableMap) event[1];
            assertEquals("NetTraceUpdate", event[0]);
            assertEquals("127.0.0.1", update.getString("url"));
            assertTrue(update.getString("log").startsWith(previous));
            assertTrue(update.getString("log").length() > previous.length());
            previous = update.getString("log");
        }
        assertEquals(log, previous);

        // Names under .invalid never resolve, so the log ends at the failed lookup.
        module(PluginList.class).netTrace("nowhere.invalid", answer);
        log = (String) answer.next();
        assertTrue(log, log.endsWith("DNS lookup of nowhere.invalid failed: the domain does not resolve\n"));
    }

    @Test
    public void netTraceWithoutPhoneStateAsksAndStartsNothing() throws Exception {
        start();
        module(PluginList.class).netTrace("127.0.0.1", new Answer());
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Waits and then drains the looper, so any diagnosis that had started would have emitted
        // something.
        Thread.sleep(200);
        idle();
        assertFalse(events.iterator().hasNext());
    }
}
