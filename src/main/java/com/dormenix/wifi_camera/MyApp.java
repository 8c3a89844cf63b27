/*
 * Holds one app-wide object that screens reach through getInstance, which is set when the process
 * starts. Screens read and write its public fields directly. prepareForPlayer and loadControlMode
 * copy saved preferences into those fields, and saveBoolean writes values back. onMainViewReady
 * must run after cachePath is set and before any browsing, because it fills the four folder paths
 * that Brow_Select lists.
 */
package com.dormenix.wifi_camera;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Environment;
import android.view.Surface;

import java.util.Locale;

/**
 * The running app: the settings shared by the screens, the saved preferences, the folders for
 * photos and videos and the phone's own sound effects.
 */
public class MyApp extends Application {
    private static final String PREFS = "settings";
    private static MyApp instance;
    private static Context currentContext;
    private static Surface surface;

    /** Picked from the Wi-Fi subnet by MainActivity. */
    public static int nWifiType = 0;
    /** The camera's chip type, handed to wifination.naSetIcType. */
    public static int icType = 0;

    public boolean openingSetup = false;
    public String cachePath;
    public boolean sdAvailable = false;
    public boolean bFlip = false;
    public boolean bLimit = false;
    /** Throttle on the left stick (MyControl modes 0 and 1), else on the right (2 and 3). */
    public boolean primaryMode = true;
    /** 0 browses the phone's files, 2 the card's. */
    public int browseMode = 0;
    /** 1 for Chinese, else 0. */
    public int languageType = 0;
    public String phonePhotoDir;
    public String phoneVideoDir;
    public String photoDir;
    public String videoDir;

    private MediaActionSound mediaActionSound;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null and prepareForPlayer would fail on
        // instance.
        instance = this;
        // This is read once at start, so a later locale change does not update it. isPolish and
        // isCzech, by contrast, read the locale on every call.
        languageType = "zh".equals(Locale.getDefault().getLanguage()) ? 1 : 0;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static void setCurrentContext(Context context) {
        currentContext = context;
    }

    /**
     * This has the same effect as setCurrentContext: both overwrite the one static field.
     */
    public static void setContext(Context context) {
        currentContext = context;
    }

    public static void setSurface(Surface s) {
        surface = s;
    }

    public static boolean isPolish() {
        return "pl".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isCzech() {
        return "cs".equals(Locale.getDefault().getLanguage());
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // value when this returns, so a following read sees it.
        preferences().edit().putBoolean(key, value).apply();
    }

    public void loadControlMode() {
        // Defaults to true, which puts the throttle on the left, when nothing has been saved.
        primaryMode = preferences().getBoolean("primaryMode", true);
    }

    /**
     * Overwrites any unsaved change to bFlip and bLimit with the saved values, or with false when
     * nothing was saved.
     */
    public static void prepareForPlayer() {
        SharedPreferences preferences = instance.preferences();
        instance.bFlip = preferences.getBoolean("bFlip", false);
        instance.bLimit = preferences.getBoolean("bLimit", false);
    }

    /** Needs cachePath, which MainActivity sets first. */
    public void onMainViewReady() {
        phonePhotoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        phoneVideoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        // The names are appended with no separator, so cachePath must end in one for these paths
        // to be folders inside it.
        photoDir = cachePath + "photo";
        videoDir = cachePath + "video";
    }

    public void onButtonClicked() {
        playClickSound();
    }

    public void playClickSound() {
        playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public void playKeySound() {
        playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
    }

    public void playPhotoSound() {
        // The sound object is created on the first photo and reused for later ones.
        if (mediaActionSound == null) {
            mediaActionSound = new MediaActionSound();
        }
        mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    private void playSoundEffect(int effect) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(effect);
    }
}
