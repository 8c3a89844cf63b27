// Plain stand-in for the speech recognizer's decoder (not served).
package edu.cmu.pocketsphinx;

/**
 * Has no members, unlike pocketsphinx's Decoder, which has many.
 */
public class Decoder {
}
