// Stand-in for React Native's ReadableArray: a JavaScript array as native code reads it.
package com.facebook.react.bridge;

public interface ReadableArray {
}
