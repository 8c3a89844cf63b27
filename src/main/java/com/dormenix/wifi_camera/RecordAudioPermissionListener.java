/*
 * Dialog OK handler that asks the system for microphone permission for MainActivity under the
 * stored request code. The result reaches MainActivity.handlePermissionResult, which acts only on
 * codes 0 and 1.
 */
package com.dormenix.wifi_camera;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class RecordAudioPermissionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final int requestCode;

    RecordAudioPermissionListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.activity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                requestCode);
    }
}
