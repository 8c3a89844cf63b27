// Plain stand-in for the speech recognizer's configuration (names shortened, not served).
package edu.cmu.pocketsphinx;

public class c {
}
