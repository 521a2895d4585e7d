// Stand-in for React Native's WritableNativeMap: it holds its values in Java and prints as JSON.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        // A key that was never put, or that was put as null, makes this method and the number
        // getters throw NullPointerException, whereas React Native throws its NoSuchKeyException.
        return (Boolean) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public ReadableType getType(String name) {
        Object value = values.get(name);
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        return value instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return toJson(this).toString();
    }

    /** The value as org.json holds it: maps and arrays become JSONObject and JSONArray. */
    static Object toJson(Object value) {
        try {
            if (value instanceof WritableNativeMap) {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, Object> entry : ((WritableNativeMap) value).values.entrySet()) {
                    object.put(entry.getKey(), toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof WritableNativeArray) {
                JSONArray array = new JSONArray();
                for (Object item : ((WritableNativeArray) value).values) {
                    array.put(toJson(item));
                }
                return array;
            }
            return value == null ? JSONObject.NULL : value;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
