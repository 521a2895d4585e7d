/*
 * Holds one React context and emits push events to JavaScript through the device event emitter.
 * setContext must be called before any event can reach JavaScript. Until then both senders emit
 * nothing, although clicked-push extras are still saved to storage.
 */
package io.aldalio.door.push;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.aldalio.door.ToolsStorage;

import javax.annotation.Nullable;

public class sendJSMessage {
    public boolean hassend = false;
    public static sendJSMessage msg;
    ReactContext reactContext;

    public static sendJSMessage getInstance(){
        if (sendJSMessage.msg != null) return sendJSMessage.msg;
        sendJSMessage.msg = new sendJSMessage();
        return sendJSMessage.msg;
    }

    public void setContext(ReactContext context) {
        reactContext = context;
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        if (reactContext != null) reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 保存推送的push的信息。
     */
    public void sendToJS(Context context, String extras) {
        Log.d("devuser", " sendToJS===！" + extras);
        // Saved before the context check, so the extras of a clicked push are kept under
        // "PushExtras" even when no event is emitted.
        ToolsStorage.saveStorage(context, "PushExtras", extras);
        try {
            if (reactContext != null) {
                // Set only when a React context exists, just before the emit is attempted, and
                // never reset in this class.
                hassend = true;
                Log.d("devuser", " s##########===！" + extras);
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("clickPush", extras);
            }
        } catch (Exception e) {
            Log.d("devuser", " s###%%%%%%%===！" + extras);
        }

    }

    public void sendReceiverPush(Context context, String extras) {
        try {
            if (reactContext != null) {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("receiverPush", extras);
            }
        } catch (Exception e) {
            // Emit failures are only logged, and unlike sendToJS this push is not saved.
            Log.d("devuser", "receiverPush err:"+e);
        }

    }
}
