/*
 * Dialog listener that finishes the splash activity whichever button is clicked, closing that
 * screen.
 */
package app.popup;

import android.content.DialogInterface;

import com.velvoria.beautiful_art.splash;

public class SplashFinishListener implements DialogInterface.OnClickListener {
    public final splash activity;
    
    public SplashFinishListener(splash activity) {
        this.activity = activity;
    }
  
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
