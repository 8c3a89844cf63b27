// Plain stand-in for the speech recognizer's setup (names shortened, not served): each setting
// returns the setup, and b() makes the recognizer.
package edu.cmu.pocketsphinx;

import java.io.File;

public class f {
    private final c config = new c();

    public static f a() {
        return new f();
    }

    public f a(File acousticModel) {
        return this;
    }

    public f b(File dictionary) {
        return this;
    }

    public f a(float threshold) {
        return this;
    }

    public f a(String key, boolean value) {
        return this;
    }

    public e b() {
        return new e(config);
    }
}
