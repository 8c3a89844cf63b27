// Plain stand-in for the speech recognizer (names shortened, not served): it keeps its listeners
// and named searches and recognizes nothing.
package edu.cmu.pocketsphinx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class e {
    private final c config;
    private final List<d> listeners = new ArrayList<>();
    private final Map<String, File> searches = new HashMap<>();

    e(c config) {
        this.config = config;
    }

    public void a(d listener) {
        listeners.add(listener);
    }

    public void a(String name, File file) {
        searches.put(name, file);
    }

    public c a() {
        return config;
    }
}
