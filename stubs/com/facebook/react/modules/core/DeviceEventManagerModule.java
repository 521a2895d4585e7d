// Stand-in for React Native's DeviceEventManagerModule: only its JavaScript module interface.
package com.facebook.react.modules.core;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {
    /** The JavaScript side that receives device events; ReactContext.setJSEventEmitter supplies it. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, @Nullable Object data);
    }
}
