/*
 * Covers the splash screen's first start: installing the bundled database and moving on to the
 * main screen after a delay, failing to unpack when the target path is blocked, and stopping when
 * external storage is read-only. Each test builds a fresh splash activity and drives the main
 * looper itself, so the timing checks rest on idling it for exact spans.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.cynoren.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    @Test
    public void firstRunInstallsTheDatabaseThenOpensTheMainScreenAfterTheDelay() {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        // Polls until the spinner hides, which marks the end of installation, for up to 100
        // rounds.
        for (int i = 0; i < 100 && activity.spinProgressBar.getVisibility() == View.VISIBLE; i++) {
            AppRun.run(20);
        }

        assertEquals(activity.getString(R.string.database_installed), ShadowToast.getTextOfLatestToast());
        // After installing, the database and README are in databasesDir, the zip is removed, and
        // isInitRequired reports false.
        assertTrue(new File(AppUtils.databasesDir, "cynoren").isFile());
        assertTrue(new File(AppUtils.databasesDir, "README.txt").isFile());
        assertFalse(new File(AppUtils.databasesDir, "cynoren.zip").exists());
        assertFalse(AppUtils.isInitRequired());

        // The hand-off is delayed: nothing has started after 700 ms, but the main screen has
        // started by 800 ms, so the delay left at this point is over 700 and at most 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(main_overview.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anArchiveThatCannotBeUnpackedIsNotReportedInstalled() {
        AppUtils.createStorageDirs();
        // A directory at the database file's path makes unpacking fail, so the error toast shows,
        // the zip stays and dbInstalled is false.
        new File(AppUtils.databasesDir, "cynoren").mkdirs(); // the database file cannot be written
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        AppRun.run(200);

        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(AppUtils.databasesDir, "cynoren.zip").isFile());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("dbInstalled", true));
    }

    @Test
    public void storageNotWriteableShowsTheMessageAndOkFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        splash activity = Robolectric.buildActivity(splash.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared as plain text, after parsing the HTML in the string resource.
        assertEquals(Html.fromHtml(activity.getString(R.string.sd_unavailable)).toString(),
                shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // The screen waits for OK before finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(20);
        assertTrue(activity.isFinishing());
        AppUtils.createStorageDirs();
        // Even after the storage folders are created, the database path does not exist, so nothing
        // was installed.
        assertFalse(AppUtils.cynorenDatabaseDir.exists());
    }
}
