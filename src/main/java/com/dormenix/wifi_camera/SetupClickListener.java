package com.dormenix.wifi_camera;

import android.content.Intent;
import android.view.View;

import com.joyhonest.fxd_wifi.R;

/**
 * Click handler, attached to the setup button in MainActivity.onCreate, that opens the setup
 * screen with the slide transition and finishes MainActivity.
 */
class SetupClickListener implements View.OnClickListener {
    final MainActivity activity;

    SetupClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Marks the setup route; openPlayerByIp sets this back to false.
        MyApp.getInstance().openingSetup = true;
        MyApp.getInstance().onButtonClicked();
        Intent intent = new Intent();
        intent.setClass(this.activity, Setup_Activity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
    }
}
