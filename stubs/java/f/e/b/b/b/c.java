package f.e.b.b.b;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import f.e.b.b.h.e.e_2;
import f.e.b.b.h.e.o0;

/**
 * Stand-in for Google Analytics, under the compiled names the app calls (an analytics service, not
 * rebuilt): one instance, its trackers log what they are given. Fields: h, whether activity
 * reports are automatic; j_3, whether the user opted in; d, its dispatch service.
 */
public class c {
    private static c instance;

    public boolean h;
    public boolean j_3 = true;
    public final e_2 d = new e_2();
    private final o0 logger = new o0();

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** The logger. */
    public h_2 a() {
        return logger;
    }

    /** A tracker for a tracking id. */
    public j a(String trackingId) {
        return new j(trackingId);
    }

    /** A tracker configured by an xml resource. */
    public j a(int configResId) {
        return new j("xml:" + configResId);
    }

    /** Reports an activity start. */
    public void a(Activity activity) {
        Log.i("GoogleAnalytics", "start " + activity.getClass().getSimpleName());
    }

    /** Reports an activity start or stop for the automatic reports. */
    public void b(Activity activity) {
        Log.i("GoogleAnalytics", "report " + activity.getClass().getSimpleName());
    }
}
