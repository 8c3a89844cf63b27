/*
 * Click handler that sets MainActivity.autoPlay to false, then runs the storage-permission check
 * with code 0 on the way to the player.
 */
package com.dormenix.wifi_camera;

import android.view.View;

class ManualCameraAltListener implements View.OnClickListener {
    final MainActivity activity;

    ManualCameraAltListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.autoPlay = false;
        this.activity.requestStoragePermission(0);
    }
}
