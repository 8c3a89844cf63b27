/*
 * Shared base for the Robolectric tests, whose helpers drive the app through the screens a user
 * would see. The path runs from a Wi-Fi connection set through shadows, through MainActivity's
 * camera button, into PlayerActivity. SDK calls are observed as log lines under the tag
 * wifination. idle advances the paused main looper and every other looper so that posted work and
 * timers run. A test calls startPlayer or openPlayer, acts with tap and post, advances time with
 * idle, then checks calls, icons and frames; closePlayer ends the player after each test.
 */
package com.dormenix.wifi_camera;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.joyhonest.fxd_wifi.R;

import org.junit.After;
import org.simple.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's set-up shared by the tests: the phone's Wi-Fi, the start screen, the player opened
 * from its Start button, the clock and the camera SDK stand-in's log of calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    MainActivity main;
    PlayerActivity player;
    ActivityController<PlayerActivity> playerController;

    @Before
    public void runBackgroundTasksInPlace() {
        // Background AsyncTask work then runs inline on the caller, so its effects are visible as
        // soon as the task is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closePlayer() {
        if (playerController != null) {
            // Calling pause and then destroy runs the player's own stop logic between tests.
            playerController.pause().destroy();
        }
    }

    static MyApp app() {
        return MyApp.getInstance();
    }

    static WifiInfo connect(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The IP address decides which camera type the app detects, as the different subnets in
        // PlayerTest show.
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(info).setSSID("CAM-1234");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return info;
    }

    MainActivity startMain() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The resource a view's background was made from. */
    static int icon(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void post(String tag, int event) {
        EventBus.getDefault().post(event, tag);
        // idle(0) runs the handlers that the event triggers without moving the clock.
        idle(0);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    PlayerActivity startPlayer(String ip) throws Exception {
        connect(ip);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        tap(main, R.id.CameraBtn);
        // The intent that MainActivity started is replayed by hand, because Robolectric does not
        // launch it.
        return openPlayer(next(main));
    }

    PlayerActivity openPlayer(Intent intent) {
        // Only one player is kept alive, and clearing the log means calls() sees only this
        // player's calls.
        closePlayer();
        ShadowLog.clear();
        playerController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = playerController.get();
        idle(200);
        return player;
    }

    /** Lets the clock run on, with every looper's due tasks run. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, MILLISECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // A final pass of the main looper runs any work that the other loopers posted back to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera SDK calls logged so far, oldest first. */
    static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wifination")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static long count(String call) {
        return calls().stream().filter(c -> c.startsWith(call)).count();
    }

    static String last(String call) {
        List<String> calls = calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(call)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /**
     * The newest control frame sent, as unsigned bytes. The control loop runs on its own thread
     * and may be part-way through a frame that read the flags before the call. idle(0) waits for
     * that frame to be logged before the count, so the frame returned was begun after the call.
     */
    static int[] frame() {
        idle(0);
        long sent = count("naSentCmd(");
        idle(20);
        if (count("naSentCmd(") == sent) {
            throw new AssertionError("no control frame sent in 20 ms");
        }
        // substring(10) drops the text naSentCmd(. The part before the first comma holds the
        // frame, and its space-separated hex pairs become values from 0 to 255.
        String[] hex = last("naSentCmd(").substring(10).split(",")[0].split(" ");
        int[] bytes = new int[hex.length];
        for (int i = 0; i < hex.length; i++) {
            bytes[i] = Integer.parseInt(hex[i], 16);
        }
        return bytes;
    }
}
