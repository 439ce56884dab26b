/*
 * Holds process-wide state: a static reference to the running application, set in onCreate, and
 * the system http.agent string, read once at construction. It also keeps a map that caches one
 * tracker per TrackerType, built lazily by the synchronized getTracker. attachBaseContext installs
 * MultiDex before anything else runs, and onCreate starts Firebase Analytics and then runs the
 * agent configuration.
 */
package com.velvoria.beautiful_art;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import f.d.a.f_2;
import f.e.b.b.b.c;
import f.e.b.b.b.h_2;
import f.e.b.b.b.j;
import f.e.b.b.h.e.o0;

import app.cynoren.util.AppUtils;

import java.util.HashMap;

/**
 * Application class allows to set up global variables
 *
 */
public class MainApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs. The receiver, listener and settings screen in this package read
     * it.
     */
    public static MainApplication instance;
    /**
     * System.getProperty returns null when http.agent is unset, so after construction this can be
     * null instead of the empty default.
     */
    public static String userAgent = "";

    public static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Filled only by getTracker, which holds at most one entry per TrackerType.
     */
    public final HashMap<TrackerType, j> trackers = new HashMap<>();

    public MainApplication() {
        try {
            userAgent = System.getProperty("http.agent");

        } catch (Exception e) {
            // If reading the property throws, onAppStart runs instead and userAgent keeps its
            // empty default.
            AppUtils.onAppStart();
        }
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public enum TrackerType {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker configured from the global tracker xml.
        ECOMMERCE_TRACKER, // Tracker configured from the ecommerce tracker xml.
    }

    /**
     * Builds the tracker for a type on first request, stores it in trackers, and returns the
     * cached one on later calls. Synchronization keeps two threads from building the same type
     * twice.
     */
    public synchronized j getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            c analytics = c.a(this);

            h_2 log = analytics.a();
            ((o0) log).a(0);
            j t;
            // Only APP_TRACKER and GLOBAL_TRACKER are tested by name; any other value gets the
            // tracker built from R.xml.ecommerce_tracker.
            if (trackerId == TrackerType.APP_TRACKER)
                t = analytics.a("UA-XXXXXXXX-X");
            else if (trackerId == TrackerType.GLOBAL_TRACKER)
                t = analytics.a(R.xml.global_tracker);
            else
                t = analytics.a(R.xml.ecommerce_tracker);
            t.a(true);

            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex must be installed before super.attachBaseContext so that classes in secondary
        // dex files can be loaded during startup.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate, before the analytics setup, so code that runs later
        // can use MainApplication.instance.
        instance = this;

        //Firebase analytics
        FirebaseAnalytics.getInstance(this);
        // configure the agent and start it with the API key
        f.d.a.b.a config = new f.d.a.b.a();
        config.c(true);
        config.a(true);
        config.b(true);
        config.a(2);

        config.b(f_2.d);
        config.a(this, "YOUR_API_KEY");
    }
}
