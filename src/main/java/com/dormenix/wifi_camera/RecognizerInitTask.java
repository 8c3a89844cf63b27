/*
 * Runs the pocketsphinx setup off the main thread. The background method syncs the model assets to
 * device storage, stores their path on the activity, and calls initRecognizer with mode 0 when
 * app.languageType is 1, or mode 1 otherwise. An IOException is returned rather than thrown, and
 * onPostExecute passes it, or null on success, to onResult.
 */
package com.dormenix.wifi_camera;

import android.os.AsyncTask;

import edu.cmu.pocketsphinx.Assets;

import java.io.File;
import java.io.IOException;

/**
 * Prepares the speech recognizer assets in the background.
 */
class RecognizerInitTask extends AsyncTask<Void, Void, Exception> {
    final PlayerActivity outer;

    RecognizerInitTask(PlayerActivity activity) {
        this.outer = activity;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        return runInit(params);
    }

    @Override
    protected void onPostExecute(Exception result) {
        onResult(result);
    }

    protected Exception runInit(Void... params) {
        try {
            Assets assets = new Assets(this.outer);
            File assetDir = assets.syncAssets();
            // Written from the task's background thread, before either recognizer mode is built.
            this.outer.assetsPath = assetDir.getPath();

            if (this.outer.app.languageType == 1) {
                outer.initRecognizer(assetDir, 0);
            } else {
                outer.initRecognizer(assetDir, 1);
            }
        } catch (IOException e) {
            return e;
        }


        return null;
    }

    protected void onResult(Exception e) {
    }
}
