/*
 * Click handler that clears MainActivity.autoPlay, then starts the same storage-permission check,
 * code 0, that leads to the player.
 */
package com.dormenix.wifi_camera;

import android.view.View;

class ManualCameraListener implements View.OnClickListener {
    final MainActivity activity;

    ManualCameraListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.autoPlay = false;
        this.activity.requestStoragePermission(0);
    }
}
