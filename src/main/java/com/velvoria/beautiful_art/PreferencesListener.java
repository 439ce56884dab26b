/*
 * Reacts to settings changes for the main_overview activity it was built with. A change to the
 * root folder restarts the app. A change to the stats switch stores the opt-in on the shared
 * analytics instance and, when enabled, registers the activity and attaches the application's
 * cached APP_TRACKER to it. A change to the fullscreen setting switches the activity window
 * between fullscreen and forced non-fullscreen.
 */
package com.velvoria.beautiful_art;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import app.cynoren.util.AppUtils;
import f.e.b.b.b.c;
import f.e.b.b.h.e.e_2;
import f.e.b.b.h.e.h_2;

public class PreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept for the listener's lifetime; the analytics registration and the window flags act on
     * this activity.
     */
    public final main_overview mainOverview;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if ("locateRootFolder".equals(key)) {
            // Restarts the whole app so that the new root folder takes effect from startup.
            AppUtils.restartApp(MainApplication.instance);
        }

        if ("sendStats".equals(key)) {
            try {
                // A missing key counts as opted in.
                boolean isStatsOptIn = sharedPreferences.getBoolean("sendStats", true);
                c googleAnalytics = c.a(MainApplication.instance);

                // Stores the opt-in on the shared instance; the next check reads it back from that
                // field.
                googleAnalytics.j_3 = isStatsOptIn;

                if (googleAnalytics.j_3) {
                    e_2 gapi = googleAnalytics.d.c();
                    gapi.m();
                    gapi.d().a(new h_2(gapi));
                }

                // Only opting in touches the activity; opting out leaves any tracker already
                // assigned to mainOverview in place.
                if (isStatsOptIn) {
                    googleAnalytics = c.a((Context) mainOverview);

                    // Add this activity to enable hits to be sent
                    googleAnalytics.a(mainOverview);

                    // getTracker returns the cached APP_TRACKER after the first call, so toggling
                    // the setting repeatedly reuses one tracker.
                    mainOverview.analyticsTracker = ((MainApplication)mainOverview.getApplication()).getTracker(
                            MainApplication.TrackerType.APP_TRACKER);

                    mainOverview.analyticsTracker.d = true;
                }
            } catch (Exception e) {
                // Any failure in the stats branch goes to onAppStart instead of propagating out of
                // the listener.
                AppUtils.onAppStart();
            }
        }
        if ("mainFullscreen".equals(key)) {

            // Reads main_overview's static preferences rather than the sharedPreferences argument;
            // a missing key means fullscreen.
            if (main_overview.preferences.getBoolean("mainFullscreen", true)) {
                mainOverview.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// the preference for the full screen has changed, so set the flag accordingly
                // Each branch clears the opposite flag, so only one of FLAG_FULLSCREEN and
                // FLAG_FORCE_NOT_FULLSCREEN is set at a time.
                mainOverview.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                mainOverview.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                mainOverview.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

    }

    public PreferencesListener(final main_overview mainOverview) {
        this.mainOverview = mainOverview;
    }

}
