/*
 * Shows the static help layout and, on Back, replaces itself with a new MainActivity using a
 * slide-down animation.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.joyhonest.fxd_wifi.R;

/**
 * Shows the help text. MainActivity finished itself when it opened this screen, so Back starts it
 * again.
 */
public class Help_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // This is called after startActivity and finish so the slide animation applies to leaving
        // this screen.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
