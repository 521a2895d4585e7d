// Stand-in for React Native's WritableNativeArray: it holds its values in Java and prints as JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike React Native's class, this stub has no pushInt, so whole numbers go in through
 * pushDouble.
 */
public class WritableNativeArray implements ReadableArray {
    final List<Object> values = new ArrayList<>();

    public void pushNull() {
        values.add(null);
    }

    public void pushBoolean(boolean value) {
        values.add(value);
    }

    public void pushDouble(double value) {
        values.add(value);
    }

    public void pushString(String value) {
        values.add(value);
    }

    public void pushArray(ReadableArray array) {
        values.add(array);
    }

    public void pushMap(ReadableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return WritableNativeMap.toJson(this).toString();
    }
}
