// Plain stand-in for the speech recognizer's setup (not served): each setting returns the setup,
// and getRecognizer() makes the recognizer.
package edu.cmu.pocketsphinx;

import java.io.File;

public class SpeechRecognizerSetup {
    private final Decoder decoder = new Decoder();

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    /**
     * Every setter ignores its argument, unlike pocketsphinx, which writes it into the decoder
     * configuration.
     */
    public SpeechRecognizerSetup setAcousticModel(File acousticModel) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        return this;
    }

    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        return this;
    }

    public SpeechRecognizerSetup setBoolean(String key, boolean value) {
        return this;
    }

    public SpeechRecognizer getRecognizer() {
        return new SpeechRecognizer(decoder);
    }
}
