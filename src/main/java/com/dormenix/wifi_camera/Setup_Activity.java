/*
 * Shows two radio buttons for the throttle side, preselected from the saved preferences, and
 * writes each change straight to MyApp and its preferences.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.joyhonest.fxd_wifi.R;

/**
 * The control mode: throttle on the left stick (primaryMode) or on the right. A choice is saved at
 * once and is in force when the player next opens. Back starts MainActivity again.
 */
public class Setup_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        final MyApp app = MyApp.getInstance();
        // This is read before check() so the buttons show the saved choice rather than whatever
        // the field held from earlier use.
        app.loadControlMode();
        RadioGroup modes = (RadioGroup) findViewById(R.id.control_mode);
        modes.check(app.primaryMode ? R.id.throttle_left : R.id.throttle_right);
        // The listener is set after check() so the initial selection does not trigger a save.
        modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than throttle_left stores false.
                app.primaryMode = checkedId == R.id.throttle_left;
                app.saveBoolean("primaryMode", app.primaryMode);
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
