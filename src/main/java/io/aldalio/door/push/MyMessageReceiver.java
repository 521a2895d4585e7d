/*
 * Receives push-SDK callbacks and passes two of them to JavaScript through the sendJSMessage
 * singleton. A shown notification is repackaged as a JSON string and sent as a receiver event. An
 * opened notification forwards its raw extras string as a click event. The remaining callbacks
 * only log.
 */
package io.aldalio.door.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        JSONObject map = new JSONObject();
        try {
            // Extras are copied after content and title, so an extra keyed "title" or "content"
            // replaces the value put here.
            map.put("content", summary);
            map.put("title", title);
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            Log.d("EMASReceiver","onNotification: "+map.toString());
            sendReceiverPush(context,map.toString());
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and nothing is sent to JavaScript.
            e.printStackTrace();
        }

    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i("EMASReceiver", "onMessage");
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i("EMASReceiver", "onNotificationOpened" + title + ";" + summary + ";" + extraMap);
        // The extras string is passed on unparsed; sendToJS also saves it to storage, so it is
        // kept even when no React context is set yet.
        sendPush(context, extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i("EMASReceiver", "onNotificationClickedWithNoAction " + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("EMASReceiver", "onNotificationReceivedInApp"
                + ", title: " + title
                + ", summary: " + summary
                + ", extraMap:" + extraMap
                + ", openType:" + openType
                + ", openActivity:" + openActivity
                + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i("EMASReceiver", "onNotificationRemoved" + messageId);
    }

    public void sendPush(Context context, String extras) {
        sendJSMessage.getInstance().sendToJS(context, extras);
    }

    public void sendReceiverPush(Context context, String extras) {
        sendJSMessage.getInstance().sendReceiverPush(context, extras);
    }
}
