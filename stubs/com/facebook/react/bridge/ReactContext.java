// Stand-in for React Native's ReactContext. JavaScript modules are played by one device event
// emitter that whoever stands for JavaScript (the example's host, a test) sets; until then events
// go nowhere.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private volatile RCTDeviceEventEmitter jsEventEmitter = (eventName, data) -> { };
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Any interface other than RCTDeviceEventEmitter makes this cast throw ClassCastException,
     * whereas React Native returns a proxy for any registered JavaScript module.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(jsEventEmitter);
    }

    public void setJSEventEmitter(RCTDeviceEventEmitter emitter) {
        jsEventEmitter = emitter;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
