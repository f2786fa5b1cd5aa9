/* Stand-in for the platform's ViewUtils: typed view lookup. */
package com.szboanda.android.platform.util;

import android.view.View;

public class ViewUtils {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewAutoConvert(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
