/*
 * Dialog listener that restarts at the splash screen: it starts the splash activity and finishes
 * the current one, whichever button was clicked.
 */
package app.popup;

import android.content.DialogInterface;
import android.content.Intent;

import com.velvoria.beautiful_art.main_overview;
import com.velvoria.beautiful_art.splash;

public class RestartAppListener implements DialogInterface.OnClickListener {
	public final main_overview activity;

	public RestartAppListener(main_overview activity) {
	    this.activity = activity;
	}
	  
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(this.activity, splash.class);
	    this.activity.startActivity(intent);
	    this.activity.finish();
	}
}
