/*
 * Dialog click listener that does nothing; its constructor ignores the activity it is given.
 */
package app.popup;

import android.content.DialogInterface;

import com.velvoria.beautiful_art.main_overview;

public class EmptyDialogListener implements DialogInterface.OnClickListener {
	public EmptyDialogListener(main_overview activity) {  }
    public void onClick(DialogInterface dialog, int which) {}
}
