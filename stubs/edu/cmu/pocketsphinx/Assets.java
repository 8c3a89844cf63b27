// Plain stand-in for the speech recognizer's asset helper (not served). No model files ship:
// syncAssets() only names the folder where the recognizer's files would be synced.
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Assets {
    private final File folder;

    public Assets(Context context) throws IOException {
        folder = new File(context.getFilesDir(), "sync");
    }

    public File syncAssets() throws IOException {
        // Copies nothing, unlike pocketsphinx, which first syncs the listed asset files into this
        // folder.
        return folder;
    }
}
