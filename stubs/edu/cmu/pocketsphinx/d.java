// Plain stand-in for the speech recognizer's listener interface (names shortened, not served).
package edu.cmu.pocketsphinx;

public interface d {
    void a(String s);

    void a(e recognizer);

    void b(e recognizer);

    void a(f hypothesis);

    void b(f hypothesis);

    void a(Exception e);

    void b(String s);
}
