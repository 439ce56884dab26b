package com.velvoria.beautiful_art;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OptimizedImageView extends ImageView {
	
	/**
	 * Set to true just before a change whose layout pass should be skipped. The next requestLayout
	 * call clears it whether or not it skipped the pass.
	 */
	public boolean suppressLayout = false;
	
	public OptimizedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void requestLayout() {
		// skip a single layout request while suppressLayout is set, then reset the flag
		if(suppressLayout == false)
			super.requestLayout();
		suppressLayout = false;
	}
	
	@Override
	public void setImageDrawable(Drawable dr) {
		super.setImageDrawable(dr);
	}
	
}
