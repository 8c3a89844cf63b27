// Plain stand-in for the speech recognizer's listener interface (not served).
package edu.cmu.pocketsphinx;

public interface RecognitionListener {
    void a(String s);

    void a(SpeechRecognizer recognizer);

    void b(SpeechRecognizer recognizer);

    void a(Hypothesis hypothesis);

    void b(Hypothesis hypothesis);

    void a(Exception e);

    void b(String s);
}
