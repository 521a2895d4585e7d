/*
 * Sets the app's launcher icon badge count on vivo devices in two ways, one after the other: a
 * broadcast carrying the package name, the launch activity class and the count, then a call to a
 * launcher content provider with the same data. A single lazily created instance is shared by all
 * callers. Its constructor reads two system properties through reflection. The two routes have
 * separate error handling, so a failure in the broadcast does not stop the provider call.
 */
package io.aldalio.door.badge;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VivoBadge {
    private String currentOsName;

    private String currentOsVersion;

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection; if the class or
     * method can't be reached, the exception is printed and both fields stay null.
     */
    private VivoBadge() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            get.setAccessible(true);
            this.currentOsName = (String) get.invoke(c, "ro.vivo.os.name", "defName");
            this.currentOsVersion = (String) get.invoke(c, "ro.vivo.os.version", "defVersion");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * volatile makes a thread that sees a non-null instance also see its fully built fields, which
     * the double-checked locking below relies on.
     */
    private static volatile VivoBadge instance = null;

    public static VivoBadge getInstance() {
        if (instance == null) {
            synchronized (VivoBadge.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two instances.
                if (instance == null) {
                    instance = new VivoBadge();
                }
            }
        }
        return instance;
    }

    /**
     * Reads a public static int field by name through reflection and returns defaultValue if the
     * class or field is missing or not readable as an int; for example, if
     * FLAG_RECEIVER_INCLUDE_BACKGROUND does not exist, 0 is returned and addFlags(0) adds no flag.
     */
    public static int invokeIntconstants(String className, String valueName,
                                         int defaultValue) {
        try {
            Class<?> processClz = Class.forName(className);

            Field field = processClz.getField(valueName);
            // For a static field the object argument to getInt is ignored, so passing the Class
            // object works.
            return field.getInt(processClz);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    public void applyCount(ReactApplicationContext context,int count) {
        // 通过广播设置角标
        try {
            Intent badgeIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            badgeIntent.putExtra("packageName", context.getPackageName());
            badgeIntent.putExtra("className",launchIntent.getComponent().getClassName());
            badgeIntent.putExtra("notificationNum", count);
            badgeIntent.addFlags(invokeIntconstants(Intent.class.getCanonicalName(),
                    "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
            context.sendBroadcast(badgeIntent);
        } catch (Exception e) {
           e.printStackTrace();
        }

        // 通过启动器的 ContentProvider 设置角标
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent =packageManager.getLaunchIntentForPackage(context.getPackageName());

        Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
        ContentProviderClient contentProviderClient = null;
        Bundle extras = new Bundle();
        extras.putString("package", context.getPackageName());
        extras.putString("class", launchIntent.getComponent().getClassName());
        extras.putInt("badgenumber",count);
        try {
            // An unstable client keeps this process from being killed if the provider's process
            // dies; the result is null when no such provider exists, and then nothing is sent.
            contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (contentProviderClient != null) {
                Bundle bundle = contentProviderClient.call("change_badge", null, extras);
                int result = bundle.getInt("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contentProviderClient != null) {
                // ContentProviderClient.close() exists only from API 24 (N); older versions must
                // use release().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    contentProviderClient.release();
                }
            }
        }
    }
}
