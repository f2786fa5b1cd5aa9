/* Stand-in for the platform's AppInfoHelper: the installed package's version. */
package com.szboanda.android.platform.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoHelper {
    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 1 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : info.versionName;
    }
}
