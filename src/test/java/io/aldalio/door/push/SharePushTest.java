/*
 * Robolectric tests of two paths into and out of the app: sharing text to the QQ app through
 * PluginList, and push-SDK broadcasts that become JavaScript events. Each test builds on AppTest,
 * using start() to bring the activity up and reading the events list as [name, payload] pairs. The
 * helpers shareToQq and push make one call or broadcast and run idle() before the test checks
 * anything. The last test leaves out start() to cover a push that is opened before the app is up.
 */
package io.aldalio.door.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.sdk.android.push.MessageReceiver;

import io.aldalio.door.AppTest;
import io.aldalio.door.PluginList;
import io.aldalio.door.ToolsStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SharePushTest extends AppTest {

    private Intent shareToQq() {
        // Only "hello" and the link are checked; they must arrive in EXTRA_TEXT joined by a
        // newline.
        module(PluginList.class).share("QQ", "hello", "http://127.0.0.1/page", "", "", "about");
        idle();
        // getNextStartedActivity removes and returns the next intent passed to startActivity, or
        // null if there is none, so each call uses up one launch.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareToQqNeedsItsApp() {
        start();
        // With no QQ package known to Robolectric's package manager, nothing is launched and the
        // failure toast is shown.
        assertNull(shareToQq());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package with the shadow package manager is enough for the second attempt
        // to launch a SEND intent aimed at it.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        Intent send = shareToQq();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getPackage());
        assertEquals("hello\nhttp://127.0.0.1/page", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static void push(String action) {
        // Sent through the application with the SDK's own extra keys; the extra map travels as
        // JSON text, not as a Bundle.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .putExtra(MessageReceiver.EXTRA_TITLE, "T").putExtra(MessageReceiver.EXTRA_SUMMARY, "S")
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{\"id\":\"7\"}"));
        idle();
    }

    @Test
    public void pushesBecomeJavaScriptEvents() throws Exception {
        start();
        push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED);
        // A received notification reaches JavaScript as receiverPush, with a JSON string that
        // renames summary to content, keeps title and flattens the extras, so id is 7.
        assertEquals("receiverPush", events.get(0)[0]);
        JSONObject received = new JSONObject((String) events.get(0)[1]);
        assertEquals("S", received.getString("content"));
        assertEquals("T", received.getString("title"));
        assertEquals("7", received.getString("id"));

        // Opening the same push emits clickPush with the raw extras text and also stores that text
        // under PushExtras.
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED);
        assertEquals("clickPush", events.get(1)[0]);
        assertEquals("{\"id\":\"7\"}", events.get(1)[1]);
        assertEquals("{\"id\":\"7\"}", ToolsStorage.getStorage(activity, "PushExtras"));
    }

    @Test
    public void pushOpenedBeforeReactIsSavedOnly() {
        // Clearing sendJSMessage.msg and leaving out start() sets up the case the test name
        // describes: the extras must still be stored, but hassend must stay false.
        sendJSMessage.msg = null;
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED);
        assertEquals("{\"id\":\"7\"}", ToolsStorage.getStorage(RuntimeEnvironment.getApplication(), "PushExtras"));
        assertFalse(sendJSMessage.getInstance().hassend);
    }
}
