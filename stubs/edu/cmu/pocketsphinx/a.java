// Plain stand-in for the speech recognizer's asset helper (names shortened, not served). No model
// files ship: c() only names the folder where the recognizer's files would be synced.
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class a {
    private final File folder;

    public a(Context context) throws IOException {
        folder = new File(context.getFilesDir(), "sync");
    }

    public File c() throws IOException {
        return folder;
    }
}
