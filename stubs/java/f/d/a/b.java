package f.d.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry Analytics, under the compiled names the app calls (an analytics service,
 * not rebuilt): a(event, params) logs the event; the builder a keeps its settings and logs the
 * start.
 */
public class b {

    public static void a(String event, Map<String, String> params) {
        Log.i("Flurry", event + " " + params);
    }

    public static class a {
        public boolean logEnabled;
        public boolean captureExceptions;
        public boolean continueSession;
        public int logLevel;
        public f_2 option;

        public a c(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public a a(boolean enabled) {
            captureExceptions = enabled;
            return this;
        }

        public a b(boolean enabled) {
            continueSession = enabled;
            return this;
        }

        public a a(int level) {
            logLevel = level;
            return this;
        }

        public a b(f_2 option) {
            this.option = option;
            return this;
        }

        /** Starts the agent with the API key. */
        public void a(Context context, String apiKey) {
            Log.i("Flurry", "start " + apiKey);
        }
    }
}
