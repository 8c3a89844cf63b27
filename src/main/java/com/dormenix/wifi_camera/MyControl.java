/*
 * Turns touches on two circular pads, and optionally the accelerometer, into channel values that
 * another component reads through getChannel1 to getChannel7. onTouchEvent binds at most one
 * pointer to each half of the view and moves that half's knob, and release recentres a knob when
 * its finger lifts. setControlMode picks the stick layout and starts or stops the sensor listener.
 * The knob arrays, tilt values and pointer ids are shared by the touch, sensor and getter paths.
 */
package com.dormenix.wifi_camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The two sticks that fly the camera, one on each half of the view. Channels run from 0 to 255
 * with 128 at the centre, up and right giving the higher values. Modes 0 and 1 put the throttle
 * (ch3) on the left stick's vertical axis and pitch (ch2) on the right one's; modes 2 and 3 swap
 * those two. Yaw (ch4) is the left stick's horizontal axis and roll (ch1) the right one's. Modes 1
 * and 3 take roll and pitch from the phone's tilt instead of the direction stick.
 */
public class MyControl extends View implements SensorEventListener {
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    /** Knob offsets from each base's centre, from -1 to 1, up and right positive. */
    private final float[] knobX = new float[2];
    private final float[] knobY = new float[2];
    /**
     * A value of -1 marks a stick with no finger on it.
     */
    private final int[] pointerIds = {-1, -1};
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SensorManager sensorManager;
    /**
     * These are written by sensor callbacks and read by the channel getters, which may run on
     * another thread; volatile makes each new value visible there.
     */
    private volatile float tiltRoll;
    private volatile float tiltPitch;
    private int controlMode = 0;
    private boolean limitEnabled = false;
    private boolean altMode = false;
    private boolean typeZhai = false;

    public MyControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        basePaint.setColor(Color.argb(96, 255, 255, 255));
        knobPaint.setColor(Color.rgb(255, 160, 0));
    }

    public void setbTypeZhai(boolean typeZhai) {
        this.typeZhai = typeZhai;
    }

    public void setAltMode(boolean altMode) {
        this.altMode = altMode;
    }

    /** With the limit on, the throttle springs back to the centre like the other axes. */
    public void setLimitEnabled(boolean enabled) {
        limitEnabled = enabled;
    }

    /** The accelerometer is listened to only while a gyro mode (1 or 3) is set. */
    public void setControlMode(int mode) {
        controlMode = mode;
        // Unregistering first and zeroing the tilt mean that a gyro mode left and entered again
        // starts level. Without this, it would reuse the last tilt until the first new reading
        // arrives.
        sensorManager.unregisterListener(this);
        tiltRoll = 0;
        tiltPitch = 0;
        if (gyroOn()) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private boolean gyroOn() {
        return controlMode == 1 || controlMode == 3;
    }

    private int throttleStick() {
        return controlMode >= 2 ? RIGHT : LEFT;
    }

    private static int toChannel(float value) {
        // For example, 0.5 gives 128 + 64 = 192, -1 gives 0, and 1 gives 256, which is clamped to
        // 255.
        return Math.max(0, Math.min(255, 128 + Math.round(value * 128)));
    }

    public int getChannel1() {
        return toChannel(gyroOn() ? tiltRoll : knobX[RIGHT]);
    }

    public int getChannel2() {
        // 1 - throttleStick() is the stick without the throttle, so pitch follows the right stick
        // in modes 0 and 1 and the left stick in modes 2 and 3.
        return toChannel(gyroOn() ? tiltPitch : knobY[1 - throttleStick()]);
    }

    public int getChannel3() {
        return toChannel(knobY[throttleStick()]);
    }

    public int getChannel4() {
        return toChannel(knobX[LEFT]);
    }

    public int getChannel5() {
        return 128;
    }

    public int getChannel6() {
        return 128;
    }

    public int getChannel7() {
        return 128;
    }

    /** In landscape the phone's y axis points left and its x axis up. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by g gives 1 at a 90-degree tilt. For example, values of -4.903325 and 4.903325
        // give a roll and pitch of 0.5 each, so channels 1 and 2 read 192.
        tiltRoll = event.values[1] / SensorManager.GRAVITY_EARTH;
        tiltPitch = -event.values[0] / SensorManager.GRAVITY_EARTH;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDetachedFromWindow() {
        sensorManager.unregisterListener(this);
        super.onDetachedFromWindow();
    }

    private float radius() {
        // Each pad gets a quarter of the width and half the height, less 30%. An 800 x 400 view
        // gives min(200, 200) x 0.7 = 140 px.
        return Math.min(getWidth() / 4f, getHeight() / 2f) * 0.7f;
    }

    private float centreX(int stick) {
        return getWidth() * (stick == LEFT ? 0.25f : 0.75f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The side is fixed at touch-down by which half holds the finger. A second finger
                // on a side that is already held is ignored until the first one lifts.
                int stick = event.getX(index) < getWidth() / 2f ? LEFT : RIGHT;
                if (pointerIds[stick] == -1) {
                    pointerIds[stick] = event.getPointerId(index);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                release(event.getPointerId(index));
                break;
            case MotionEvent.ACTION_CANCEL:
                release(pointerIds[LEFT]);
                release(pointerIds[RIGHT]);
                break;
        }
        // This loop runs for every event, including moves, which fall through the switch, so both
        // held sticks follow their fingers. A pointer that was just released is skipped because
        // its id has already been cleared.
        for (int s = LEFT; s <= RIGHT; s++) {
            int i = pointerIds[s] == -1 ? -1 : event.findPointerIndex(pointerIds[s]);
            if (i >= 0) {
                moveKnob(s, event.getX(i), event.getY(i));
            }
        }
        invalidate();
        return true;
    }

    private void moveKnob(int stick, float x, float y) {
        float r = radius();
        float dx = (x - centreX(stick)) / r;
        // Screen y grows downward, so the touch y is subtracted from the centre to make up
        // positive.
        float dy = (getHeight() / 2f - y) / r;
        float length = (float) Math.hypot(dx, dy);
        // A position past the rim is pulled onto it along the same direction: dx 3, dy 4 has
        // length 5 and becomes 0.6, 0.8.
        if (length > 1) {
            dx /= length;
            dy /= length;
        }
        knobX[stick] = dx;
        knobY[stick] = dy;
    }

    /** The throttle stays where the finger left it unless the height limit is on. */
    private void release(int pointerId) {
        for (int s = LEFT; s <= RIGHT; s++) {
            // The -1 check stops a cancel, which passes both stored ids, from matching a stick
            // that is already free.
            if (pointerId != -1 && pointerIds[s] == pointerId) {
                pointerIds[s] = -1;
                knobX[s] = 0;
                if (limitEnabled || s != throttleStick()) {
                    knobY[s] = 0;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        for (int s = LEFT; s <= RIGHT; s++) {
            float cx = centreX(s);
            float cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, r, basePaint);
            // The knob's y is subtracted for the same reason as in moveKnob, and the knob is drawn
            // at a third of the pad's radius.
            canvas.drawCircle(cx + knobX[s] * r, cy - knobY[s] * r, r / 3, knobPaint);
        }
    }
}
