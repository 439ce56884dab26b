package f.e.b.b.b;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker, under its compiled name (an analytics service, not
 * rebuilt): keeps the values set on it and logs each hit with them. Field d: automatic activity
 * tracking.
 */
public class j {
    public boolean d;
    private final Map<String, String> values = new HashMap<>();

    public j(String trackingId) {
        values.put("&tid", trackingId);
    }

    /** Advertising id collection on or off. */
    public void a(boolean enabled) {
        values.put("&aip", String.valueOf(!enabled));
    }

    /** Sets a value sent with every later hit. */
    public void c(String key, String value) {
        values.put(key, value);
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(values);
        sent.putAll(hit);
        Log.i("GoogleAnalytics", "hit " + sent);
    }
}
