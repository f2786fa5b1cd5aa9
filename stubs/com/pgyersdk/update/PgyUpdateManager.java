/* Stand-in for Pgyer's update manager: the update check never finds an update. */
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
    public static void register(Activity activity, String authority) {
    }
}
