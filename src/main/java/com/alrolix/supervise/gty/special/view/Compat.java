/*
 * Posts a task to a view after a fixed 16 ms delay (1000 / 60, truncated).
 */
package com.alrolix.supervise.gty.special.view;

import android.view.View;

public class Compat {

    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
