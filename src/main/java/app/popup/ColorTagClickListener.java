/*
 * Click handler for a palette color tag: it opens the gallery filtered by that color and logs a
 * palette event.
 */
package app.popup;

import android.view.View;

import com.velvoria.beautiful_art.main_overview;

public class ColorTagClickListener implements View.OnClickListener {
    public final main_overview activity;
    public final int color;
    
    public ColorTagClickListener(main_overview activity, int color) {
        this.activity = activity;
        this.color = color;
    }
  
    public void onClick(View view) {
    	// Masking drops alpha, so 0xFF3366CC becomes "#3366CC".
    	String szColor = String.format("#%06X", new Object[] { Integer.valueOf(0xFFFFFF & this.color) });
    	main_overview.showArtworksFor(activity, szColor);
    	activity.logEvent("palette", "palette_gallery", szColor, 1L);
    }
}
