// Plain stand-in for the speech recognizer (not served): it keeps its listeners and named
// searches and recognizes nothing.
package edu.cmu.pocketsphinx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    private final Decoder decoder;
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private final Map<String, File> searches = new HashMap<>();

    SpeechRecognizer(Decoder decoder) {
        this.decoder = decoder;
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addNgramSearch(String name, File file) {
        // Only stores the file, unlike pocketsphinx, which loads the language model into the
        // decoder.
        searches.put(name, file);
    }

    public Decoder getDecoder() {
        return decoder;
    }
}
