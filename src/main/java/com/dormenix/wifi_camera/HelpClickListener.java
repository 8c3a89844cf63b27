/*
 * Click handler that takes the user from MainActivity to the help screen. It starts Help_Activity,
 * finishes MainActivity and plays the downward slide, the same steps as the info-image handler in
 * MainActivity.onCreate.
 */
package com.dormenix.wifi_camera;

import android.content.Intent;
import android.view.View;

import com.joyhonest.fxd_wifi.R;

class HelpClickListener implements View.OnClickListener {
    final MainActivity activity;

    HelpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MyApp.getInstance().onButtonClicked();
        Intent intent = new Intent();
        intent.setClass(this.activity, Help_Activity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
    }
}
