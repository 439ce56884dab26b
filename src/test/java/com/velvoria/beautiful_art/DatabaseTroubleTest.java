/*
 * Checks how the main screen reacts when its database cannot be opened. A second connection holds
 * an open write transaction, so each time the main screen is built it shows the restart error
 * dialog. The press helper builds a fresh main screen and clicks one button of that dialog. The
 * test walks the negative, positive and neutral buttons in that order while the lock is held, then
 * releases the lock and checks what the neutral choice left behind. Bookmarks written before the
 * lock must survive that path.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import app.cynoren.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTroubleTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /** Opens the main screen directly (as the notification does) and presses a button of its dialog. */
    private static main_overview press(int button) {
        main_overview main = Robolectric.buildActivity(main_overview.class).setup().get();
        // getLatestAlertDialog returns the last dialog Robolectric saw shown, here the one raised
        // during setup. The message check fails at once if the screen opened normally instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.an_error_occurred_restart), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper lets work posted by the click, such as finishing or starting the
        // next activity, run before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void databaseThatCannotOpenOffersRestartRecreateAndBack() throws Exception {
        AppRun.startMain();
        BookmarksTest.writeBookmarks("the_milkmaid", "mona_lisa");
        // another connection holds the database locked: opening it fails
        SQLiteDatabase other = SQLiteDatabase.openDatabase(AppUtils.cynorenDatabaseDir.toString(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The UPDATE inside the open transaction takes a write lock that lasts until
        // endTransaction, so all three presses below meet the locked database.
        other.beginTransaction();
        other.execSQL("UPDATE artworks SET bookmarked=0");

        main_overview back = press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(back.isFinishing());
        assertNull(shadowOf(back).getNextStartedActivity());
        main_overview restart = press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(restart.isFinishing());
        assertEquals(splash.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
        main_overview recreate = press(DialogInterface.BUTTON_NEUTRAL);
        // endTransaction without setTransactionSuccessful rolls the UPDATE back, so the bookmarks
        // are not cleared by it.
        other.endTransaction();
        other.close();

        assertTrue(recreate.isFinishing());
        assertFalse(AppUtils.cynorenDatabaseDir.exists());
        // Loading the started activity builds the database again, and both bookmarks written
        // before the lock come back.
        BookmarksTest.load(shadowOf(recreate).getNextStartedActivity());
        assertEquals(Arrays.asList("mona_lisa", "the_milkmaid"), BookmarksTest.bookmarked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("reinit", true));
    }
}
