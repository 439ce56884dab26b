/*
 * Dialog listener that requests a database reinitialization and restarts the app at the splash
 * screen.
 */
package app.popup;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvoria.beautiful_art.main_overview;
import com.velvoria.beautiful_art.splash;

import app.cynoren.util.AppUtils;

public class ResetDatabaseListener implements DialogInterface.OnClickListener {
	public final main_overview activity;

	public ResetDatabaseListener(main_overview activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		SharedPreferences.Editor editor = main_overview.preferences.edit();
	    editor.putBoolean("reinit", true);
	    // commit() writes the "reinit" flag synchronously, so it is stored before the splash
	    // activity starts.
	    editor.commit();
	    // Any exception from the existence check or delete is ignored, so the restart still
	    // happens.
	    try {
	    	if (AppUtils.cynorenDatabaseDir.exists())
	    		AppUtils.cynorenDatabaseDir.delete();
	    } catch (Exception e) {
	    }
	    Intent intent = new Intent(activity, splash.class);
	    activity.startActivity(intent);
	    activity.finish();
	}
}
