/*
 * Shows the live stream of a WiFi camera device on a SurfaceView through the native wifination
 * calls, with overlay buttons for phone-side photo and video, on-device SD photo and video, flip,
 * 3D, speed, height limit and an on-screen control panel. onCreate builds everything the rest
 * relies on: workerHandler on its own HandlerThread, playbackHandler for the delayed surface
 * hand-off, uiHandler for the 500 ms HUD ticker, plus the EventBus and broadcast registrations.
 * While the panel is open, pollControlTask runs every 15 ms on the worker thread and sends an
 * 8-byte frame built from the MyControl channels and from short-lived button flags that
 * main-thread handlers clear after 500 or 1000 ms. EventBus subscribers turn device status words
 * into recording state, snapshots and icons. onPause stops recording, polling and the stream, and
 * onResume restarts the 200 ms play loop.
 */
package com.dormenix.wifi_camera;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joyhonest.fxd_wifi.R;
import com.joyhonest.wifination.wifination;

import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PlayerActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, RecognitionListener {
    /**
     * A 4x5 ColorMatrix applied on ACTION_DOWN by setButtonStateChangeListener: each of red, green
     * and blue is doubled and then lowered by 50, and alpha is multiplied by 5, so a pressed
     * button looks brighter; NORMAL_MATRIX below is the identity and restores the look on
     * ACTION_UP.
     */
    private static final float[] PRESSED_MATRIX = new float[] { 2.0F, 0.0F, 0.0F, 0.0F, -50, 0.0F, 2.0F, 0.0F, 0.0F, -50, 0.0F, 0.0F, 2.0F, 0.0F, -50, 0.0F, 0.0F, 0.0F, 5.0F, 0.0F };
    private static final float[] NORMAL_MATRIX = new float[] { 1.0F, 0.0F, 0.0F, 0.0F, 0, 0.0F, 1.0F, 0.0F, 0.0F, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F };
    /**
     * Filled by RecognizerInitTask on its background thread with the directory that
     * Assets.syncAssets returned.
     */
    String assetsPath;
    private HandlerThread mThread;
    private AudioManager audioManager;
    /**
     * Ring stream volume read in onCreate before it is forced to 100, and written back in
     * onDestroy.
     */
    private int savedRingVolume;
    private byte controlMode;
    private SpeechRecognizer speechRecognizer;
    private Decoder decoder;
    private WifiManager wifiManager;
    private TextView infoLeftB;
    private TextView infoRightP;
    private TextView infoRightV;
    private Button btnInfo;
    private LinearLayout infoLayout;
    private Button btnCtrl16;
    private Button btnCtrl15;
    private Button btnCtrl12;
    Button btnSdPhoto;
    private boolean mode3d;
    private RelativeLayout playFirstLayout;
    private ImageView wifiRssiView;
    private boolean playerReady;
    private Animation slideOutAnim;
    private Animation slideInAnim;
    LinearLayout midControlLayout;
    private Button btnBack;
    private Button btnGSensor;
    private Button btnPanel;
    private Button btnAdjust;
    private Button btnCapture;
    private Button btnRecord;
    private Button btn3d;
    private Button btnSpeed;
    private Button btnMenu;
    private LinearLayout menuLayout;
    private ImageView sdIcon;
    private Button btnSdVideo;
    private Button btnMirror;
    private Button btnLimit;
    /**
     * Three zeroed values; setPlayMode(true) clears them again each time the panel opens.
     */
    private float[] gyroValues;
    MyApp app;

    /**
     * Recycled in onDestroy if it is set and not yet recycled.
     */
    private Bitmap cachedBitmap = null;
    /**
     * Gates the automatic snapshot that SD status bit 0x10 triggers. takeSnapshot clears it for 1
     * s so a status word repeated within that second does not save a second photo.
     */
    boolean snapshotReady = true;
    private AlertDialog alertDialog = null;

    private long startTime = 0L;

    /**
     * Last level drawn by hudTicker: 1 to 4 while connected, 0 while disconnected. The icon is
     * only reset when the level changes, and onCreate sets 0 so the first connected tick draws
     * one.
     */
    private int wifiLevel = 4;
    private int playTicks = 0;
    private boolean autoPlayEnabled = true;
    private boolean mirrored = false;
    private boolean mirrorAlt = false;
    private boolean wifiLost = false;
    private boolean wifiConnected = false;
    private int iconOn = R.mipmap.on;
    private int iconOff = R.mipmap.off;
    private int iconVideoHdRed = R.mipmap.vedio_hd_r;
    private int iconVideoHd = R.mipmap.vedio_hd;
    private int iconW3d = R.mipmap.w3d;
    private int iconR3d = R.mipmap.r3d;
    private int iconSd = R.mipmap.sd;
    private int iconNoSd = R.mipmap.no_sd;
    private int iconPhotoActive = R.mipmap.photo_active;
    int iconPhoto = R.mipmap.photo_hd;
    private TextView recordTimeView;
    private TextView recordTimeViewSd;
    /**
     * Epoch seconds at which the phone recording timer starts; hudTicker shows the difference as
     * mm:ss.
     */
    private long recordStartSec;
    /**
     * Epoch seconds at which the device's SD recording timer starts, set on a tap of sd_video or
     * when _OnStatusChanged sees SD recording begin.
     */
    private long sdRecordStartSec;
    /**
     * Refreshes the WiFi strength icon and both recording timers, and counts down sdCooldown.
     * onCreate first posts it 10 ms after uiHandler is created.
     */
    Runnable hudTicker = new Runnable() {
        public void run() {
            if (wifiRssiView != null && wifiManager != null) {
                int rssi = 0;
                if (!wifiConnected) {
                    wifiRssiView.setBackgroundResource(R.mipmap.no_wifi);
                    // Redraws the level icon once the link is back.
                    wifiLevel = 0;
                } else {

                    // Maps RSSI in dBm to levels by thresholds: below -70 is 1, -70 to -56 is 2,
                    // -55 to -46 is 3, and -45 or above is 4. For example -60 fails the first test
                    // and passes rssi < -55, giving level 2.
                    rssi = wifiManager.getConnectionInfo().getRssi();
                    if (rssi < -70) {
                        if (wifiLevel != 1) {
                            wifiLevel = 1;
                            wifiRssiView.setBackgroundResource(wifiIcon1);
                        }
                    } else if (rssi < -55) {
                        if (wifiLevel != 2) {
                            wifiLevel = 2;
                            wifiRssiView.setBackgroundResource(wifiIcon2);
                        }
                    } else if (rssi < -45) {
                        if (wifiLevel != 3) {
                            wifiLevel = 3;
                            wifiRssiView.setBackgroundResource(wifiIcon3);
                        }
                    } else {
                        if (wifiLevel != 4) {
                            wifiLevel = 4;
                            wifiRssiView.setBackgroundResource(wifiIcon4);
                        }
                    }
                }
            }

            // The SD timer only shows while the device reports SD recording through bit 0x08 of
            // the status word.
            if (recordTimeViewSd != null) {
                if (sdRecording) {
                    if (recordTimeViewSd.getVisibility() == View.INVISIBLE) {
                        recordTimeViewSd.setVisibility(View.VISIBLE);
                    }
                    // Hours are split off only to be dropped from the display. For example 3725 s
                    // gives hour 1, remainder 125, min 2, sec 5, shown as "02:05", so the text
                    // wraps every hour.
                    long currSec = (System.currentTimeMillis() / 1000) - sdRecordStartSec;
                    long hour2 = currSec / 3600;
                    long temp2 = currSec - hour2 * 3600;
                    long min2 = temp2 / 60;
                    long sec2 = temp2 - min2 * 60;
                    String ts = String.format("%02d:%02d", min2, sec2);
                    recordTimeViewSd.setText(ts);
                } else {
                    recordTimeViewSd.setVisibility(View.INVISIBLE);
                }
            }

            // recordingFlag follows status bit 0x02 from _OnStatusChanged, not the record button
            // itself.
            if (recordingFlag) {
                if (recordTimeView.getVisibility() == View.INVISIBLE) {
                    recordTimeView.setVisibility(View.VISIBLE);
                }
                long currSec = (System.currentTimeMillis() / 1000) - recordStartSec;
                long hour = currSec / 3600;
                long temp = currSec - hour * 3600;
                long min = temp / 60;
                long sec = temp - min * 60;
                String ts = String.format("%02d:%02d", min, sec);
                recordTimeView.setText(ts);
            } else {
                if (recordTimeView.getVisibility() == View.VISIBLE) {
                    recordTimeView.setVisibility(View.INVISIBLE);
                }
            }

            // sd_video sets this to 5; at one decrement per 500 ms tick, further SD video taps are
            // ignored for about 2.5 s.
            if (sdCooldown > 0) {
                sdCooldown--;
            }
            // Reschedules on uiHandler, not playHandler, so clearing playHandler in onPause does
            // not stop this ticker. Only onDestroy does.
            uiHandler.postDelayed(this, 500);
        }
    };
    /**
     * Created during construction on the main thread, so it runs tasks on the main looper; onPause
     * clears it, which stops autoPlayTask and any pending 2 s reconnect play.
     */
    Handler playHandler = new Handler();
    /**
     * Every 200 ms, calls wifination.naPlay while autoPlayEnabled is set. It reposts through
     * playHandler, so clearing that handler stops it.
     */
    Runnable autoPlayTask = new Runnable() {

        public void run() {
            playTicks++;
            // playTicks rises from 0 to at least 1 before this test and returns to 0 after each
            // call, so each run calls naPlay while autoPlayEnabled holds.
            if (playTicks >= 1) {
                if (autoPlayEnabled) {
                    autoPlayEnabled = true;
                    wifination.naPlay();
                    playTicks = 0;
                }
            }
            playHandler.postDelayed(this, 200);
        }
    };
    /**
     * Clears the key flags 200 ms after _OnPlayBtnMusic sets them, so each flag marks only a
     * recent key press.
     */
    Handler keyFlagsHandler = new Handler();
    Runnable resetKeyFlagsTask = new Runnable() {
        public void run() {
            keyFlag112 = false;
            keyFlag128 = false;
            keyFlag144 = false;
            keyFlag160 = false;
            extKeyFlag144 = false;
            extKeyFlag160 = false;
        }
    };
    /**
     * Edge latches for the remote's record and photo bits in OnGetGP_Status: set to 1 on the first
     * report of a press and back to 0 when the bit clears, so a held key acts once.
     */
    int recordKeyCount = 0;
    int photoKeyCount = 0;
    Handler snapHandler = new Handler();
    Runnable snapIconTask = new Runnable() {
        public void run() {
            btnSdPhoto.setBackgroundResource(iconPhoto);
        }
    };
    Handler flashHandler = new Handler();
    /**
     * Posted 300 ms after a snapshot to put the capture button back from iconPhotoActive to
     * iconPhoto.
     */
    Runnable flashCaptureTask = new Runnable() {
        public void run() {
            btnCapture.setBackgroundResource(iconPhoto);
        }
    };
    /**
     * Runs on workerHandler, whose looper belongs to mThread, every 15 ms. setPlayMode(true)
     * starts it; setPlayMode(false), onPause and onDestroy remove it by clearing workerHandler.
     */
    Runnable pollControlTask = new Runnable() {
        @Override
        public void run() {

            pollControl();

            workerHandler.postDelayed(this, 15);
        }
    };
    int unusedCounter = 0;
    Handler upHandler = new Handler();
    /**
     * upPressed is set by onUpPressed and cleared here 500 ms after the last tap, so about 33
     * control frames at 15 ms each carry bit 0x02.
     */
    Runnable upResetTask = new Runnable() {
        public void run() {
            upPressed = false;
            Log.e("wifi", "Up");
        }
    };
    Handler limitHandler = new Handler();
    /**
     * Ends the blink that startBlinking begins: 500 ms later it stops blinkTask and puts the fg
     * icon back. With the 250 ms blink period, this leaves one red phase at about 250 ms.
     */
    Runnable limitResetTask = new Runnable() {
        public void run() {
            blinking = false;
            operationActive = false;
            blinkHandler.removeCallbacksAndMessages(null);
            if (btnCtrl12 != null) {
                btnCtrl12.setBackgroundResource(R.mipmap.fg);
            }
        }
    };
    Handler alertHandler = new Handler();
    /**
     * Clears alertPending 500 ms after startAlertFlash, so bit 0x01 goes out only in frames sent
     * within that window.
     */
    Runnable alertResetTask = new Runnable() {
        public void run() {
            alertPending = false;
        }
    };
    Handler blinkHandler = new Handler();
    /**
     * Toggles btnCtrl12 between fg and fg_red every 250 ms while blinking is set; the first run at
     * post time sets blinkOn true and shows fg.
     */
    Runnable blinkTask = new Runnable() {
        public void run() {
            if (blinking) {
                blinkOn = !blinkOn;
                if (blinkOn) {
                    btnCtrl12.setBackgroundResource(R.mipmap.fg);
                } else {
                    btnCtrl12.setBackgroundResource(R.mipmap.fg_red);
                }
                blinkHandler.postDelayed(this, 250);
            } else {
                btnCtrl12.setBackgroundResource(R.mipmap.fg);
            }
        }
    };
    Handler downHandler = new Handler();
    /**
     * Clears downPressed 500 ms after the last tap of Button_16, ending bit 0x04 in the control
     * frames.
     */
    Runnable downResetTask = new Runnable() {
        public void run() {
            downPressed = false;
            Log.e("wifi", "Down");
        }
    };
    Handler stopHandler = new Handler();
    /**
     * Clears stopPressed 1000 ms after Button_14, so bit 0x08 is held twice as long as the up and
     * down bits.
     */
    Runnable stopResetTask = new Runnable() {
        public void run() {
            stopPressed = false;
        }
    };
    Handler returnHandler = new Handler();
    Runnable returnResetTask = new Runnable() {
        public void run() {
            returnPending = false;
            Log.e("wifi", "Return");
        }
    };
    Handler keyUpHandler = new Handler();
    /**
     * Clears both up and down flags at once, logging whichever was still held.
     */
    Runnable keyReleaseTask = new Runnable() {
        public void run() {
            if (upPressed) {
                Log.e("wifi", "KeyUp Release");
            }
            if (downPressed) {
                Log.e("wifi", "KeyDN Release");
            }
            upPressed = false;
            downPressed = false;
        }
    };
    /**
     * Reused by sendControlPacket on the worker thread; only the first 8 of its 20 bytes are
     * filled and sent.
     */
    byte[] cmdBuffer = new byte[20];
    /**
     * Main-looper handler on which flashBackground posts its 300 ms icon restore.
     */
    Handler backgroundHandler = new Handler();
    private String pendingText = "";
    private boolean voiceCommandActive = false;
    private WifiChangeReceiver wifiReceiver;
    Handler clearTextHandler = new Handler();
    Runnable clearTextTask = new Runnable() {
        public void run() {
            pendingText = "";
        }
    };
    private TextView statusText;
    Dialog loadingDialog;
    private TextView infoLeftP;
    private TextView infoLeftV;
    private ImageView infoImage;
    private TextView infoRightB;
    private Handler postHandler;
    private int countdownTicks = 0;
    /**
     * Counts countdownTicks down by one every 500 ms on postHandler. For startCountdown(3): the
     * first run makes it 2, then 1 at 500 ms, then 0 at 1000 ms, where it stops reposting.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownTicks > 0) {
                countdownTicks--;
            }
            if (countdownTicks > 0) {
                postHandler.postDelayed(this, 500);
            }
        }
    };
    private int countdownTicks2 = 0;
    private Runnable countdownTask2 = new Runnable() {
        @Override
        public void run() {
            if (countdownTicks2 > 0) {
                countdownTicks2--;
            }

            if (countdownTicks2 > 0) {
                postHandler.postDelayed(this, 500);
            }
        }
    };
    /**
     * Finishes the activity when the system closes its dialogs with reason "homekey"; the
     * "recentapps" reason and any other reason are left alone.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    finish();
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {

                }
            }
        }
    };
    private int wifiIcon0;
    private int wifiIcon1;
    private int wifiIcon2;
    private int wifiIcon3;
    private int wifiIcon4;
    /**
     * True while the control panel is shown. pollControl only sends frames while it is set,
     * Button_10 toggles it, and onPause resets it.
     */
    private boolean panelOpen = false;
    private boolean gyroEnabled = false;
    private boolean altMode = false;
    private boolean blinkOn = false;
    private boolean operationActive = false;
    private boolean limitConfirmed = false;
    private int limitTicks = 0;
    /**
     * Set just before leaving for the browser so SD status events that still arrive cause no
     * recording or snapshot.
     */
    private boolean ignoreSdStatus = false;
    private boolean blinking = false;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private int ticks = 0;
    private boolean stopPressed = false;
    private boolean flipped = false;
    private boolean voiceEnabled = false;
    private boolean toggleState = false;
    private boolean limitEnabled = false;
    private boolean alertPending = false;
    private boolean holdState = false;
    /**
     * 0, 1 or 2, cycled by Button_06 while the panel is open; sendControlPacket scales the stick
     * channels by 0.3, 0.6 or 1.0.
     */
    private byte speedLevel = 0;
    private boolean keyFlag160 = false;
    private boolean keyFlag144 = false;
    private boolean keyFlag128 = false;
    private boolean keyFlag112 = false;
    private boolean extKeyFlag160 = false;
    private boolean extKeyFlag144 = false;
    private boolean returnPending = false;
    private boolean limitReset = false;
    private boolean adjustPending = false;
    /**
     * Gates the record and capture buttons; set by startPlayback and then following bit 0x01 of
     * each SD status word.
     */
    private boolean sdReady = false;
    private boolean recordingFlag = false;
    private boolean sdRecording = false;
    private boolean sdInserted = false;
    private boolean sdFull = false;
    private boolean recordingNow = false;
    private boolean recordAllowed = true;
    /**
     * Ticks of hudTicker left before sd_video accepts another tap.
     */
    private int sdCooldown = 0;
    int speedLowIcon = R.mipmap.speed_l_b;
    int speedMidIcon = R.mipmap.speed_m_r;
    int speedHighIcon = R.mipmap.speed_h_r;
    LinearLayout extraLayout = null;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView = null;
    RelativeLayout alertLayout;
    Button btnAlertOk;
    Button btnAlertCancel;

    /**
     * Order matters here: workerHandler must exist before setPlayMode can post to it, wifiManager
     * is assigned in initCachePrefix before hudTicker reads it, uiHandler is created just before
     * the ticker is posted, and the loading dialog is shown before startPlayback dismisses it.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        controlMode = 0;
        limitEnabled = false;
        wifiIcon0 = R.mipmap.wifi_s0;
        wifiIcon1 = R.mipmap.wifi_s1;
        wifiIcon2 = R.mipmap.wifi_s2;
        wifiIcon3 = R.mipmap.wifi_s3;
        wifiIcon4 = R.mipmap.wifi_s4;
        postHandler = new Handler();
        snapshotReady = false;
        speedLowIcon = R.mipmap.speed_l;
        speedMidIcon = R.mipmap.speed_m;
        speedHighIcon = R.mipmap.speed_h;
        // Starts as connected so hudTicker reads RSSI until WifiChangeReceiver reports a
        // disconnect.
        wifiConnected = true;


        // Worker thread for the 15 ms control polling, kept off the main thread; onDestroy quits
        // it.
        mThread = new HandlerThread("MyHandlerThread");
        mThread.start();
        workerHandler = new Handler(mThread.getLooper());

        app = MyApp.getInstance();
        app.sdAvailable = false;
        limitEnabled = false;
        // Restores the persisted flip setting; onResume passes it to the device with naSetFlip.
        flipped = app.bFlip;

        setContentView(R.layout.activity_jh_play_fxd);

        myControl = (MyControl) findViewById(R.id.myCtrol);
        myControl.setbTypeZhai(true);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Places the video surface above other surfaces in the window while the overlay buttons
        // still draw over it.
        surfaceView.setZOrderMediaOverlay(true);

        btnCtrl15 = (Button) findViewById(R.id.Button_15);
        btnCtrl16 = (Button) findViewById(R.id.Button_16);
        btnCtrl15.setOnClickListener(this);
        btnCtrl16.setOnClickListener(this);

        bindClick(R.id.Button_07);
        bindClick(R.id.Button_05);

        // These assignments replace the icon ids chosen earlier, including the wifi_s* set, so the
        // _jh icons are the ones used.
        iconVideoHdRed = R.mipmap.video2_jh;
        iconVideoHd = R.mipmap.video_jh;
        iconW3d = R.mipmap.w3d_jh;
        iconR3d = R.mipmap.r3d_jh;
        wifiIcon0 = R.mipmap.wifi_s0_jh;
        wifiIcon1 = R.mipmap.wifi_s1_jh;
        wifiIcon2 = R.mipmap.wifi_s2_jh;
        wifiIcon3 = R.mipmap.wifi_s3_jh;
        wifiIcon4 = R.mipmap.wifi_s4_jh;
        iconPhotoActive = R.mipmap.photo_r_jh;
        iconPhoto = R.mipmap.photo_jh;
        iconOn = R.mipmap.on_jh;
        iconOff = R.mipmap.off_jh;

        findViewById(R.id.Button_13).setOnClickListener(this);
        findViewById(R.id.Button_14).setOnClickListener(this);
        setButtonStateChangeListener(findViewById(R.id.Button_14));
        setButtonStateChangeListener(btnCtrl15);
        setButtonStateChangeListener(btnCtrl16);

        sdIcon = (ImageView) findViewById(R.id.sd_icon);
        if (sdIcon != null) {
            sdIcon.setBackgroundResource(iconNoSd);
        }

        // Separate thread used only for the delayed surface hand-off in startPlayback.
        playbackThread = new HandlerThread("handler thread");
        playbackThread.start();
        playbackHandler = new Handler(playbackThread.getLooper());

        showLoadingDialog();

        infoImage = (ImageView) findViewById(R.id.imageView_info);
        if (infoImage != null) {
            // Picks the info image by the language MyApp reports, falling back to the English one.
            if (MyApp.isPolish()) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.bc_info_pl);
                infoImage.setImageBitmap(bm);
            } else if (MyApp.isCzech()) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.bc_info_cz);
                infoImage.setImageBitmap(bm);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.bc_info_en);
                infoImage.setImageBitmap(bm);
            }
        }

        infoLayout = (LinearLayout) findViewById(R.id.info_lineLayout);
        btnInfo = (Button) findViewById(R.id.inf_btn);
        infoLeftP = (TextView) findViewById(R.id.inf_L_P);
        infoLeftV = (TextView) findViewById(R.id.inf_L_V);
        infoLeftB = (TextView) findViewById(R.id.inf_L_B);
        infoRightP = (TextView) findViewById(R.id.inf_R_P);
        infoRightV = (TextView) findViewById(R.id.inf_R_V);
        infoRightB = (TextView) findViewById(R.id.inf_R_B);

        if (infoLayout != null) {
            infoLayout.setVisibility(View.INVISIBLE);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current ring volume is stored before the change so onDestroy can restore it.
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 100, 0);
        // Enables the @Subscriber methods below; onDestroy unregisters first so no event reaches a
        // closing activity.
        EventBus.getDefault().register(this);
        gyroValues = new float[3];

        gyroValues[0] = 0;
        gyroValues[1] = 0;
        gyroValues[2] = 0;

        mode3d = false;
        updateState(true);
        btnLimit = (Button) findViewById(R.id.btn_Limit);
        btnMirror = (Button) findViewById(R.id.btn_Mirror);
        recordTimeView = (TextView) findViewById(R.id.RecordTime_View);
        recordTimeViewSd = (TextView) findViewById(R.id.RecordTime_View_SD);
        btnSpeed = (Button) findViewById(R.id.Button_06);
        playFirstLayout = (RelativeLayout) findViewById(R.id.PlayFirstLayout);
        btnGSensor = (Button) findViewById(R.id.Button_11);
        btnPanel = (Button) findViewById(R.id.Button_10);
        btnAdjust = (Button) findViewById(R.id.Button_08);
        // speedLevel is still 0 here, so the low icon is set; it is replaced near the end of
        // onCreate when speedLevel becomes 2.
        switch (speedLevel) {
            case 0:
                btnSpeed.setBackgroundResource(speedLowIcon);
                break;
            case 1:
                btnSpeed.setBackgroundResource(speedMidIcon);
                break;
            case 2:
                btnSpeed.setBackgroundResource(speedHighIcon);
                break;
        }

        midControlLayout = (LinearLayout) findViewById(R.id.Mid_Control_Layout);
        btnBack = (Button) findViewById(R.id.Button_04);

        wifiLevel = 0;
        sdReady = false;
        slideOutAnim = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.slide_out_top);
        slideInAnim = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.slide_in_up);
        // Keeps a view at the animation's end position once it finishes.
        slideOutAnim.setFillAfter(true);
        slideInAnim.setFillAfter(true);
        playerReady = false;
        btnRecord = (Button) findViewById(R.id.Button_03);
        btnCapture = (Button) findViewById(R.id.Button_02);
        btnSdPhoto = (Button) findViewById(R.id.sd_photo);
        btnSdVideo = (Button) findViewById(R.id.sd_video);
        wifiRssiView = (ImageView) findViewById(R.id.Wifi_Rssi_view);
        btn3d = (Button) findViewById(R.id.Button_09);
        btnMenu = (Button) findViewById(R.id.Button_01);
        menuLayout = (LinearLayout) findViewById(R.id.Menu_LinearLayout);

        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btn3d.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPanel.setOnClickListener(this);
        if (btnGSensor != null) {
            btnGSensor.setOnClickListener(this);
        }
        if (btnSpeed != null) {
            btnSpeed.setOnClickListener(this);
        }

        if (btnSdPhoto != null) {
            btnSdPhoto.setOnClickListener(this);
        }
        if (btnSdVideo != null) {
            btnSdVideo.setOnClickListener(this);
        }
        if (btnMirror != null) {
            btnMirror.setOnClickListener(this);
        }

        if (btnLimit != null)
            btnLimit.setOnClickListener(this);
        if (btnAdjust != null) {
            btnAdjust.setOnClickListener(this);
        }
        if (findViewById(R.id.sd_brow) != null) {
            findViewById(R.id.sd_brow).setOnClickListener(this);
        }
        // Consumes taps on the menu strip so they do not reach the views beneath it.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }//屏蔽layout上的点击事件
        });

        // Must precede any capture: it sets wifiManager and MyApp's cachePath from the current
        // SSID.
        initCachePrefix();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        playerReady = true;

        // Tells the native side which device type is in use; type 1 also hides every SD control,
        // and types other than 0, 1 and 2 send nothing here.
        if (MyApp.icType == 1) {
            hideSdViews();
            wifination.naSetIcType(1);
        } else {
            if (MyApp.icType == 0) {
                wifination.naSetIcType(0);
            } else {
                if (MyApp.icType == 2) {
                    wifination.naSetIcType(2);
                }
            }
        }
        // Created on the main thread; hudTicker reposts itself on this handler.
        uiHandler = new Handler();
        uiHandler.postDelayed(hudTicker, 10);
        // The receiver's constructor reads the signal level once; its return value is not used
        // there.
        wifiReceiver = new WifiChangeReceiver(this);
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION); //信号强度变化
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//网络状态变化广播
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi打开与关闭，与wifi连接无关
        registerReceiver(wifiReceiver, intentFilter);
        if (btnInfo != null) {
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoLayout.getVisibility() == View.VISIBLE) {
                        infoLayout.setVisibility(View.INVISIBLE);
                    } else {
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Loads the stored control mode; app.primaryMode then chooses between control modes 0/1
        // and 2/3 wherever gyro is toggled.
        app.loadControlMode();
        updateState(app.primaryMode);
        if (myControl != null) {
            myControl.setLimitEnabled(limitEnabled);
        }
        resizeMenuButtons();
        btnCtrl12 = (Button) findViewById(R.id.Button_12);
        btnCtrl12.setOnClickListener(this);
        // Limit is on at start, which updateLimitButtons shows as the red height-limit icon and
        // passes to myControl.
        limitEnabled = true;
        updateLimitButtons();
        updateFlipButton();

        MyApp.setContext(this);
        if (myControl != null) {
            // The control stays hidden until the panel opens, and updateLimitButtons returns early
            // while it is hidden.
            myControl.setVisibility(View.INVISIBLE);
        }


        if (surfaceView != null) {
            // A tap on the video slides the top menu out or back in through toggleInfoPanel.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleInfoPanel();
                }
            });
        }
        updateLimitButtons();
        // Device types 2 and 4 get no SD photo, video, browse or card icon.
        if (MyApp.icType == 2 || MyApp.icType == 4) {
            if (btnSdPhoto != null)
                btnSdPhoto.setVisibility(View.INVISIBLE);
            if (findViewById(R.id.sd_video) != null) {
                findViewById(R.id.sd_video).setVisibility(View.INVISIBLE);
            }
            if (findViewById(R.id.sd_brow) != null) {
                findViewById(R.id.sd_brow).setVisibility(View.INVISIBLE);
            }
            if (findViewById(R.id.sd_icon) != null) {
                findViewById(R.id.sd_icon).setVisibility(View.INVISIBLE);
            }
        }

        if (sdIcon != null) {
            if (!app.sdAvailable) {
                sdIcon.setBackgroundResource(iconNoSd);
            } else {
                sdIcon.setBackgroundResource(iconSd);
            }
        }

        // Allows status-triggered snapshots 1 s after start; startPlayback clears the flag at
        // about 100 ms, before this runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snapshotReady = true;
            }
        }, 1000);
        syncAppState();

        startPlayback();
        alertLayout = null;
        // Starts at full speed, so sendControlPacket does not scale the channels until the user
        // cycles the speed.
        speedLevel = 2;
        btnSpeed.setBackgroundResource(speedHighIcon);
        btnAlertOk = (Button) findViewById(R.id.Aert_btn_OK);
        btnAlertCancel = (Button) findViewById(R.id.Aert_btn_Cancel);
        btnAlertOk.setOnClickListener(this);
        btnAlertCancel.setOnClickListener(this);
        alertLayout = (RelativeLayout) findViewById(R.id.Alert_layout);
        if (alertLayout != null) {
            alertLayout.setVisibility(View.INVISIBLE);
        }
        // Loads the speech models off the main thread; initRecognizer runs in the task's
        // background method.
        new RecognizerInitTask(this).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Arms countdownTask with count half-second ticks on postHandler.
     */
    private void startCountdown(int count) {
        countdownTicks = count;
        postHandler.post(countdownTask);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops all recording, closes the panel (which hides the controls and stops polling), clears
     * the recording flags so the timers hide, stops the play loop and, for device type 0, SD
     * status checks, and finally stops the stream.
     */
    @Override
    protected void onPause() {

        wifination.naStopRecord_All();
        panelOpen = false;
        setPlayMode(panelOpen);
        recordingFlag = false;
        sdRecording = false;
        recordingNow = false;
        playHandler.removeCallbacksAndMessages(null);

        if (MyApp.icType == 0) {
            wifination.naStartCheckSDStatus(false);
        }
        workerHandler.removeCallbacksAndMessages(null);
        wifination.naStop();
        super.onPause();
    }

    /**
     * Re-applies the flip, restarts the 200 ms play loop that onPause removed, and for device type
     * 0 restarts SD status checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wifination.naSetFlip(flipped);
        playHandler.post(autoPlayTask);
        if (MyApp.icType == 0)
            wifination.naStartCheckSDStatus(true);
    }

    /**
     * Unregisters the EventBus and both receivers, quits both HandlerThreads, clears the
     * main-thread handlers so no ticker or blink runs later, frees the cached bitmap and restores
     * the saved ring volume.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(PlayerActivity.this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        unregisterReceiver(homeKeyReceiver);

        mThread.quit();
        if (playbackThread != null)
            playbackThread.quit();
        uiHandler.removeCallbacksAndMessages(null);

        playHandler.removeCallbacksAndMessages(null);
        workerHandler.removeCallbacksAndMessages(null);
        if (cachedBitmap != null) {
            if (!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
        }

        audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
        unregisterReceiver(wifiReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        playHandler.removeCallbacksAndMessages(null);
        blinkHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows a full-screen loading dialog with the navigation and status bars hidden; startPlayback
     * dismisses it.
     */
    private void showLoadingDialog() {
        loadingDialog = Brow_Select.createLoadingDialog(PlayerActivity.this, "");
        Window window = loadingDialog.getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        loadingDialog.show();
    }

    /**
     * Runs on playbackThread 100 ms after creation. It hands the surface to MyApp, turns 3D off,
     * marks the controls ready, and dismisses the dialog on the UI thread.
     */
    private void startPlayback() {
        // Runs on playbackThread 100 ms after the call. Dismissal goes through runOnUiThread
        // because dialogs must be touched on the main thread.
        playbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerReady = true;

                // Hands the SurfaceView's surface to MyApp for video output.
                MyApp.setSurface(surfaceHolder.getSurface());
                wifination.naSet3D(false);

                sdReady = true;

                snapshotReady = false;
                DismissLoadingDialogTask task = new DismissLoadingDialogTask(PlayerActivity.this);
                runOnUiThread(task);

                Log.e("当前线程：", Thread.currentThread().getName());
            }
        }, 100);
    }

    private void updateState(boolean show) {
    }

    /**
     * Both branches clear the play layout background; only the 3D button icon differs.
     */
    private void update3dButton() {
        if (mode3d) {
            playFirstLayout.setBackgroundColor(0);
            btn3d.setBackgroundResource(iconR3d);
        } else {
            playFirstLayout.setBackgroundColor(0);
            btn3d.setBackgroundResource(iconW3d);
        }
    }

    /**
     * Only acts while the control panel is closed. If the menu is on screen (Y at or above 0), it
     * animates it up over 500 ms to dp2px(-60) minus 10 px and hides the info button, index view,
     * info layout and Q image; otherwise it animates it back to 0 and shows the info button again.
     */
    private void toggleInfoPanel() {
        if (!panelOpen) {
            if (menuLayout.getY() >= 0) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout, "Y", 0, DisplayUtil.dp2px(PlayerActivity.this, -60) - 10).setDuration(500);
                animator.start();
                View view;

                view = findViewById(R.id.inf_btn);
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);

                }
                view = findViewById(R.id.inf_indx_view);
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);

                }
                if (infoLayout != null) {
                    infoLayout.setVisibility(View.INVISIBLE);

                }
                view = findViewById(R.id.imageViewInfo_Q);
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);

                }
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout, "Y", DisplayUtil.dp2px(PlayerActivity.this, -60) - 10, 0).setDuration(500);
                animator.start();
                View view;
                view = findViewById(R.id.inf_btn);
                menuLayout.setVisibility(View.VISIBLE);
                if (view != null) {
                    view.setBackgroundResource(R.mipmap.info);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds MyApp's cachePath prefix from the last characters of the SSID. WifiInfo wraps the
     * SSID in quotes, so a value like "CAM-AB1234" (quotes included, length 12) gives substring(7,
     * 11) = "1234". An SSID shorter than 8 characters gives "nowifi".
     */
    private void initCachePrefix() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String SSID = null;
        if (info != null) {
            SSID = info.getSSID();
        }
        String prefix;
        if (SSID.length() >= 8) {
            prefix = SSID.substring(SSID.length() - 5, SSID.length() - 1);
        } else {
            prefix = "nowifi";
        }
        MyApp.getInstance().cachePath = getCacheDir() + "/" + prefix + "-";
    }

    /**
     * Stops recording and the stream before switching back to MainActivity, then finishes this
     * activity so it is not kept in the back stack.
     */
    private void returnToMain() {
        wifination.naStopRecord_All();
        wifination.naStop();
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    /**
     * Sets the Button_07 icon from limitEnabled and passes the flag to myControl. Panel button
     * visibility only changes while myControl is visible: with limit on, Button_12, 14, 15 and 16
     * are shown; with limit off, only Button_12 is shown.
     */
    private void updateLimitButtons() {
        View limitButton = findViewById(R.id.Button_07);

        if (limitEnabled) {
            if (limitButton != null) {
                limitButton.setBackgroundResource(R.mipmap.height_limit_red);
            }
        } else {
            if (limitButton != null) {
                limitButton.setBackgroundResource(R.mipmap.height_limit_w);
            }
        }
        if (myControl != null) {
            myControl.setLimitEnabled(limitEnabled);
        }
        if (myControl != null) {
            if (myControl.getVisibility() != View.VISIBLE) {
                return;
            }
        }
        if (myControl != null) {
            if (limitEnabled) {
                if (myControl.getVisibility() == View.VISIBLE) {
                    setViewVisibility(R.id.Button_16, View.VISIBLE);
                    setViewVisibility(R.id.Button_15, View.VISIBLE);
                    setViewVisibility(R.id.Button_14, View.VISIBLE);
                    setViewVisibility(R.id.Button_12, View.VISIBLE);
                } else {
                    setViewVisibility(R.id.Button_16, View.INVISIBLE);
                    setViewVisibility(R.id.Button_15, View.INVISIBLE);
                    setViewVisibility(R.id.Button_14, View.INVISIBLE);
                    setViewVisibility(R.id.Button_12, View.INVISIBLE);
                }
            } else {
                if (myControl.getVisibility() == View.VISIBLE) {
                    setViewVisibility(R.id.Button_16, View.INVISIBLE);
                    setViewVisibility(R.id.Button_15, View.INVISIBLE);
                    setViewVisibility(R.id.Button_14, View.INVISIBLE);
                    setViewVisibility(R.id.Button_12, View.VISIBLE);
                } else {
                    setViewVisibility(R.id.Button_16, View.INVISIBLE);
                    setViewVisibility(R.id.Button_15, View.INVISIBLE);
                    setViewVisibility(R.id.Button_14, View.INVISIBLE);
                    setViewVisibility(R.id.Button_12, View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Shows Button_05 in red while the image is flipped and in white otherwise.
     */
    private void updateFlipButton() {
        View flipButton = findViewById(R.id.Button_05);
        if (flipButton != null) {
            flipButton.setVisibility(View.VISIBLE);

            if (flipped) {
                flipButton.setBackgroundResource(R.mipmap.flip_red);
            } else {
                flipButton.setBackgroundResource(R.mipmap.flip_w);
            }

        }

    }

    /**
     * Saves a phone-side PNG named by time through naSnapPhoto with mode 3, plays the shutter
     * sound, flashes the capture icon for 300 ms and blocks status-triggered snapshots for 1 s.
     * Two snapshots in the same second get the same file name.
     */
    private void takeSnapshot() {
        String path = buildFilePath(false, true) + ".png";
        wifination.naSnapPhoto(path, 3);
        startCountdown(3);
        app.playPhotoSound();
        btnCapture.setBackgroundResource(iconPhotoActive);
        flashHandler.postDelayed(flashCaptureTask, 300);
        snapshotReady = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snapshotReady = true;
            }
        }, 1000);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Confirming the alert sets alertPending for 500 ms, so bit 0x01 goes out in the next
            // control frames, and flashes the adjust icon for 300 ms.
            case R.id.Aert_btn_OK:
                alertLayout.setVisibility(View.INVISIBLE);
                startAlertFlash();
                flashBackground(R.mipmap.adj_r, R.mipmap.adj, R.id.Button_08);
                break;
            case R.id.Aert_btn_Cancel:
                alertLayout.setVisibility(View.INVISIBLE);
                break;

            // Opens the browser on the device's SD card when one was reported, otherwise on the
            // phone. ignoreSdStatus stops further status events from acting while this activity
            // closes.
            case R.id.Button_04:
                app.playClickSound();
                if (sdInserted) {
                    MyApp.getInstance().browseMode = 2;
                } else {
                    MyApp.getInstance().browseMode = 0;
                }
                ignoreSdStatus = true;
                intent = new Intent();
                intent.setClass(PlayerActivity.this, Brow_Select.class);
                startActivity(intent);
                finish();

                break;
            case R.id.Button_10:
                app.playClickSound();
                panelOpen = !panelOpen;
                setPlayMode(panelOpen);
                break;
            // Gyro only toggles while the panel is open; control modes 1 and 3 are the gyro
            // variants of 0 and 2, chosen by app.primaryMode.
            case R.id.Button_11:
                app.playClickSound();
                if (panelOpen) {
                    gyroEnabled = !gyroEnabled;
                    if (gyroEnabled) {
                        if (app.primaryMode) {
                            myControl.setControlMode(1);
                        } else {
                            myControl.setControlMode(3);
                        }

                        btnGSensor.setBackgroundResource(R.mipmap.g_sensor_red);
                    } else {
                        if (app.primaryMode) {
                            myControl.setControlMode(0);
                        } else {
                            myControl.setControlMode(2);
                        }

                        btnGSensor.setBackgroundResource(R.mipmap.g_sensor_jh);
                    }

                }
                break;
            case R.id.Button_12:
                app.playClickSound();
                startBlinking();
                break;
            case R.id.btn_mode:
                app.playClickSound();
                break;
            case R.id.btn_Mirror:
                app.playClickSound();
                mirrored = !mirrored;
                if (mirrored) {
                    btnMirror.setBackgroundResource(R.mipmap.flipscreen_h_hd);
                } else {
                    btnMirror.setBackgroundResource(R.mipmap.flipscreen_hd);
                }
                break;
            // Same gyro toggle as Button_11 but without the panel check, with its own icons on
            // btnLimit.
            case R.id.btn_Limit:
                app.playClickSound();
                gyroEnabled = !gyroEnabled;
                if (gyroEnabled) {
                    btnLimit.setBackgroundResource(R.mipmap.g_sensor_red_jh);
                    if (app.primaryMode) {
                        myControl.setControlMode(1);
                    } else {
                        myControl.setControlMode(3);
                    }
                } else {
                    btnLimit.setBackgroundResource(R.mipmap.g_sensor_jh);
                    if (app.primaryMode) {
                        myControl.setControlMode(0);
                    } else {
                        myControl.setControlMode(2);
                    }
                }
                break;
            // Needs both a ready device and a reported card. Type 3 devices get naSnapPhoto with
            // an empty path and mode 1; other types get a remote snapshot.
            case R.id.sd_photo:
                if (sdReady && app.sdAvailable) {
                    app.playClickSound();
                    if (MyApp.icType == 3) {
                        wifination.naSnapPhoto("", 1);
                    } else {
                        wifination.naRemoteSnapshot();
                    }
                }
                break;
            // sdCooldown is set to 5 before the call, so a second tap within about 2.5 s is
            // ignored. Type 3 toggles on sdRecording as last reported by status; other types send
            // naRemoteSaveVideo.
            case R.id.sd_video:
                if (sdReady && app.sdAvailable && sdCooldown == 0) {
                    sdCooldown = 5;
                    app.playClickSound();
                    if (MyApp.icType == 3) {
                        if (!sdRecording) {
                            wifination.naStartRecord("", 1);
                            sdRecordStartSec = System.currentTimeMillis() / 1000;
                        } else {
                            wifination.naStopRecord(1);
                        }
                    } else {
                        wifination.naRemoteSaveVideo();
                    }
                }
                break;
            case R.id.sd_brow:
                app.playClickSound();
                MyApp.getInstance().browseMode = 2;
                intent = new Intent();
                intent.setClass(PlayerActivity.this, Brow_Select.class);
                startActivity(intent);
                finish();
                break;
            // The flip is persisted with saveBoolean, sent to the device, and resizeSurfaceView
            // forces a relayout so surfaceChanged redraws the placeholder the new way up.
            case R.id.Button_05:
                app.playClickSound();
                flipped = !flipped;
                app.bFlip = flipped;
                app.saveBoolean("bFlip", flipped);
                updateFlipButton();
                wifination.naSetFlip(flipped);
                resizeSurfaceView();
                break;
            case R.id.Button_06:
                app.playClickSound();
                // Cycles 0, 1, 2 and back to 0: at 2, the increment gives 3, which wraps to 0, and
                // the low-speed icon is shown.
                if (panelOpen) {
                    speedLevel++;
                    if (speedLevel > 2) {
                        speedLevel = 0;
                    }
                    switch (speedLevel) {
                        case 0:
                            btnSpeed.setBackgroundResource(speedLowIcon);
                            break;
                        case 1:
                            btnSpeed.setBackgroundResource(speedMidIcon);
                            break;
                        case 2:
                            btnSpeed.setBackgroundResource(speedHighIcon);
                            break;
                    }
                }
                break;
            // The new value is stored both on app and with saveBoolean before the buttons are
            // redrawn.
            case R.id.Button_07:
                // Each tap turns the limit on or off.
                limitEnabled = !limitEnabled;
                app.bLimit = limitEnabled;
                app.saveBoolean("bLimit", limitEnabled);
                updateLimitButtons();
                break;
            // Only shows the alert; the actual alert signal is sent when OK is pressed.
            case R.id.Button_08:
                if (alertLayout.getVisibility() != View.VISIBLE) {
                    alertLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.Button_09:
                app.playClickSound();
                // Mode is flipped, sent with naSet3D, and the surface is resized so surfaceChanged
                // redraws the side-by-side placeholder.
                mode3d = !mode3d;
                update3dButton();
                wifination.naSet3D(mode3d);
                resizeSurfaceView();
                break;
            case R.id.Button_13:
                app.playClickSound();
                voiceEnabled = !voiceEnabled;
                if (voiceEnabled) {
                    findViewById(R.id.Button_13).setBackgroundResource(R.mipmap.wt_r);
                } else {
                    findViewById(R.id.Button_13).setBackgroundResource(R.mipmap.wt_w);
                }
                break;
            case R.id.Button_14:
                app.playClickSound();
                onStopPressed();
                break;
            case R.id.Button_15:
                app.playClickSound();
                onUpPressed();
                break;
            case R.id.Button_16:
                app.playClickSound();
                onDownPressed();
                break;
            case R.id.Button_01:
                app.playClickSound();
                returnToMain();
                break;
            case R.id.Button_03:
                if (sdReady) {
                    app.playClickSound();
                    // recordingNow is only set to true by _OnStatusChanged when the device reports
                    // recording; this branch stops all recording and resets the timer start.
                    if (recordingNow) {
                        wifination.naStopRecord_All();
                        recordingNow = false;
                        recordStartSec = System.currentTimeMillis() / 1000;
                    } else {

                        String path = buildFilePath(true, true) + ".mp4";
                        wifination.naStartRecord(path, 3);
                        recordStartSec = System.currentTimeMillis() / 1000;
                    }
                    // For 1 s, an SD recording start reported by status does not also start a
                    // phone recording.
                    recordAllowed = false;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordAllowed = true;
                        }
                    }, 1000);
                }
                break;
            case R.id.Button_02:
                if (sdReady) {
                    takeSnapshot();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Calls findViewById again for each step and does nothing when the id is not in the layout.
     */
    private void setViewVisibility(int id, int visibility) {
        if (findViewById(id) != null) {
            findViewById(id).setVisibility(visibility);
        }
    }

    private void bindClick(int id) {
        if (findViewById(id) != null) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * The disabled matrix scales alpha to 0.45 to grey the button out; the view's background must
     * be non-null.
     */
    private void setViewEnabled(int id, boolean enabled) {
        float[] disabledMatrix = new float[]{
                1.0f, 0f, 0f, 0f, 0f,
                0f, 1.0f, 0f, 0f, 0f,
                0f, 0f, 1.0f, 0f, 0f,
                0f, 0f, 0f, 0.45F, 0f
        };
        float[] enabledMatrix = new float[]{
                1.0f, 0f, 0f, 0f, 0f,
                0f, 1.0f, 0f, 0f, 0f,
                0f, 0f, 1.0f, 0f, 0f,
                0f, 0f, 0f, 1.0F, 0f
        };
        View view = findViewById(id);
        ColorMatrixColorFilter filter;
        if (view != null) {

            if (enabled) {
                filter = new ColorMatrixColorFilter(enabledMatrix);
                view.getBackground().setColorFilter(filter);

            } else {
                filter = new ColorMatrixColorFilter(disabledMatrix);
                view.getBackground().setColorFilter(filter);
            }
            findViewById(id).setEnabled(enabled);
        }
    }

    /**
     * Opening resets the gyro, limit and voice state, shows the control and starts polling;
     * closing hides the control and every panel button and stops polling. Both paths need
     * myControl, and both put the control mode back to 0 or 2.
     */
    private void setPlayMode(boolean open) {
        if (myControl != null) {
            if (open) {
                limitReset = false;
                gyroValues[0] = 0;
                gyroValues[1] = 0;
                gyroValues[2] = 0;
                if (btnLimit != null) {
                    btnLimit.setBackgroundResource(R.mipmap.highlimited_h_hd);
                }

                if (myControl != null) {
                    myControl.setVisibility(View.VISIBLE);
                }
                if (midControlLayout != null) {
                    midControlLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.Button_07).setVisibility(View.INVISIBLE);
                    findViewById(R.id.Button_12).setVisibility(View.INVISIBLE);
                    findViewById(R.id.Button_13).setVisibility(View.INVISIBLE);
                }
                updateLimitButtons();
                // Old posts are removed first so only one 15 ms poll loop runs.
                workerHandler.removeCallbacksAndMessages(null);
                workerHandler.post(pollControlTask);
                btnPanel.setBackgroundResource(iconOff);
                // Later calls override earlier ones for the same id: in the end Button_06, 08 and
                // 11 are visible, while 07, 12 and 13 are hidden.
                setViewVisibility(R.id.Button_06, View.VISIBLE);
                setViewVisibility(R.id.Button_13, View.VISIBLE);
                setViewVisibility(R.id.Button_08, View.VISIBLE);
                setViewVisibility(R.id.Button_11, View.VISIBLE);
                setViewVisibility(R.id.Button_07, View.VISIBLE);
                setViewVisibility(R.id.Button_13, View.INVISIBLE);
                setViewVisibility(R.id.Button_12, View.INVISIBLE);
                setViewVisibility(R.id.Button_07, View.INVISIBLE);
                gyroEnabled = false;

                // Passing the same id as on and off sets that icon now and again after 300 ms,
                // which resets the button's look.
                flashBackground(R.mipmap.g_sensor, R.mipmap.g_sensor, R.id.Button_11);
                altMode = false;
                voiceCommandActive = false;
                gyroEnabled = false;
                if (app.primaryMode) {
                    myControl.setControlMode(0);
                } else {
                    myControl.setControlMode(2);
                }
                voiceEnabled = false;

                flashBackground(R.mipmap.adj, R.mipmap.adj, R.id.Button_08);

                flashBackground(R.mipmap.g_sensor, R.mipmap.g_sensor, R.id.Button_11);

                flashBackground(R.mipmap.wt_w, R.mipmap.wt_w, R.id.Button_13);
                // Puts full alpha and the enabled state back on the main buttons, undoing any
                // setViewEnabled(false).
                setViewEnabled(R.id.Button_05, true);
                setViewEnabled(R.id.Button_06, true);
                setViewEnabled(R.id.Button_07, true);
                setViewEnabled(R.id.Button_08, true);

                setViewEnabled(R.id.Button_12, true);
            } else {
                altMode = false;
                // Alt mode is cleared on the control as well as in the field.
                myControl.setAltMode(altMode);
                voiceCommandActive = false;
                flashBackground(R.mipmap.voice, R.mipmap.voice, R.id.Button_13);

                gyroEnabled = false;
                if (app.primaryMode) {
                    myControl.setControlMode(0);
                } else {
                    myControl.setControlMode(2);
                }

                limitReset = false;

                findViewById(R.id.Button_06).setVisibility(View.INVISIBLE);
                findViewById(R.id.Button_13).setVisibility(View.INVISIBLE);
                findViewById(R.id.Button_08).setVisibility(View.INVISIBLE);
                findViewById(R.id.Button_11).setVisibility(View.INVISIBLE);
                setViewVisibility(R.id.Button_06, View.INVISIBLE);
                setViewVisibility(R.id.Button_13, View.INVISIBLE);
                setViewVisibility(R.id.Button_08, View.INVISIBLE);
                setViewVisibility(R.id.Button_11, View.INVISIBLE);
                setViewVisibility(R.id.Button_07, View.INVISIBLE);
                setViewVisibility(R.id.Button_16, View.INVISIBLE);
                setViewVisibility(R.id.Button_15, View.INVISIBLE);
                setViewVisibility(R.id.Button_14, View.INVISIBLE);
                if (myControl != null) {
                    myControl.setVisibility(View.INVISIBLE);
                }
                if (midControlLayout != null) {
                    midControlLayout.setVisibility(View.INVISIBLE);
                }
                gyroEnabled = false;
                if (app.primaryMode) {
                    myControl.setControlMode(0);
                } else {
                    myControl.setControlMode(2);
                }
                // Removes pollControlTask from the worker queue, so no more control frames are
                // sent.
                workerHandler.removeCallbacksAndMessages(null);
                btnPanel.setBackgroundResource(iconOn);


            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Draws the placeholder image into the surface until video arrives. When flipped, scaling by
     * -1 on both axes turns it 180 degrees. In 3D mode two copies go side by side at half height:
     * for width 1920 and height 1080, the left rect is (0, 270, 959, 810) and the right is (960,
     * 270, 1920, 810).
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mainbackgound, options);
            if (flipped) {
                int w = bitmap.getWidth();//获得原始图片的宽高
                int h = bitmap.getHeight();
                Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(newBitmap);
                Matrix matrix = new Matrix();
                matrix.postScale(1, -1); //镜像垂直翻转
                matrix.postScale(-1, 1); //镜像水平翻转
                Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);//创建新的图片
                Rect src2 = new Rect(0, 0, w, h);
                Rect dst2 = new Rect(0, 0, w, h);
                canvas2.drawBitmap(flippedBitmap, src2, dst2, null);
                bitmap = newBitmap;
            }
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (mode3d) {
                Rect dstLeft = new Rect(0, (height / 2) / 2, (width / 2) - 1, (height / 2) + (height / 2) / 2);
                canvas.drawBitmap(bitmap, src, dstLeft, paint);
                Rect dstRight = new Rect(width / 2, (height / 2) / 2, width, (height / 2) + (height / 2) / 2);
                canvas.drawBitmap(bitmap, src, dstRight, paint);
            } else {
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Back returns to MainActivity on the first key-down only; repeats and key-up go to the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                returnToMain();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Picks the phone directories when convert is true and MyApp's own directories otherwise,
     * creates the directory if needed, and returns the path plus a yyyy-MM-dd-HHmmss time stamp
     * with no extension. The month is 1-based because Calendar.MONTH starts at 0.
     */
    private String buildFilePath(boolean isVideo, boolean convert) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String path;
        if (convert) {
            path = app.phonePhotoDir;
            if (isVideo) {
                path = app.phoneVideoDir;
            }
        } else {
            path = app.photoDir;
            if (isVideo) {
                path = app.videoDir;
            }
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return String.format("%s/%04d-%02d-%02d-%02d%02d%02d", path, year, month, day, hour, minute, second);
    }

    /**
     * A nonzero low nibble plays the key sound, otherwise the click sound. With a zero high byte,
     * bits 4 to 7 pick one of four flags; with high byte 0x10, two extended flags. For example
     * 0x1091 plays the key sound, gives 0x1000 and then 0x90, and sets extKeyFlag144. Each call
     * posts another 200 ms reset.
     */
    @Subscriber(tag = "PlayBtnMusic")
    private void _OnPlayBtnMusic(Integer n) {
        if ((n & 0x000F) != 0) {
            app.playKeySound();
        } else {
            app.playClickSound();
        }
        int m = n & 0xFF00;
        if (m == 0) {
            m = n & 0x00F0;
            if (m == 0x0070) {
                keyFlag112 = true;
            }
            if (m == 0x0080) {
                keyFlag128 = true;
            }
            if (m == 0x0090) {
                keyFlag144 = true;
            }
            if (m == 0x00A0) {
                keyFlag160 = true;
            }
        } else if (m == 0x1000) {
            m = n & 0x00F0;
            if (m == 0x0090) {
                extKeyFlag144 = true;
            }
            if (m == 0x00A0) {
                extKeyFlag160 = true;
            }
        }
        keyFlagsHandler.postDelayed(resetKeyFlagsTask, 200);
    }

    /**
     * Bit 0x01 is the remote's photo key and bit 0x02 its record key. Each acts once per press:
     * reports of 0x03, then 0x03 again, take one photo and toggle recording once, and a later 0x00
     * re-arms both.
     */
    @Subscriber(tag = "OnGetGP_Status")
    private void OnGetGP_Status(Integer n) {
        if ((n & 0x01) != 0) {
            if (photoKeyCount == 0) {
                photoKeyCount = 1;
                Log.v("Status", "遥控器拍照键按下");
                String path = buildFilePath(false, true) + ".png";
                wifination.naSnapPhoto(path, 0);

                app.playPhotoSound();
                btnCapture.setBackgroundResource(iconPhotoActive);
                flashHandler.postDelayed(flashCaptureTask, 300);
            }
        } else {
            photoKeyCount = 0;
        }
        if ((n & 0x02) != 0) {
            if (recordKeyCount == 0) {
                recordKeyCount = 1;
                Log.v("Status", "遥控器录像键按下");
                // The record key toggles on the native phone-recording state, unlike Button_03,
                // which goes by recordingNow.
                if (wifination.isPhoneRecording()) {
                    recordingNow = false;
                    wifination.naStopRecord(0);
                    recordStartSec = System.currentTimeMillis() / 1000;
                } else {
                    String path = buildFilePath(true, true) + ".mp4";
                    wifination.naStartRecord(path, 0);
                    recordStartSec = System.currentTimeMillis() / 1000;
                }
                recordAllowed = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordAllowed = true;
                    }
                }, 1000);
            }
        } else {
            recordKeyCount = 0;
        }
    }

    /**
     * Bits used: 0x01 device ready, 0x02 phone recording, 0x04 card present, 0x08 SD recording,
     * 0x10 take a snapshot. With bit 0x01 clear, it returns before any icon or sdAvailable update.
     * For example, 0x0D after 0x05 marks SD recording as started, and with recordAllowed set it
     * also starts a phone recording; a later 0x05 stops all recording.
     */
    @Subscriber(tag = "SDStatus_Changed")
    private void _OnStatusChanged(Integer n) {
        n = n & 0xFF;
        if (ignoreSdStatus) return;
        boolean wasSdRecording = sdRecording;
        if ((n & 0x01) == 0x01)
            sdReady = true;
        else sdReady = false;
        if (!sdReady) return;
        if ((n & 0x08) != 0) {
            sdInserted = true;
            sdRecording = true;
            recordingNow = true;

        } else {


            sdRecording = false;


        }
        if ((n & 0x10) != 0) {
            sdInserted = true;
            sdFull = true;
            if (snapshotReady) {
                takeSnapshot();
            }

        }
        // A missing card overrides the recording and full bits read above.
        if ((n & 0x04) != 0) {
            sdInserted = true;
        } else {
            sdInserted = false;
            sdRecording = false;
            sdFull = false;
        }
        if (!sdInserted) {
            sdRecording = false;
            sdFull = false;
        }
        if ((n & 0x02) != 0) {
            recordingFlag = true;
            recordingNow = true;
            btnRecord.setBackgroundResource(iconVideoHdRed);
        } else {
            recordingFlag = false;
            btnRecord.setBackgroundResource(iconVideoHd);
        }
        // Compared with the value saved on entry, so the start and stop actions run only on a
        // change, not on every repeated status word.
        if (sdRecording && !wasSdRecording) {
            sdRecordStartSec = System.currentTimeMillis() / 1000;
            if (!recordingFlag) {
                if (recordAllowed) {
                    String path = buildFilePath(true, true) + ".mp4";
                    wifination.naStartRecord(path, 0);
                    recordStartSec = System.currentTimeMillis() / 1000;
                }
            }
        }

        if (!sdRecording && wasSdRecording) {
            wifination.naStopRecord_All();
            recordingNow = false;
        }
        if ((n & 0x01) != 0) {
            app.sdAvailable = sdInserted;
        }
        if (sdIcon != null) {
            if (!app.sdAvailable) {
                sdIcon.setBackgroundResource(iconNoSd);
            } else {
                sdIcon.setBackgroundResource(iconSd);
            }
        }
    }


    /**
     * Only device type 2 is handled: bit 0x10 takes a snapshot and bit 0x08 toggles phone
     * recording, with the start delayed by 100 ms.
     */
    @Subscriber(tag = "key_Press")
    private void key_Press(Integer code) {
        if (MyApp.icType == 2) {
            if ((code & 0x10) != 0) {
                takeSnapshot();
            }
            if ((code & 0x08) != 0) {
                Log.e("RevCmd", "Recored start");
                if (recordingNow) {
                    wifination.naStopRecord_All();
                    recordingNow = false;
                    recordStartSec = System.currentTimeMillis() / 1000;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            String path = buildFilePath(true, true) + ".mp4";
                            wifination.naStartRecord(path, 3);
                            recordStartSec = System.currentTimeMillis() / 1000;
                        }
                    }, 100);
                }
                recordAllowed = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordAllowed = true;
                    }
                }, 1000);
            }
        }
    }

    /**
     * Removing earlier posts first means repeated taps extend the 500 ms window from the last tap.
     */
    private void onUpPressed() {
        upPressed = true;
        upHandler.removeCallbacksAndMessages(null);
        upHandler.postDelayed(upResetTask, 500);
    }

    /**
     * Shows fg at once and starts the 250 ms blink; limitResetTask ends it 500 ms later. Earlier
     * posts are removed so repeated taps restart both timers.
     */
    private void startBlinking() {
        operationActive = true;
        limitTicks = 8;
        limitConfirmed = false;

        blinking = true;
        blinkHandler.removeCallbacksAndMessages(null);
        if (btnCtrl12 != null) {
            btnCtrl12.setBackgroundResource(R.mipmap.fg);
        }
        blinkHandler.removeCallbacksAndMessages(null);
        blinkHandler.post(blinkTask);
        limitHandler.removeCallbacksAndMessages(null);
        limitHandler.postDelayed(limitResetTask, 500);
    }

    /**
     * Plays a click and holds alertPending for 500 ms so control frames carry bit 0x01.
     */
    private void startAlertFlash() {
        alertPending = true;
        app.playClickSound();
        alertHandler.removeCallbacksAndMessages(null);
        alertHandler.postDelayed(alertResetTask, 500);
    }

    private void onDownPressed() {
        downPressed = true;
        downHandler.removeCallbacksAndMessages(null);
        downHandler.postDelayed(downResetTask, 500);
    }

    /**
     * Sets bit 0x08 of the control frames for 1 s from the last tap.
     */
    private void onStopPressed() {
        stopPressed = true;
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.postDelayed(stopResetTask, 1000);
        Log.e("wifi", "Stop");
    }

    // Builds the 8-byte control frame (0x66 ... checksum 0x99) and sends it to the device
    private void sendControlPacket() {
        // Reads the four stick channels; channels 5 to 7 are read but their values are not used.
        int channel4 = myControl.getChannel4();

        int channel3 = myControl.getChannel3();
        int channel1 = myControl.getChannel1();
        int channel2 = myControl.getChannel2();
        myControl.getChannel5();
        myControl.getChannel7();
        myControl.getChannel6();
        byte alert;
        if (alertPending) {
            alert = 1;
        } else {
            alert = 0;
        }
        if (upPressed) {
            alert = (byte) (alert | 0x02);
        }
        if (downPressed) {
            alert = (byte) (alert | 0x04);
        }
        if (stopPressed) {
            alert = (byte) (alert | 0x08);
        }
        // For levels 0 and 1, (int) scale is 0, so the scaling below runs; at level 2 it is 1, and
        // it is skipped.
        float scale;
        if (speedLevel == 0) {
            scale = 0.3F;
        } else if (speedLevel == 1) {
            scale = 0.6F;
        } else {
            scale = 1.0F;
        }
        // Scales each stick's distance from the centre 128. For example, at 0.3, channel1 = 200
        // gives 72 * 0.3 = 21.6, truncated to 21, so 149; channel1 = 50 gives 78 * 0.3 = 23.4,
        // truncated to 23, so 105.
        if ((int) scale != 1) {
            if (channel1 > 128) {
                channel1 -= 128;
                channel1 = (int) (channel1 * scale) + 128;
            }
            if (channel1 < 128) {
                channel1 = (int) ((128 - channel1) * scale);
                channel1 = 128 - channel1;
            }
            if (channel2 > 128) {
                channel2 -= 128;
                channel2 = (int) (channel2 * scale) + 128;
            }
            if (channel2 < 128) {
                channel2 = (int) ((128 - channel2) * scale);
                channel2 = 128 - channel2;
            }
        }
        // Dead zone: any channel4 value from 92 to 164 is sent as centre 128.
        if (channel4 < 165 && channel4 > 91) {
            channel4 = 128;
        }

        cmdBuffer[0] = 0x66;
        cmdBuffer[1] = (byte) channel1;
        cmdBuffer[2] = (byte) channel2;
        cmdBuffer[3] = (byte) channel3;
        cmdBuffer[4] = (byte) channel4;
        cmdBuffer[5] = alert;
        // XOR of bytes 1 to 5. For example 0x80, 0x80, 0x00, 0x80, 0x02 gives 0x82.
        cmdBuffer[6] = (byte) ((cmdBuffer[1] ^ cmdBuffer[2] ^ cmdBuffer[3] ^ cmdBuffer[4] ^ cmdBuffer[5]) & 0xFF);
        cmdBuffer[7] = (byte) 0x99;

        wifination.naSentCmd(cmdBuffer, 8);

        Log.e("FXD", channel4 + "   " + channel3 + "   " + channel1 + "   " + channel2);

    }

    /**
     * Runs on the worker thread every 15 ms; it reads panelOpen and the button flags that
     * main-thread code writes.
     */
    private void pollControl() {


        if (panelOpen) {
            sendControlPacket();
        }
    }

    /**
     * For device type 1: the phone icon, space_a to space_c and every SD control are collapsed
     * with GONE, and the spacers space1 and space2 are shown instead.
     */
    private void hideSdViews() {
        if (findViewById(R.id.phone_icon) != null) {
            findViewById(R.id.phone_icon).setVisibility(View.GONE);
        }
        if (findViewById(R.id.space1) != null) {
            findViewById(R.id.space1).setVisibility(View.VISIBLE);
        }
        if (findViewById(R.id.space2) != null) {
            findViewById(R.id.space2).setVisibility(View.VISIBLE);
        }
        if (findViewById(R.id.space_a) != null) {
            findViewById(R.id.space_a).setVisibility(View.GONE);
        }
        if (findViewById(R.id.space_b) != null) {
            findViewById(R.id.space_b).setVisibility(View.GONE);
        }
        if (findViewById(R.id.space_c) != null) {
            findViewById(R.id.space_c).setVisibility(View.GONE);
        }
        if (findViewById(R.id.sd_photo) != null) {
            findViewById(R.id.sd_photo).setVisibility(View.GONE);
        }
        if (findViewById(R.id.sd_icon) != null) {
            findViewById(R.id.sd_icon).setVisibility(View.GONE);
        }
        if (findViewById(R.id.sd_video) != null) {
            findViewById(R.id.sd_video).setVisibility(View.GONE);
        }
        if (findViewById(R.id.sd_brow) != null) {
            findViewById(R.id.sd_brow).setVisibility(View.GONE);
        }
    }

    /**
     * Sets resIdOn now and resIdOff 300 ms later; the id must exist in the layout, since
     * findViewById is not null-checked.
     */
    private void flashBackground(int resIdOn, final int resIdOff, final int viewId) {
        findViewById(viewId).setBackgroundResource(resIdOn);
        Runnable resetTask = new Runnable() {
            public void run() {
                findViewById(viewId).setBackgroundResource(resIdOff);
            }
        };
        backgroundHandler.postDelayed(resetTask, 300);
    }

    private MyControl myControl;
    Handler workerHandler;
    private Handler uiHandler;
    private HandlerThread playbackThread;
    private Handler playbackHandler;

    @Subscriber(tag = "gravityChanged")
    private void gravityChanged(Integer n) {
        if ((n & 0X0004) != 0) {

        }
    }

    /**
     * Returning false lets the click listener still receive the tap after the tint changes.
     */
    public static void setButtonStateChangeListener(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(PRESSED_MATRIX);
                    v.getBackground().setColorFilter(filter);
                    v.setBackgroundDrawable(v.getBackground());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(NORMAL_MATRIX);
                    v.getBackground().setColorFilter(filter);
                    v.setBackgroundDrawable(v.getBackground());
                }
                return false;
            }
        });
    }

    /**
     * Makes the button a size by size square; padding is not applied.
     */
    private void resizeButton(int id, int size, int padding) {
        Button button = (Button) findViewById(id);
        if (button != null) {
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Caps the Menu_1 row height at a tenth of the screen width, then subtracts 16 dp. For a 1920
     * px screen the cap is 192; a measured height of 120 with dp2px(16) = 32 gives 88, and
     * menuBtnH becomes (192 - 88) / 2 = 52. Each listed button becomes 88 by 88.
     */
    private void resizeMenuButtons() {
        int screenW = getWindowManager().getDefaultDisplay().getWidth();
        int menuBtnH = screenW / 10;

        LinearLayout view;
        view = (LinearLayout) findViewById(R.id.Menu_1);
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int h = view.getMeasuredHeight();
            if (menuBtnH < h) h = menuBtnH;
            h = h - DisplayUtil.dp2px(PlayerActivity.this, 16f);

            if (h < menuBtnH) {
                menuBtnH = menuBtnH - h;
                menuBtnH = menuBtnH / 2;
            } else {
                menuBtnH = 0;
            }

            resizeButton(R.id.Button_01, h, menuBtnH);
            resizeButton(R.id.Button_02, h, menuBtnH);
            resizeButton(R.id.Button_03, h, menuBtnH);
            resizeButton(R.id.Button_04, h, menuBtnH);
            resizeButton(R.id.Button_06, h, menuBtnH);
            resizeButton(R.id.Button_08, h, menuBtnH);
            resizeButton(R.id.Button_09, h, menuBtnH);
            resizeButton(R.id.Button_10, h, menuBtnH);
            resizeButton(R.id.Button_13, h, menuBtnH);
            resizeButton(R.id.Button_11, h, menuBtnH);
            resizeButton(R.id.Button_12, h, menuBtnH);
            resizeButton(R.id.Button_14, h, menuBtnH);
            resizeButton(R.id.Button_05, h, menuBtnH);
            resizeButton(R.id.Button_07, h, menuBtnH);
            resizeButton(R.id.Button_15, h, menuBtnH);
            resizeButton(R.id.Button_16, h, menuBtnH);
        }
    }

    /**
     * Narrows the surface by 2 px, then after 20 ms sets it back to MATCH_PARENT. The two size
     * changes make surfaceChanged run again and redraw with the current flip and 3D state.
     */
    private void resizeSurfaceView() {
        int w = surfaceView.getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = w - 2;
        surfaceView.setLayoutParams(lp);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                surfaceView.setLayoutParams(lp);
            }
        }, 20);

    }

    private void syncAppState() {
    }

    /**
     * Mode 0 loads tdt_sc_8k with test.dic and test.lm; any other mode loads en_us with
     * en_test.dic and en_test.lm. Both register an n-gram search named "MySERCH" and keep the
     * decoder. It is called from RecognizerInitTask's background thread.
     */
    void initRecognizer(File assetsDir, int mode) throws IOException {

        if (mode == 0) {
            File modelsDir = new File(assetsDir, "tdt_sc_8k");
            File menuDictFile = new File(assetsDir, "test.dic");
            speechRecognizer = SpeechRecognizerSetup.defaultSetup().setAcousticModel(modelsDir).setDictionary(menuDictFile)
                    .setKeywordThreshold(Float.MIN_VALUE)
                    .setBoolean("-allphone_ci", true).getRecognizer();

            speechRecognizer.addListener(this);

            File menuGrammar = new File(assetsDir, "test.lm");
            speechRecognizer.addNgramSearch("MySERCH", menuGrammar);

        } else {
            File modelsDir = new File(assetsDir, "en_us");
            File dictionary = new File(assetsDir, "en_test.dic");
            speechRecognizer = SpeechRecognizerSetup.defaultSetup().setAcousticModel(modelsDir).setDictionary(dictionary)
                    .setKeywordThreshold(1e-35f)
                    .setBoolean("-allphone_ci", true).getRecognizer();

            speechRecognizer.addListener(this);
            File menuGrammar = new File(assetsDir, "en_test.lm");
            speechRecognizer.addNgramSearch("MySERCH", menuGrammar);
        }

        decoder = speechRecognizer.getDecoder();
    }


    @Override
    public void a(String s) {

    }

    @Override
    public void a(SpeechRecognizer recognizer) {

    }

    @Override
    public void b(SpeechRecognizer recognizer) {

    }

    @Override
    public void a(Hypothesis hypothesis) {

    }

    @Override
    public void b(Hypothesis hypothesis) {

    }

    @Override
    public void a(Exception e) {

    }

    @Override
    public void b(String s) {

    }

    /**
     * Follows WiFi broadcasts. A disconnect sets wifiLost and clears wifiConnected, so hudTicker
     * shows no_wifi; a later connect decides whether to resume or leave.
     */
    public class WifiChangeReceiver extends BroadcastReceiver {
        Context context;

        public WifiChangeReceiver(Context context) {

            this.context = context;
            getSignalLevel(context);
        }

        /**
         * WifiInfo gives the IPv4 address with the first octet in the low byte. For example
         * 0x0119A8C0 becomes 192.168.25.1.
         */
        private String ipToString(int i) {

            return (i & 0xFF) + "."
                    + ((i >> 8) & 0xFF) + "."
                    + ((i >> 16) & 0xFF) + "."
                    + (i >> 24 & 0xFF);
        }

        /**
         * A reconnect is handled only after a disconnect was seen, so the first connect broadcast
         * after registration does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println(intent.getAction());
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {    // 信号强度变化
                getSignalLevel(context);
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) { //网络状态变化广播
                System.out.println("网络状态改变");
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = info.getState();
                if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                    System.out.println("WIFI 断开");
                    wifiLost = true;
                    wifiConnected = false;

                } else if (state.equals(NetworkInfo.State.CONNECTED)
                        && info.getTypeName().equalsIgnoreCase("WIFI")) {
                    System.out.println("WIFI 连接");
                    String ip, sub_ip;
                    if (wifiLost) {
                        Log.d("Wifi", "Relink");
                        ip = ipToString(wifiManager.getConnectionInfo().getIpAddress());
                        sub_ip = ip.substring(0, ip.lastIndexOf("."));
                        // Playback resumes 2 s later only on these two /24 prefixes; any other
                        // network returns to MainActivity. The delay is posted on playHandler, so
                        // the main thread, which delivers this broadcast, is not held.
                        if (sub_ip.equalsIgnoreCase("192.168.25") || sub_ip.equalsIgnoreCase("192.168.234")) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    wifination.naPlay();
                                }
                            }, 2000);
                            wifiLost = false;

                            wifiConnected = true;
                        } else {
                            returnToMain();
                        }
                    }
                }

            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                //关闭WIFI
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {

                }

            }


        }


        // 更新wifi信号强度
        public int getSignalLevel(Context context) {
            // calculateSignalLevel with 5 levels gives 0 to 4; with no BSSID, the result is 0.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int rssi = 0;
            int level = 0;
            if (info.getBSSID() != null) {
                // 计算信号强度
                rssi = info.getRssi();
                level = WifiManager.calculateSignalLevel(rssi, 5);
            }
            return level;
        }
    }
}
