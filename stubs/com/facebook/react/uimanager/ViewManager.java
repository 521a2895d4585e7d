// Stand-in for React Native's ViewManager: creates a native view and sets its props through the
// manager's @ReactProp setters, as React Native's UI part does.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, ReadableMap props) throws InvocationTargetException, IllegalAccessException {
        for (ReadableMapKeySetIterator keys = props.keySetIterator(); keys.hasNextKey(); ) {
            String name = keys.nextKey();
            for (Method setter : getClass().getMethods()) {
                ReactProp prop = setter.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(name)) {
                    // Any setter whose value type is not int gets a String here, unlike React
                    // Native, which converts each prop to the setter's declared boolean, float or
                    // other type.
                    boolean isInt = setter.getParameterTypes()[1] == int.class;
                    setter.invoke(this, view, isInt ? (Object) props.getInt(name) : props.getString(name));
                }
            }
        }
    }
}
