/*
 * Starts MainActivity and checks the native modules and view managers it reports, by name and in
 * order. It then checks that sendJSMessage reaches the event emitter AppTest installs, and that
 * the React context's current activity is the started one.
 */
package io.aldalio.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import io.aldalio.door.push.sendJSMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppPackageTest extends AppTest {

    @Test
    public void mainActivityLoadsTheAppPackage() {
        start();
        List<String> names = new ArrayList<>();
        for (NativeModule module : activity.getNativeModules()) names.add(module.getName());
        for (ViewManager manager : activity.getViewManagers()) names.add(manager.getName());
        assertEquals(List.of("PluginList", "EscPrinterModule", "ReactCountdownView", "MyTextView"), names);
        // sendJSMessage emits to JavaScript through the context AppPackage handed it
        sendJSMessage.getInstance().sendReceiverPush(activity, "{}");
        // Each recorded event holds the emitted name first.
        assertEquals("receiverPush", events.get(0)[0]);
        assertSame(activity, context.getCurrentActivity());
    }
}
