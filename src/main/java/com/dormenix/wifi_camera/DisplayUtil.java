/*
 * Scales dp by the screen density and rounds: at density 2, 60 dp gives 120 px.
 */
package com.dormenix.wifi_camera;

import android.content.Context;

/**
 * Converts density-independent pixels to whole screen pixels.
 */
public class DisplayUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
