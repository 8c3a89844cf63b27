// Plain stand-in for the speech recognizer's result (not served).
package edu.cmu.pocketsphinx;

/**
 * Empty, unlike pocketsphinx's Hypothesis, which gives the recognized text and its score.
 */
public class Hypothesis {
}
