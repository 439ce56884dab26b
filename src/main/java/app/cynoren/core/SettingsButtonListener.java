/*
 * Answers a dialog button by opening the system details screen of the splash activity's own
 * package, started from that activity for a result.
 */
package app.cynoren.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.velvoria.beautiful_art.splash;

/**
 * Opens the app's own settings screen for result 11, which splash.onActivityResult handles.
 */
public class SettingsButtonListener implements DialogInterface.OnClickListener {
	public final splash activity;

	public SettingsButtonListener(splash activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The package: URI picks which app's details the screen shows.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, 11);
	}
}
