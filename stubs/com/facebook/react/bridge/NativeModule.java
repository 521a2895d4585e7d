// Stand-in for React Native's NativeModule: React Native's Java bridge cannot run on a JVM.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
