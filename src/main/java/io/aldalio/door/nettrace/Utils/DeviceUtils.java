package io.aldalio.door.nettrace.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {
    /**
     * The app's versionName, or "" when the package manager does not know the app.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
