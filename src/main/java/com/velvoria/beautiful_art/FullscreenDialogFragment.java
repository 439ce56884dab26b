/*
 * Shows a view set by the caller as a dialog with no title that fills the window on a transparent
 * background. It goes full screen when the stored mainFullscreen preference is true or absent.
 * setDialogView must be called before the framework creates the dialog, because onCreateDialog
 * uses dialogView as its content.
 */
package com.velvoria.beautiful_art;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class FullscreenDialogFragment extends DialogFragment
{
	public View dialogView = null;
	public boolean fullscreen = true;
	public boolean dismissOnTouch = true;

	public FullscreenDialogFragment()
	{
		// Read at construction, so a preference change reaches only fragments built afterwards.
		fullscreen = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("mainFullscreen", true);
	}

	public void setDialogView(View view)
	{
		dialogView = view;
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		Dialog dialog = new Dialog(requireActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		// dismissOnTouch is read only here, so changing it after the dialog exists does not change
		// that dialog.
		dialog.setCanceledOnTouchOutside(dismissOnTouch);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (fullscreen)
		{
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		return dialog;
	}
}
