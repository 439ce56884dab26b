/*
 * Robolectric tests of the daily notification. One test fires the alarm that launching the app
 * schedules and follows the notification's tap intent into main_overview. The other sends the boot
 * broadcast, then checks the alarm hour and the notification title. Each test starts from
 * AppRun.reset so that an earlier test's background work and database do not leak in.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /**
     * Fetches what the app posted under notification id 17, as the shadow notification manager
     * recorded it.
     */
    private Notification notification17() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(17);
    }

    @Test
    public void alarmPostsNotification17WhoseTapOpensTheMainScreenOnDailyArt() {
        AppRun.startMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the alarm that startMain left scheduled; idling the main looper afterwards lets
        // its broadcast be handled and the notification be posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notification17();
        assertEquals(app.getString(R.string.featDailyArt_notification),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(main_overview.class.getName(), tap.getComponent().getClassName());
        // Launching main_overview with the saved tap intent must show the dialog fragment tagged
        // BeautifulArt.
        main_overview main = Robolectric.buildActivity(main_overview.class, tap).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("BeautifulArt") instanceof FullscreenDialogFragment);
    }

    @Test
    public void bootSchedulesTheDailyAlarmAndPostsTheNotification() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The boot broadcast alone must have scheduled an alarm whose hour, read by
        // SettingsTest.hourOf, is 18.
        assertEquals(18, SettingsTest.hourOf(SettingsTest.alarms().get(0)));
        assertEquals(app.getString(R.string.app_name),
                notification17().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
