/*
 * Drives the main screen's sliding-menu rows, option items and dialogs, and checks the intents
 * they start and the preferences they save. The start, press and toast helpers come from
 * SearchTest: start resets the main screen's statics, press clicks a dialog button and runs the
 * looper, and toast reads the latest toast's text. Started intents are taken off the shadow
 * activity one at a time, so each check consumes the intent the click before it started. Share and
 * mail go through a chooser, whose wrapped intent offered unpacks.
 */
package com.velvoria.beautiful_art;

import static com.velvoria.beautiful_art.SearchTest.press;
import static com.velvoria.beautiful_art.SearchTest.start;
import static com.velvoria.beautiful_art.SearchTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * Prefix of the store page link; each check appends a package id.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() {
        AppRun.reset();
    }

    private static Intent started(main_overview main) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different starts, and it gives null when nothing new was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent a chooser offers. */
    private static Intent offered(main_overview main) {
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT; the action check fails if the click
        // started an intent directly instead.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static AlertDialog about(main_overview main) {
        // Each call clicks the about item again, so every button press below works on a newly
        // shown dialog.
        shadowOf(main).clickMenuItem(R.id.about);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void gridSizeDialogStepsSavesAndTheColumnsFollow() {
        main_overview main = start();

        main.gridRow.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The seek bar opens at the width start set, 90. Plus, plus, minus gives 90+1+1-1 = 91,
        // and the grid takes the new column width at once, before the dialog is confirmed.
        assertEquals(90, main.gridSizeSeekBar.getProgress());
        dialog.findViewById(R.id.btnStepGridPlus).performClick();
        dialog.findViewById(R.id.btnStepGridPlus).performClick();
        dialog.findViewById(R.id.btnStepGridMinus).performClick();
        assertEquals(main.getColumnWidth(91), main.artworkGrid.getRequestedColumnWidth());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(main.getString(R.string.prefs_saved), toast());
        // Positive stores the width under imgWidth. Opening through gridButton, the second way in,
        // then shows the stored 91.
        assertEquals(91, main_overview.preferences.getInt("imgWidth", -1));
        main.gridButton.performClick();
        assertEquals(91, main.gridSizeSeekBar.getProgress());
    }

    @Test
    public void gridSizeStaysWithin10And250AndResetAndBackWork() {
        main_overview main = start();
        main.gridButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // Out-of-range progress is held inside 10..250: 4 becomes 10, a minus step at 10 stays 10,
        // and 400 becomes 250. The grid follows the held value.
        main.gridSizeSeekBar.setProgress(4);
        assertEquals(10, main.gridSizeSeekBar.getProgress());
        dialog.findViewById(R.id.btnStepGridMinus).performClick();
        assertEquals(10, main.gridSizeSeekBar.getProgress());
        main.gridSizeSeekBar.setProgress(400);
        assertEquals(250, main.gridSizeSeekBar.getProgress());
        assertEquals(main.getColumnWidth(250), main.artworkGrid.getRequestedColumnWidth());

        // Neutral restores the default width 90, saves it and shows its own toast.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.prefs_default_saved), toast());
        assertEquals(90, main_overview.preferences.getInt("imgWidth", -1));

        main.gridRow.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Negative closes the dialog.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareAppAboutRateFeedbackAndDashboardStartTheirIntents() {
        main_overview main = start();

        main.shareAppRow.performClick();
        Intent share = offered(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + "com.velvoria.beautiful_art"));

        // In the about dialog, positive offers a send intent through a chooser, neutral opens the
        // app's store page, and negative offers a message/rfc822 mail.
        press(about(main), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SEND, offered(main).getAction());
        press(about(main), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(STORE + "com.velvoria.beautiful_art", started(main).getDataString());
        press(about(main), DialogInterface.BUTTON_NEGATIVE);
        Intent mail = offered(main);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // While the dashboard app has no launcher activity, the row opens its store page. Once the
        // package manager knows a launcher activity for that package, the button starts that
        // activity instead.
        main.dashboardRow.performClick();
        assertEquals(STORE + "com.velvoria.cynoren", started(main).getDataString());
        ComponentName other = new ComponentName("com.velvoria.cynoren", "com.velvoria.cynoren.Main");
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(other);
        // Double-brace initializer: an anonymous IntentFilter subclass whose instance block adds
        // the launcher category, so the shadow package manager resolves it as a launch target.
        packages.addIntentFilterForActivity(other, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        main.dashboardButton.performClick();
        assertEquals(other, started(main).getComponent());
    }

    @Test
    public void optionsMenuItemsRateSettingsAndTheMenuToggle() {
        main_overview main = start();
        View menu = main_overview.slidingMenu.getMenu();
        // The toggle is checked against the starting visibility, so the test holds whether the
        // menu starts shown or hidden: menu_list flips it and home flips it back.
        int shown = menu.getVisibility();

        shadowOf(main).clickMenuItem(R.id.menu_list);
        assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, menu.getVisibility());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals(shown, menu.getVisibility());

        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals(STORE + "com.velvoria.beautiful_art", started(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(preferences.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void backOpensTheQuitDialogOtherAppsCancelAndQuitFinishes() {
        main_overview main = start();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // Back is sent as a down then an up event, and the quit dialog appears once the looper has
        // run.
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        AppRun.run(20);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
        // Neutral opens the developer page in the store. The two later rounds reopen the dialog
        // with another back press: negative keeps the screen open and positive finishes it.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("https://play.google.com/store/apps/developer?id=VelvoRia+Vision", started(main).getDataString());

        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
