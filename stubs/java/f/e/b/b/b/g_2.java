package f.e.b.b.b;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' hit builder, under its compiled name (not rebuilt). */
public class g_2 {
    private final Map<String, String> hit = new HashMap<>();

    public g_2(String type) {
        hit.put("&t", type);
    }

    public g_2 a(String key, String value) {
        hit.put(key, value);
        return this;
    }

    /** The hit's values. */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
