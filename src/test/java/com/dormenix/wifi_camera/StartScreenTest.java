/*
 * Drives the start screen under Robolectric and checks what it shows, where each control leads and
 * how it handles the storage permission. Tests build screens through helpers inherited from
 * AppTest, such as startMain, tap, next and last, and read results from the activity, Robolectric
 * shadows and static MyApp fields. The storage tests share askForStorage, which leaves the screen
 * waiting on a permission answer that each test then supplies itself. The setup test crosses three
 * screens, so it depends on the chosen control mode outliving the setup activity.
 */
package com.dormenix.wifi_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.joyhonest.fxd_wifi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartScreenTest extends AppTest {
    /**
     * Kept as an array because grantPermissions, the recorded request and
     * onRequestPermissionsResult all deal in permission arrays; index 0 is the only entry.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void launchShowsStartButtonIconsAndBackground() {
        startMain();
        TextView start = main.findViewById(R.id.CameraBtn);
        assertEquals("Start", start.getText().toString());
        assertTrue(start.isShown());
        assertEquals("Setup", ((TextView) main.findViewById(R.id.setup_btn)).getText().toString());
        assertEquals(R.mipmap.setup_jh, icon(main, R.id.setup_imageView));
        assertTrue(main.findViewById(R.id.setup_imageView).isShown());
        assertTrue(main.findViewById(R.id.Info_imageView).isShown());
        assertEquals(R.mipmap.back_hj, icon(main, R.id.MainLayout));
    }

    @Test
    public void subnetPicksChipTypeAndOpensPlayer() throws Exception {
        // Granting storage first keeps the start button from raising the explanation dialog, so
        // every tap in the loop goes straight to the player.
        shadowOf(app()).grantPermissions(STORAGE);
        // The three arrays are read by the same index, and each subnet gets ".100" to form the
        // address; for example 192.168.30 expects Wi-Fi type 7 but chip type 5, the only row where
        // the two differ.
        String[] subnets = {"192.168.25", "192.168.234", "192.168.123", "175.16.10", "192.168.26",
                "192.168.27", "192.168.28", "192.168.29", "192.168.30", "10.0.0"};
        int[] wifiTypes = {1, 0, 2, 3, 4, 5, 5, 5, 7, 3};
        int[] chipTypes = {1, 0, 2, 3, 4, 5, 5, 5, 5, 3};
        for (int i = 0; i < subnets.length; i++) {
            connect(subnets[i] + ".100");
            // Each row starts its own screen, so the checks below concern this row's tap only.
            startMain();
            tap(main, R.id.CameraBtn);
            assertEquals(subnets[i], wifiTypes[i], MyApp.nWifiType);
            assertEquals(subnets[i], chipTypes[i], MyApp.icType);
            // The expected text must match the wifination stub's log format exactly, parentheses
            // included.
            assertEquals("naSetIcType(" + chipTypes[i] + ")", last("naSetIcType"));
            assertEquals(PlayerActivity.class.getName(), next(main).getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
    }

    /** Without storage access: the explanation dialog, OK, then the system request. */
    private void askForStorage() throws Exception {
        connect("192.168.25.100");
        startMain();
        tap(main, R.id.CameraBtn);
        // No grant was given, so the tap must raise the explanation dialog and must not open any
        // screen yet.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The app need to allow access the sd card.",
                shadowOf(dialog).getMessage().toString());
        assertNull(next(main));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 0 is the code the storage tests pass back into onRequestPermissionsResult.
        assertEquals(0, request.requestCode);
        assertEquals(STORAGE[0], request.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(main).getAction());
    }

    @Test
    public void storageGrantOpensPlayer() throws Exception {
        askForStorage();
        main.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PlayerActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void storageDenialOrEmptyAnswerClosesScreen() throws Exception {
        askForStorage();
        main.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
        assertNull(next(main));
        // A second round on a new start screen, since the first is already finishing; an empty
        // result array must close the screen just as a denial does.
        askForStorage();
        main.onRequestPermissionsResult(0, STORAGE, new int[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void storageRequestWithRationaleSkipsDialog() throws Exception {
        // With a rationale due, the tap skips the explanation dialog and requests storage
        // directly; no connect call is made first.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        startMain();
        tap(main, R.id.CameraBtn);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(STORAGE[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void setupSavesControlModeThatPlayerSticksUse() throws Exception {
        startMain();
        tap(main, R.id.setup_imageView);
        assertTrue(app().openingSetup);
        assertTrue(main.isFinishing());
        Setup_Activity setup = Robolectric.buildActivity(Setup_Activity.class, next(main)).setup().get();
        // Left throttle is the default, so switching to right is a real change that the player can
        // show.
        assertTrue(((RadioButton) setup.findViewById(R.id.throttle_left)).isChecked());
        setup.findViewById(R.id.throttle_right).performClick();
        setup.onBackPressed();
        assertTrue(setup.isFinishing());
        assertEquals(MainActivity.class.getName(), next(setup).getComponent().getClassName());

        startPlayer("192.168.25.100");
        assertFalse(app().openingSetup);
        tap(player, R.id.Button_10);
        FlightTest.drag(player, 0, 0, 1);
        // These two frame values are the only place the test sees the right-throttle choice made
        // in setup reach the player's sticks.
        int[] frame = frame();
        assertEquals(255, frame[2]);
        assertEquals(128, frame[3]);
    }

    @Test
    public void setupTextOpensSetup() {
        startMain();
        tap(main, R.id.setup_btn);
        assertEquals(Setup_Activity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpIconShowsHelpTextAndBackReturns() {
        startMain();
        tap(main, R.id.Info_imageView);
        Help_Activity help = Robolectric.buildActivity(Help_Activity.class, next(main)).setup().get();
        TextView text = help.findViewById(R.id.help_text);
        assertTrue(text.isShown());
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
        help.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(help).getComponent().getClassName());
    }

    @Test
    public void savedSettingsComeBack() {
        // Flags go in through saveBoolean and come back only after prepareForPlayer and
        // loadControlMode run, in that order.
        app().saveBoolean("bFlip", true);
        app().saveBoolean("bLimit", true);
        app().saveBoolean("primaryMode", false);
        MyApp.prepareForPlayer();
        app().loadControlMode();
        assertTrue(app().bFlip);
        assertTrue(app().bLimit);
        assertFalse(app().primaryMode);
    }
}
