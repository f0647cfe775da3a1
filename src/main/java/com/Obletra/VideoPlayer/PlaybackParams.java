/*
 * Holds string playback settings in a HashMap, filled through put and read through get, which
 * returns null for any absent key; describe lists them as text.
 */
package com.Obletra.VideoPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlaybackParams {
    private Map<String, String> values;

    public PlaybackParams() {
        values = new HashMap<>();
    }

    public String get(String key) {
        if (!values.containsKey(key)) return null;
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Lists the entries one per line as key: value, in the HashMap's unspecified order.
     */
    public String describe() {
        StringBuilder stringBuilder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = values.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            stringBuilder.append(entry.getKey() + ": " + entry.getValue());
            stringBuilder.append(System.getProperty("line.separator"));
        }
        return stringBuilder.toString();
    }
}
