/*
 * Registers native code with React Native, handing the bridge two native modules built around the
 * application context and two view managers that need no context.
 */
package io.aldalio.door;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import io.aldalio.door.EscPrint.EscPrinterModule;
import io.aldalio.door.TextView.MyTextViewManager;
import io.aldalio.door.push.sendJSMessage;
import io.aldalio.door.view.ReactCountdownViewManager;

import java.util.Arrays;
import java.util.List;

public class AppPackage implements ReactPackage{

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Passes the context to the shared sendJSMessage instance before any module is built, and
        // repeats this on every call.
        sendJSMessage.getInstance().setContext(reactContext);
        // Both modules receive the same context object.
        return Arrays.<NativeModule>asList(
                new PluginList(reactContext),
                new EscPrinterModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // These managers are constructed without the context.
        return Arrays.asList(
                new ReactCountdownViewManager(),
                new MyTextViewManager()
        );
    }
}
