/*
 * Tests the flight panel that Button_10 toggles in the player. Touches go to MyControl through
 * drag and lift, and the resulting control frame is read back from the logged naSentCmd calls.
 * Each frame is checked as 0x66, four channels, an alert byte, the XOR of those five, and 0x99.
 * The tests cover how sticks map to channels in each mode, the throttle spring and height limit,
 * tilt control, speed scaling and timed alert bits. openPanel runs before every test and is called
 * again after a saved setting changes.
 */
package com.dormenix.wifi_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.joyhonest.fxd_wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The flight panel: MyControl's sticks and the control frame sent every 15 ms. */
public class FlightTest extends AppTest {
    @Before
    public void openPanel() throws Exception {
        startPlayer("192.168.25.100");
        tap(player, R.id.Button_10);
    }

    /** Puts a finger on a stick (0 left, 1 right) at dx, dy of its travel, right and up positive. */
    static MyControl drag(PlayerActivity player, int stick, float dx, float dy) {
        MyControl control = player.findViewById(R.id.myCtrol);
        // This repeats MyControl's pad geometry so that a dx or dy of 1 lands exactly on the rim.
        float r = Math.min(control.getWidth() / 4f, control.getHeight() / 2f) * 0.7f;
        float x = control.getWidth() * (stick == 0 ? 0.25f : 0.75f) + dx * r;
        float y = control.getHeight() / 2f - dy * r;
        // Only a down event is sent, because MyControl binds the pointer and moves the knob on
        // that event, so no move event is needed.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return control;
    }

    static void lift(MyControl control) {
        // Pointer id 0 is the id every drag used, so this releases whichever stick holds it; the
        // coordinates do not matter.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void assertFrame(int ch1, int ch2, int ch3, int ch4, int alert) {
        int[] f = frame();
        assertEquals(0x66, f[0]);
        assertEquals("ch1", ch1, f[1]);
        assertEquals("ch2", ch2, f[2]);
        assertEquals("ch3", ch3, f[3]);
        assertEquals("ch4", ch4, f[4]);
        assertEquals("alert", alert, f[5]);
        // Byte 6 must equal the XOR of bytes 1 to 5. For example, the all-centre frame 128, 128,
        // 128, 128, 0 has 0 there.
        assertEquals(f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5], f[6]);
        assertEquals(0x99, f[7]);
    }

    @Test
    public void panelSendsFramesUntilClosed() {
        assertTrue(player.findViewById(R.id.myCtrol).isShown());
        assertEquals(R.mipmap.off_jh, icon(player, R.id.Button_10));
        assertFrame(128, 128, 128, 128, 0);
        // A second frame after the first shows that the panel keeps sending, not just once on
        // opening.
        long sent = count("naSentCmd");
        assertFrame(128, 128, 128, 128, 0);
        assertTrue(count("naSentCmd") > sent);
        tap(player, R.id.Button_10);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.myCtrol).getVisibility());
        assertEquals(R.mipmap.on_jh, icon(player, R.id.Button_10));
        idle(100);
        sent = count("naSentCmd");
        idle(100);
        assertEquals(sent, count("naSentCmd"));
    }

    @Test
    public void rightStickMovesRollAndPitchAndSpringsBack() {
        MyControl control = drag(player, 1, 1, 0);
        assertFrame(255, 128, 128, 128, 0);
        lift(control);
        drag(player, 1, 0, -1);
        assertFrame(128, 0, 128, 128, 0);
        lift(control);
        assertFrame(128, 128, 128, 128, 0);
    }

    @Test
    public void yawDeadBandAndXor() {
        // Each pair is yaw travel in hundredths and the channel expected. toChannel gives 164 for
        // 0.28 and 92 for -0.28, yet the frame holds 128, while 0.29 and -0.29 pass through as 165
        // and 91. The throttle at 0.5 gives 192 in every case.
        int[][] cases = {{28, 128}, {29, 165}, {-28, 128}, {-29, 91}};
        for (int[] c : cases) {
            MyControl control = drag(player, 0, c[0] / 100f, 0.5f);
            assertFrame(128, 128, 192, c[1], 0);
            lift(control);
        }
    }

    @Test
    public void heightLimitTogglesIconSavedValueThrottleAndButtons() {
        assertEquals(R.mipmap.height_limit_red, icon(player, R.id.Button_07));
        // With the starting setting, the throttle springs back like the other axes, so the frame
        // is centred after lifting.
        lift(drag(player, 0, 0, 1));
        assertFrame(128, 128, 128, 128, 0);

        tap(player, R.id.Button_07);
        assertEquals(R.mipmap.height_limit_w, icon(player, R.id.Button_07));
        // Defaults of true here and false below make each read prove that the value was actually
        // saved.
        assertFalse(app().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("bLimit", true));
        assertFalse(app().bLimit);
        // While the throttle holds its place, the Button_14 to Button_16 row is hidden, and it
        // returns once the spring is back.
        for (int id : new int[]{R.id.Button_14, R.id.Button_15, R.id.Button_16}) {
            assertEquals(View.INVISIBLE, player.findViewById(id).getVisibility());
        }
        // Now the throttle stays at full after the finger lifts.
        lift(drag(player, 0, 0, 1));
        assertFrame(128, 128, 255, 128, 0);

        tap(player, R.id.Button_07);
        assertEquals(R.mipmap.height_limit_red, icon(player, R.id.Button_07));
        assertTrue(app().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("bLimit", false));
        for (int id : new int[]{R.id.Button_14, R.id.Button_15, R.id.Button_16}) {
            assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
        }
    }

    @Test
    public void modesTwoAndThreeSwapVerticalAxes() throws Exception {
        // openPanel starts a new player, which reads this saved value; false puts the throttle on
        // the right stick.
        app().saveBoolean("primaryMode", false);
        openPanel();
        MyControl control = drag(player, 1, 0, 1);
        assertFrame(128, 128, 255, 128, 0);
        lift(control);
        drag(player, 0, 0, 1);
        assertFrame(128, 255, 128, 128, 0);
        lift(control);
        // Button_11 turns tilt on, which takes over roll and pitch, while the right stick's
        // vertical axis still drives the throttle, so full down gives 0.
        tap(player, R.id.Button_11);
        drag(player, 1, 0, -1);
        assertFrame(128, 128, 0, 128, 0);
    }

    @Test
    public void gyroFollowsTilt() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        MyControl control = player.findViewById(R.id.myCtrol);
        // Button_11 and btn_Limit each switch tilt control on and off, and the same checks run for
        // both.
        for (int button : new int[]{R.id.Button_11, R.id.btn_Limit}) {
            tap(player, button);
            assertTrue(shadowSensors.hasListener(control));
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{-4.903325f, 4.903325f, 8.5f}).build());
            assertFrame(192, 192, 128, 128, 0);
            drag(player, 1, 1, 0);
            // With tilt on, moving the direction stick leaves roll unchanged.
            assertFrame(192, 192, 128, 128, 0);
            lift(control);
            tap(player, button);
            assertFalse(shadowSensors.hasListener(control));
            assertFrame(128, 128, 128, 128, 0);
        }
        assertEquals(R.mipmap.g_sensor_jh, icon(player, R.id.btn_Limit));
        // Once the panel is closed, Button_11 no longer starts the sensor.
        tap(player, R.id.Button_10);
        tap(player, R.id.Button_11);
        assertFalse(shadowSensors.hasListener(control));
    }

    @Test
    public void speedLevelsScaleRollAndPitch() {
        tap(player, R.id.Button_06);
        assertEquals(R.mipmap.speed_l, icon(player, R.id.Button_06));
        MyControl control = drag(player, 1, 1, 0);
        // At the lowest speed, full travel gives 166 and 90, which are 38 either side of centre.
        // The middle speed gives 204, 76 above centre, and the highest gives the full 255.
        assertFrame(166, 128, 128, 128, 0);
        lift(control);
        drag(player, 1, 0, -1);
        assertFrame(128, 90, 128, 128, 0);
        lift(control);
        tap(player, R.id.Button_06);
        assertEquals(R.mipmap.speed_m, icon(player, R.id.Button_06));
        drag(player, 1, 1, 0);
        assertFrame(204, 128, 128, 128, 0);
        tap(player, R.id.Button_06);
        assertEquals(R.mipmap.speed_h, icon(player, R.id.Button_06));
        // The stick is still held from the earlier drag, so the new speed applies without another
        // touch.
        assertFrame(255, 128, 128, 128, 0);
        tap(player, R.id.Button_10);
        // With the panel closed, the speed button keeps its level.
        tap(player, R.id.Button_06);
        assertEquals(R.mipmap.speed_h, icon(player, R.id.Button_06));
    }

    @Test
    public void adjustOkSetsAlertBitForHalfASecond() {
        tap(player, R.id.Button_08);
        assertTrue(player.findViewById(R.id.Alert_layout).isShown());
        tap(player, R.id.Aert_btn_Cancel);
        assertFalse(player.findViewById(R.id.Alert_layout).isShown());
        assertFrame(128, 128, 128, 128, 0);
        tap(player, R.id.Button_08);
        tap(player, R.id.Aert_btn_OK);
        assertFalse(player.findViewById(R.id.Alert_layout).isShown());
        assertEquals(R.mipmap.adj_r, icon(player, R.id.Button_08));
        assertFrame(128, 128, 128, 128, 0x01);
        // Counting the 20 ms used by the previous frame() call, the icon is checked about 500 ms
        // after OK.
        idle(480);
        assertEquals(R.mipmap.adj, icon(player, R.id.Button_08));
        assertFrame(128, 128, 128, 128, 0);
    }

    @Test
    public void upDownAndStopSetTheirAlertBits() {
        tap(player, R.id.Button_15);
        tap(player, R.id.Button_16);
        tap(player, R.id.Button_14);
        // The three taps together give 0x0E. Each frame() call also moves the clock 20 ms, so the
        // checks fall at about 20, 440, 560, 980 and 1100 ms. The 0x06 part clears between 440 and
        // 560 ms, and 0x08 clears between 980 and 1100 ms.
        assertFrame(128, 128, 128, 128, 0x0E);
        idle(400);
        assertFrame(128, 128, 128, 128, 0x0E);
        idle(100);
        assertFrame(128, 128, 128, 128, 0x08);
        idle(400);
        assertFrame(128, 128, 128, 128, 0x08);
        idle(100);
        assertFrame(128, 128, 128, 128, 0);
    }
}
