// Stand-in for the Wi-Fi camera's SDK (a device, not served anywhere). Each call is only logged
// under the tag "wifination" with its arguments; the phone-recording state is kept for
// isPhoneRecording.
package com.joyhonest.wifination;

import android.util.Log;

public class wifination {
    private static final String TAG = "wifination";
    private static volatile boolean phoneRecording = false;

    private static void log(String call) {
        Log.i(TAG, call);
    }

    public static void naSetIcType(int type) {
        log("naSetIcType(" + type + ")");
    }

    public static void naPlay() {
        log("naPlay()");
    }

    public static void naStop() {
        log("naStop()");
    }

    public static void naStopRecord_All() {
        phoneRecording = false;
        log("naStopRecord_All()");
    }

    public static void naStartCheckSDStatus(boolean start) {
        log("naStartCheckSDStatus(" + start + ")");
    }

    public static void naSetFlip(boolean flip) {
        log("naSetFlip(" + flip + ")");
    }

    public static void naSet3D(boolean on) {
        log("naSet3D(" + on + ")");
    }

    public static void naSnapPhoto(String path, int mode) {
        log("naSnapPhoto(" + path + ", " + mode + ")");
    }

    public static void naRemoteSnapshot() {
        log("naRemoteSnapshot()");
    }

    /** Mode 1 records on the camera's card; any other mode records on the phone. */
    public static void naStartRecord(String path, int mode) {
        if (mode != 1) {
            phoneRecording = true;
        }
        log("naStartRecord(" + path + ", " + mode + ")");
    }

    public static void naStopRecord(int mode) {
        if (mode == 0) {
            phoneRecording = false;
        }
        log("naStopRecord(" + mode + ")");
    }

    public static void naRemoteSaveVideo() {
        log("naRemoteSaveVideo()");
    }

    public static void naSentCmd(byte[] cmd, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format(i == 0 ? "%02X" : " %02X", cmd[i] & 0xFF));
        }
        log("naSentCmd(" + hex + ", " + length + ")");
    }

    public static boolean isPhoneRecording() {
        return phoneRecording;
    }
}
