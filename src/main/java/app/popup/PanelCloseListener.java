/*
 * Click handler that dismisses the given full-screen dialog fragment; the activity argument is not
 * stored, and ArtworkLoadListener wires it to the dialog's cancel button.
 */
package app.popup;

import android.view.View;

import com.velvoria.beautiful_art.main_overview;

public class PanelCloseListener implements View.OnClickListener {
    public final com.velvoria.beautiful_art.FullscreenDialogFragment panel;
    
    public PanelCloseListener(main_overview activity, com.velvoria.beautiful_art.FullscreenDialogFragment dialogFragment) {
        this.panel = dialogFragment;
    }
  
    public void onClick(View view) {
    	panel.dismiss();
    }
}
