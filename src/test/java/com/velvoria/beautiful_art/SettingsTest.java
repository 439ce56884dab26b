/*
 * Checks settings against the effects the app applies. The daily notification hour and switch
 * reschedule or cancel a repeating alarm and enable or disable the alarm receiver, a bad hour
 * falls back to 18, and the full-screen and statistics switches change the running main screen.
 * openSettings reaches the screen through the menu row and builds it from the intent the main
 * screen started for a result. click finds a preference's row in the list adapter and clicks it.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import app.cynoren.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application used for the preference, package manager and alarm checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /** Opens the settings screen from the sliding menu's settings row. */
    private static preferences openSettings(main_overview main) {
        main.settingsRow.performClick();
        // The settings screen is started for a result, so its intent comes from the for-result
        // queue rather than the plain started one.
        return Robolectric.buildActivity(preferences.class, shadowOf(main).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /** Clicks the settings row of the preference. */
    private static void click(preferences screen, String key) {
        ListAdapter rows = screen.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Matching by identity against the preference object finds the right row even when
            // categories or other rows come before it.
            if (rows.getItem(i) == screen.findPreference(key)) {
                screen.getListView().performItemClick(null, i, rows.getItemId(i));
            }
        }
    }

    /** The daily alarms scheduled now. */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // getScheduledAlarms lists the alarms still set and cancelled ones drop out, so an empty
        // list means the daily alarm was cancelled.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    static int hourOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads the hour in the default time zone, the same zone the expected hours assume.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void dailyHourAndSwitchRescheduleOrCancelTheAlarm() {
        preferences screen = openSettings(AppRun.startMain());
        ComponentName receiver = new ComponentName(app, AlarmReceiver.class);

        ((EditTextPreference) screen.findPreference("customNotificationDailyHour")).setText("7");
        assertEquals(1, alarms().size());
        assertEquals(7, hourOf(alarms().get(0)));

        // Turning the daily switch off cancels the alarm and disables the receiver component;
        // turning it back on restores both and keeps hour 7.
        click(screen, "notificationDaily");
        assertTrue(alarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));

        click(screen, "notificationDaily");
        assertEquals(7, hourOf(alarms().get(0)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void hourFallsBackTo18AndAnHourPassedTodayRingsTomorrow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An empty, non-numeric, too large or negative hour each gives the default 18. Each round
        // calls scheduleDailyNotification directly, without the settings screen.
        for (String hour : new String[] {"", "six", "24", "-1"}) {
            prefs.edit().putString("customNotificationDailyHour", hour).commit();
            AppUtils.scheduleDailyNotification(true, app);
            assertEquals(hour, 18, hourOf(alarms().get(0)));
        }

        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Spaces around the number are accepted. An hour equal to the current one counts as
        // passed, so the ring moves to the next day: at 14:20 with hour 14, it is between 23 and
        // 24 hours away.
        prefs.edit().putString("customNotificationDailyHour", " " + now + " ").commit();
        AppUtils.scheduleDailyNotification(true, app);
        long wait = alarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertEquals(now, hourOf(alarms().get(0)));
        assertTrue(wait > 23 * 3600 * 1000L && wait <= 24 * 3600 * 1000L);

        // The next hour, 23 wrapping to 0, is still ahead, so the wait is under an hour.
        // Rescheduling replaces the alarm rather than adding a second one.
        prefs.edit().putString("customNotificationDailyHour", String.valueOf((now + 1) % 24)).commit();
        AppUtils.scheduleDailyNotification(true, app);
        wait = alarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 3600 * 1000L);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());
    }

    @Test
    public void mainScreenAppliesTheFullScreenSwitchAndTheStatsOptInAtOnce() {
        // Statistics start off, so the first click below turns them on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sendStats", false).commit();
        main_overview main = AppRun.startMain();
        preferences screen = openSettings(main);
        // The main screen starts in full screen. One click on mainFullscreen clears that flag and
        // sets FLAG_FORCE_NOT_FULLSCREEN on the same running main screen.
        int flags = main.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        click(screen, "mainFullscreen");
        flags = main.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);

        // Turning sendStats on gives main the same tracker MainApplication returns for
        // APP_TRACKER, and the second click turns the stats off again.
        assertNull(main.analyticsTracker);
        click(screen, "sendStats");
        assertTrue(f.e.b.b.b.c.a(app).j_3);
        assertSame(((MainApplication) app).getTracker(MainApplication.TrackerType.APP_TRACKER), main.analyticsTracker);
        assertTrue(main.analyticsTracker.d);
        click(screen, "sendStats");
        assertFalse(f.e.b.b.b.c.a(app).j_3);
    }
}
