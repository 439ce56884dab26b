/*
 * Runs the splash activity under Robolectric through the write-storage permission flow that
 * follows the user's return from the settings screen. setUp denies WRITE_EXTERNAL_STORAGE before
 * each test. loadedSplash waits for the spinner to hide, and backFromSettings then delivers
 * request code 11 to the activity. The first test takes the rationale dialog's positive button to
 * the app details settings and comes back with the permission granted. The second covers the
 * dialog's cancel button, and a direct request with code 1 that is denied in one case and granted
 * in the other.
 */
package com.velvoria.beautiful_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.reset();
        // Every test starts with the permission missing, so the splash's check on return from
        // settings always finds it denied until a test grants it.
        shadowOf(app).denyPermissions(WRITE);
    }

    /** A splash whose own loading is over, the main screen not opened yet. */
    private static splash loadedSplash() {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        // The loop stops after 500 rounds of AppRun.run(20). A spinner that never hides then
        // returns the activity still loading instead of hanging the test.
        for (int i = 0; i < 500 && activity.spinProgressBar.getVisibility() == View.VISIBLE; i++) {
            AppRun.run(20);
        }
        return activity;
    }

    /** The user comes back from the app's settings screen (request 11). */
    private static void backFromSettings(splash activity) {
        // The data intent is null, as the settings screen sends back no data.
        activity.onActivityResult(11, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void rationaleSettingsOpensTheAppSettingsAndGrantedGoesOnLoading() {
        // With a rationale due, the splash answers the return from settings with the explanation
        // dialog rather than a permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        splash activity = loadedSplash();
        backFromSettings(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_explanation_write_external_storage),
                shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so it must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.intent.getData());

        shadowOf(app).grantPermissions(WRITE);
        // receiveResult matches the earlier intent to request 11. Because the permission is now
        // granted, loading resumes, so the spinner shows again and the activity is not finishing.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.spinProgressBar.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelFinishesAndTheRequestFinishesWhenDeniedAndGoesOnWhenGranted() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        splash cancelled = loadedSplash();
        backFromSettings(cancelled);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());

        // Without a rationale, the splash requests the permission at once with request code 1,
        // which the next lines check.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        splash denied = loadedSplash();
        backFromSettings(denied);
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(WRITE, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself, so the test delivers the
        // denial directly.
        denied.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        // The rationale flag is still false from above, so this splash also requests the
        // permission. The test answers that request directly without reading it first.
        splash granted = loadedSplash();
        backFromSettings(granted);
        granted.onRequestPermissionsResult(1, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, granted.spinProgressBar.getVisibility());
        assertFalse(granted.isFinishing());
    }
}
