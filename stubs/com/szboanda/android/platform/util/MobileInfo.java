/* Stand-in for the platform's MobileInfo: the device's IMEI and the SIM's IMSI, when readable. */
package com.szboanda.android.platform.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileInfo {
    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImeiCode(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsiCode(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
