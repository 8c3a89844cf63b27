/*
 * Click handler that sets MainActivity.autoPlay to true, then starts the storage-permission check
 * that leads to the player.
 */
package com.dormenix.wifi_camera;

import android.view.View;

class AutoCameraListener implements View.OnClickListener {
    final MainActivity activity;

    AutoCameraListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.autoPlay = true;
        this.activity.requestStoragePermission(0);
    }
}
