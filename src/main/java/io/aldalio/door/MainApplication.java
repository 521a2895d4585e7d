/*
 * Application that gives React Native a ReactNativeHost built once with the app's single
 * AppPackage, and that registers an AppLifecycle for every activity's lifecycle callbacks when it
 * is created.
 */
package io.aldalio.door;

import android.app.Application;

import com.alibaba.ha.protocol.lifecycle.AppLifecycle;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new AppPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate, after super, so it sees activities from the first one on.
        registerActivityLifecycleCallbacks(new AppLifecycle());
    }
}
