/*
 * Tests PlayerActivity end to end through its screens, the event bus and the logged SDK calls. The
 * subnet passed to startPlayer picks the camera type, which decides which card views show and how
 * photos and videos are taken. Events posted under SDStatus_Changed, key_Press, OnGetGP_Status and
 * PlayBtnMusic play the camera's reports and keys. paint draws the picture into a small bitmap
 * through a proxy SurfaceHolder, and browse opens Brow_Select from the intent the player started.
 * The timing checks rely on idle moving the paused clock.
 */
package com.dormenix.wifi_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joyhonest.wifination.wifination;
import com.joyhonest.fxd_wifi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {
    /**
     * This is the colour the tests expect where the picture lands; untouched pixels stay 0.
     */
    private static final int BLUE = 0xFF55AAFF;

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private static String file(String dir, String ext) {
        // Matches a path in the given folder whose name is digit groups of 4, 2, 2 and 6 plus the
        // extension. quote keeps the folder's dots literal.
        return Pattern.quote(dir) + "/\\d{4}-\\d{2}-\\d{2}-\\d{6}\\." + ext;
    }

    /** Paints the picture as a change of the surface's size does, onto a 160 x 90 bitmap. */
    private Bitmap paint() {
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The proxy returns the bitmap's canvas from lockCanvas and null from every other method,
        // so the drawing stays in the bitmap.
        player.surfaceHolder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
        player.surfaceChanged(player.surfaceHolder, 0, 160, 90);
        return bitmap;
    }

    @Test
    public void openingShowsLoadingThenPlaysStreamAndPreparesRecognizer() throws Exception {
        startPlayer("192.168.234.100");
        // By the time setup and 200 ms have run, the loading dialog has been shown and dismissed,
        // and its field cleared.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertFalse(loading.isShowing());
        assertNull(player.loadingDialog);
        assertTrue(calls().contains("naSet3D(false)"));
        assertTrue(calls().contains("naStartCheckSDStatus(true)"));
        long plays = count("naPlay");
        assertTrue(plays > 0);
        idle(400);
        // naPlay is called again on a 200 ms tick, so 400 ms adds two more calls.
        assertEquals(plays + 2, count("naPlay"));
        assertTrue(player.assetsPath.endsWith("sync"));
    }

    @Test
    public void chipTypeHidesOrBlanksSdViews() throws Exception {
        // On subnet 25 the card views are removed from the layout, on 123 and 26 they keep their
        // place but are hidden, and on 234 they are shown.
        int[] sdViews = {R.id.sd_photo, R.id.sd_video, R.id.sd_brow, R.id.sd_icon};
        startPlayer("192.168.25.100");
        for (int id : sdViews) {
            assertEquals(View.GONE, visibility(id));
        }
        assertEquals(View.GONE, visibility(R.id.phone_icon));
        assertEquals(View.VISIBLE, visibility(R.id.space1));
        assertEquals(View.GONE, visibility(R.id.space_a));
        for (String ip : new String[]{"192.168.123.100", "192.168.26.100"}) {
            startPlayer(ip);
            for (int id : sdViews) {
                assertEquals(View.INVISIBLE, visibility(id));
            }
        }
        startPlayer("192.168.234.100");
        for (int id : sdViews) {
            assertEquals(View.VISIBLE, visibility(id));
        }
    }

    @Test
    public void flipIsSavedAndTurnsThePictureNextTime() throws Exception {
        startPlayer("192.168.25.100");
        Bitmap picture = paint();
        assertEquals(BLUE, picture.getPixel(40, 22));
        // Unflipped, the picture covers the pixel at 40, 22 and leaves 119, 67 empty; flipped, it
        // is the other way round.
        assertEquals(0, picture.getPixel(119, 67));
        tap(player, R.id.Button_05);
        assertEquals("naSetFlip(true)", last("naSetFlip"));
        assertEquals(R.mipmap.flip_red, icon(player, R.id.Button_05));
        assertTrue(app().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("bFlip", false));

        app().bFlip = false; // as on a new start of the app
        startPlayer("192.168.25.100");
        // The new player gets the flip from the saved preference, since the field was cleared, and
        // sends it to the SDK without a tap.
        assertEquals("naSetFlip(true)", last("naSetFlip"));
        assertEquals(R.mipmap.flip_red, icon(player, R.id.Button_05));
        picture = paint();
        assertEquals(BLUE, picture.getPixel(119, 67));
        assertEquals(0, picture.getPixel(40, 22));
    }

    @Test
    public void threeDShowsTwoHalfSizePictures() throws Exception {
        startPlayer("192.168.25.100");
        tap(player, R.id.Button_09);
        assertEquals("naSet3D(true)", last("naSet3D"));
        assertEquals(R.mipmap.r3d_jh, icon(player, R.id.Button_09));
        Bitmap picture = paint();
        // In 3D, two half-size copies sit side by side, both covering y 33 and neither reaching y
        // 10.
        assertEquals(BLUE, picture.getPixel(20, 33));
        assertEquals(BLUE, picture.getPixel(100, 33));
        assertEquals(0, picture.getPixel(20, 10));
        tap(player, R.id.Button_09);
        assertEquals("naSet3D(false)", last("naSet3D"));
        assertEquals(R.mipmap.w3d_jh, icon(player, R.id.Button_09));
    }

    @Test
    public void phonePhotoSnapsWithSoundAndFlash() throws Exception {
        startPlayer("192.168.25.100");
        tap(player, R.id.Button_02);
        // Phone taps log 3 as the second argument, whereas card taps on 175.16 log 1 and triggers
        // from status or remote keys log 0.
        assertTrue(last("naSnapPhoto").matches("naSnapPhoto\\(" + file(app().phonePhotoDir, "png") + ", 3\\)"));
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertEquals(R.mipmap.photo_r_jh, icon(player, R.id.Button_02));
        // The red icon is a flash that reverts within 300 ms.
        idle(300);
        assertEquals(R.mipmap.photo_jh, icon(player, R.id.Button_02));
    }

    @Test
    public void phoneVideoStartsThenStops() throws Exception {
        startPlayer("192.168.25.100");
        tap(player, R.id.Button_03);
        assertTrue(last("naStartRecord").matches("naStartRecord\\(" + file(app().phoneVideoDir, "mp4") + ", 3\\)"));
        assertTrue(wifination.isPhoneRecording());
        // The recording icon follows the status event posted here.
        post("SDStatus_Changed", 0x03);
        assertEquals(R.mipmap.video2_jh, icon(player, R.id.Button_03));
        tap(player, R.id.Button_03);
        assertEquals(1, count("naStopRecord_All"));
        assertFalse(wifination.isPhoneRecording());
    }

    @Test
    public void blinkVoiceAndMirrorButtons() throws Exception {
        startPlayer("192.168.25.100");
        tap(player, R.id.Button_12);
        // The blink lights the icon red within 300 ms and ends by 600 ms, after which it stays
        // off.
        idle(300);
        assertEquals(R.mipmap.fg_red, icon(player, R.id.Button_12));
        idle(300);
        assertEquals(R.mipmap.fg, icon(player, R.id.Button_12));
        idle(500);
        assertEquals(R.mipmap.fg, icon(player, R.id.Button_12));
        tap(player, R.id.Button_13);
        assertEquals(R.mipmap.wt_r, icon(player, R.id.Button_13));
        tap(player, R.id.Button_13);
        assertEquals(R.mipmap.wt_w, icon(player, R.id.Button_13));
        tap(player, R.id.btn_Mirror);
        assertEquals(R.mipmap.flipscreen_h_hd, icon(player, R.id.btn_Mirror));
        tap(player, R.id.btn_Mirror);
        assertEquals(R.mipmap.flipscreen_hd, icon(player, R.id.btn_Mirror));
    }

    @Test
    public void cardPhotoAndVideoOnceCardIsReported() throws Exception {
        startPlayer("192.168.234.100");
        tap(player, R.id.sd_photo);
        tap(player, R.id.sd_video);
        // Before any card status arrives, card taps send nothing.
        assertEquals(0, count("naRemote"));
        post("SDStatus_Changed", 0x05);
        tap(player, R.id.sd_photo);
        assertEquals(1, count("naRemoteSnapshot"));
        tap(player, R.id.sd_video);
        // A second tap straight away is ignored, while another tap after 2.6 s is accepted.
        tap(player, R.id.sd_video);
        assertEquals(1, count("naRemoteSaveVideo"));
        idle(2600);
        tap(player, R.id.sd_video);
        assertEquals(2, count("naRemoteSaveVideo"));

        // On this address, the card buttons go through naSnapPhoto and naStartRecord with an empty
        // path and 1, and stopping sends naStopRecord(1).
        startPlayer("175.16.10.100");
        post("SDStatus_Changed", 0x05);
        tap(player, R.id.sd_photo);
        assertEquals("naSnapPhoto(, 1)", last("naSnapPhoto"));
        tap(player, R.id.sd_video);
        assertEquals("naStartRecord(, 1)", last("naStartRecord"));
        post("SDStatus_Changed", 0x0D);
        idle(2600);
        tap(player, R.id.sd_video);
        assertEquals("naStopRecord(1)", last("naStopRecord("));
    }

    @Test
    public void cameraKeysAndButtonSoundsArriveOnTheEventBus() throws Exception {
        startPlayer("192.168.234.100");
        // On subnet 234, camera keys take no action, even after a delay.
        post("key_Press", 0x18);
        idle(100);
        assertEquals(0, count("naSnapPhoto") + count("naStartRecord"));

        startPlayer("192.168.123.100");
        post("key_Press", 0x10);
        assertTrue(last("naSnapPhoto").matches("naSnapPhoto\\(" + file(app().phonePhotoDir, "png") + ", 3\\)"));
        // The photo key acts at once, but video from a key starts only after a delay of under 100
        // ms.
        post("key_Press", 0x08);
        assertNull(last("naStartRecord"));
        idle(100);
        assertTrue(last("naStartRecord").matches("naStartRecord\\(" + file(app().phoneVideoDir, "mp4") + ", 3\\)"));
        post("SDStatus_Changed", 0x03);
        post("key_Press", 0x08);
        assertEquals(1, count("naStopRecord_All"));

        // PlayBtnMusic schedules resetKeyFlagsTask, which has run or been removed by 200 ms.
        post("PlayBtnMusic", 0x91);
        assertTrue(player.keyFlagsHandler.hasCallbacks(player.resetKeyFlagsTask));
        idle(200);
        assertFalse(player.keyFlagsHandler.hasCallbacks(player.resetKeyFlagsTask));
    }

    @Test
    public void sdStatusBitsDriveRecordingSnapshotAndIcon() throws Exception {
        startPlayer("192.168.234.100");
        idle(1000);
        // After one second, status 0x09 leaves recording off and shows no_sd. Status 0x0D then
        // starts a phone recording with 0 and shows the card icon.
        post("SDStatus_Changed", 0x09);
        assertEquals(0, count("naStartRecord"));
        assertEquals(R.mipmap.no_sd, icon(player, R.id.sd_icon));
        post("SDStatus_Changed", 0x0D);
        assertTrue(last("naStartRecord").matches("naStartRecord\\(" + file(app().phoneVideoDir, "mp4") + ", 0\\)"));
        assertEquals(R.mipmap.sd, icon(player, R.id.sd_icon));
        // Repeats of the same status do not start a second recording, and 0x00 leaves the icon as
        // it was.
        post("SDStatus_Changed", 0x0D);
        assertEquals(1, count("naStartRecord"));
        post("SDStatus_Changed", 0x00);
        assertEquals(R.mipmap.sd, icon(player, R.id.sd_icon));
        post("SDStatus_Changed", 0x09);
        assertEquals(1, count("naStopRecord_All"));
        assertFalse(wifination.isPhoneRecording());
        assertEquals(R.mipmap.no_sd, icon(player, R.id.sd_icon));

        // Two 0x15 reports in a row take one photo, and another photo is taken only after a second
        // has passed.
        post("SDStatus_Changed", 0x15);
        post("SDStatus_Changed", 0x15);
        assertEquals(1, count("naSnapPhoto"));
        idle(1000);
        post("SDStatus_Changed", 0x15);
        assertEquals(2, count("naSnapPhoto"));
    }

    @Test
    public void remoteKeysActOncePerPress() throws Exception {
        startPlayer("192.168.25.100");
        // Remote keys act only on a change to a pressed value: repeats do nothing until 0x00 is
        // seen, and then the next press acts again.
        post("OnGetGP_Status", 0x01);
        post("OnGetGP_Status", 0x01);
        assertTrue(last("naSnapPhoto").matches("naSnapPhoto\\(" + file(app().phonePhotoDir, "png") + ", 0\\)"));
        post("OnGetGP_Status", 0x00);
        post("OnGetGP_Status", 0x01);
        assertEquals(2, count("naSnapPhoto"));

        post("OnGetGP_Status", 0x02);
        post("OnGetGP_Status", 0x02);
        assertEquals(1, count("naStartRecord"));
        assertTrue(last("naStartRecord").endsWith(".mp4, 0)"));
        post("OnGetGP_Status", 0x00);
        post("OnGetGP_Status", 0x02);
        // A second press of the video key after a release stops recording with naStopRecord(0).
        assertEquals("naStopRecord(0)", last("naStopRecord("));
        assertFalse(wifination.isPhoneRecording());
    }

    @Test
    public void statusBarShowsWifiLevelAndRecordTimers() throws Exception {
        startPlayer("192.168.234.100");
        WifiInfo info = connect("192.168.234.100");
        // Each pair is an RSSI value and the icon expected, taken at both edges of each band, so
        // the bands meet at -71/-70, -56/-55 and -46/-45.
        int[][] levels = {{-71, R.mipmap.wifi_s1_jh}, {-70, R.mipmap.wifi_s2_jh}, {-56, R.mipmap.wifi_s2_jh},
                {-55, R.mipmap.wifi_s3_jh}, {-46, R.mipmap.wifi_s3_jh}, {-45, R.mipmap.wifi_s4_jh}};
        for (int[] level : levels) {
            shadowOf(info).setRssi(level[0]);
            // 500 ms lets the icon catch up after each change.
            idle(500);
            assertEquals("rssi " + level[0], level[1], icon(player, R.id.Wifi_Rssi_view));
        }

        TextView phoneTimer = player.findViewById(R.id.RecordTime_View);
        TextView cardTimer = player.findViewById(R.id.RecordTime_View_SD);
        tap(player, R.id.Button_03);
        post("SDStatus_Changed", 0x0F);
        idle(500);
        assertTrue(phoneTimer.isShown());
        // Both timers start from 00:00, so after 500 ms they read between 00:00 and 00:02
        // depending on tick timing.
        assertTrue(phoneTimer.getText().toString().matches("00:0[0-2]"));
        assertTrue(cardTimer.isShown());
        assertTrue(cardTimer.getText().toString().matches("00:0[0-2]"));
        // After status 0x05, both timers are hidden.
        post("SDStatus_Changed", 0x05);
        idle(500);
        assertFalse(phoneTimer.isShown());
        assertFalse(cardTimer.isShown());
    }

    @Test
    public void pictureTapSlidesMenuAndInfoFollowsLanguage() throws Exception {
        startPlayer("192.168.25.100");
        View menu = player.findViewById(R.id.Menu_LinearLayout);
        player.findViewById(R.id.surfaceView2).performClick();
        idle(600);
        // 600 ms lets the slide animation end. The menu moves up by 60 dp plus 10 px, which is
        // -130 px at density 2.
        assertEquals(DisplayUtil.dp2px(player, -60) - 10, menu.getY(), 0.5);
        assertFalse(player.findViewById(R.id.inf_btn).isShown());
        player.findViewById(R.id.surfaceView2).performClick();
        idle(600);
        assertEquals(0, menu.getY(), 0.5);
        assertTrue(player.findViewById(R.id.inf_btn).isShown());
        tap(player, R.id.inf_btn);
        assertEquals(View.VISIBLE, visibility(R.id.info_lineLayout));
        tap(player, R.id.inf_btn);
        assertEquals(View.INVISIBLE, visibility(R.id.info_lineLayout));

        String[] languages = {"pl", "cs", "en"};
        int[] colours = {0xFFFF6666, 0xFF66DD66, 0xFFFFEE55};
        for (int i = 0; i < languages.length; i++) {
            // Each new player picks the info image from the locale in force when it starts, which
            // the test sees through the colour of the corner pixel.
            Locale.setDefault(new Locale(languages[i]));
            startPlayer("192.168.25.100");
            ImageView info = player.findViewById(R.id.imageView_info);
            assertEquals(languages[i], colours[i], ((BitmapDrawable) info.getDrawable()).getBitmap().getPixel(0, 0));
        }
    }

    private void network(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        player.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // idle(0) delivers the broadcast to the player's receiver.
        idle(0);
    }

    @Test
    public void wifiLostAndBack() throws Exception {
        startPlayer("192.168.25.100");
        idle(500);
        int levelIcon = icon(player, R.id.Wifi_Rssi_view);
        // Losing Wi-Fi shows no_wifi. Getting it back does not replay at once but after 2 s, on
        // top of the regular ticks, and the level icon then returns.
        network(NetworkInfo.State.DISCONNECTED);
        idle(500);
        assertEquals(R.mipmap.no_wifi, icon(player, R.id.Wifi_Rssi_view));
        idle(100);
        long plays = count("naPlay");
        network(NetworkInfo.State.CONNECTED);
        assertEquals(plays, count("naPlay"));
        idle(2000);
        // Ten 200 ms autoplay ticks and the replay posted for 2 s after the reconnect.
        assertEquals(plays + 11, count("naPlay"));
        idle(500);
        assertEquals(levelIcon, icon(player, R.id.Wifi_Rssi_view));
        assertFalse(player.isFinishing());

        network(NetworkInfo.State.DISCONNECTED);
        // Reconnecting on a different subnet ends the player and starts MainActivity.
        connect("10.0.0.5");
        network(NetworkInfo.State.CONNECTED);
        assertTrue(player.isFinishing());
        assertEquals(MainActivity.class.getName(), next(player).getComponent().getClassName());
    }

    @Test
    public void leavingReturnsToStartFinishesOrStops() throws Exception {
        startPlayer("192.168.25.100");
        tap(player, R.id.Button_01);
        assertEquals(MainActivity.class.getName(), next(player).getComponent().getClassName());
        assertTrue(player.isFinishing());
        // naStop is the player's last SDK call on leaving, after one call that stops all
        // recording.
        assertEquals("naStop()", calls().get(calls().size() - 1));
        assertEquals(1, count("naStopRecord_All"));

        startPlayer("192.168.25.100");
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), next(player).getComponent().getClassName());
        assertTrue(player.isFinishing());

        startPlayer("192.168.25.100");
        Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Only the reason homekey finishes the player; recentapps leaves it running.
        player.sendBroadcast(closeDialogs.putExtra("reason", "recentapps"));
        idle(0);
        assertFalse(player.isFinishing());
        player.sendBroadcast(closeDialogs.putExtra("reason", "homekey"));
        idle(0);
        assertTrue(player.isFinishing());

        startPlayer("192.168.25.100");
        tap(player, R.id.Button_03);
        // Pausing stops a phone recording and the stream, and it ends the 200 ms naPlay ticks.
        playerController.pause();
        assertFalse(wifination.isPhoneRecording());
        assertEquals("naStop()", last("naStop()"));
        long plays = count("naPlay");
        idle(1000);
        assertEquals(plays, count("naPlay"));
    }

    private Brow_Select browse(int button) {
        tap(player, button);
        // The player finishes when it opens browsing, so the test builds the next activity from
        // the intent the player started.
        return Robolectric.buildActivity(Brow_Select.class, next(player)).setup().get();
    }

    private static List<String> names(Brow_Select browse) {
        ListView list = browse.findViewById(R.id.file_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void browseListsThePlacesFilesAndBackReturnsToPlayer() throws Exception {
        startPlayer("192.168.234.100");
        // Files are created in the phone folders so the list shows one photo followed by one
        // video.
        new File(app().phonePhotoDir).mkdirs();
        new File(app().phoneVideoDir).mkdirs();
        new File(app().phonePhotoDir, "p1.png").createNewFile();
        new File(app().phoneVideoDir, "v1.mp4").createNewFile();
        Brow_Select browse = browse(R.id.Button_04);
        assertEquals(0, app().browseMode);
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("p1.png", "v1.mp4"), names(browse));
        assertFalse(browse.findViewById(R.id.no_files).isShown());
        browse.onBackPressed();
        assertTrue(browse.isFinishing());
        // Back from browsing starts a new player, which the test opens here from that intent.
        openPlayer(next(browse));

        browse = browse(R.id.sd_brow);
        assertEquals(2, app().browseMode);
        // Without a card status, sd_brow still sets browseMode to 2 and finds nothing in the card
        // folders, so no_files is shown.
        assertEquals(0, names(browse).size());
        assertTrue(browse.findViewById(R.id.no_files).isShown());

        new File(app().videoDir).mkdirs();
        new File(app().videoDir, "c1.mp4").createNewFile();
        startPlayer("192.168.234.100");
        // After card status 0x05, Button_04 browses the card as well.
        post("SDStatus_Changed", 0x05);
        browse = browse(R.id.Button_04);
        assertEquals(2, app().browseMode);
        assertEquals(Arrays.asList("c1.mp4"), names(browse));
    }
}
