/*
 * Image-load callbacks that pass a finished bitmap to the activity's WallpaperTask. Every callback
 * starts by clearing the activity's loading state, so the indicator goes away whatever the
 * outcome.
 */
package app.popup;

import android.graphics.Bitmap;
import android.view.View;

import com.velvoria.beautiful_art.R;
import com.velvoria.beautiful_art.main_overview;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BitmapLoadListener implements ImageLoadingListener {
	public final main_overview activity;
	
	public BitmapLoadListener(main_overview activity) {
		this.activity = activity;
	}

	public void onLoadingStarted(String imageUri, View view) {
    	activity.clearLoadingState();
    }
  
    /**
     * A failed load only reports the generic retry message; nothing is retried here.
     */
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    	activity.clearLoadingState();
	  
    	final String szMessage = activity.getString(R.string.error_occurred_try_again);
    	main_overview.showShortMessage(activity, szMessage);
    }
  
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	activity.clearLoadingState();
    	
    	// activity.new WallpaperTask() below needs the activity instance because WallpaperTask is
    	// an inner class of it, and the bitmap is passed as the task's only parameter.
    	if (loadedImage != null) {
    		// Further processing runs in the activity's WallpaperTask. A null bitmap shows the same
    		// error toast as a failed load.
    		main_overview.executeTask(activity.new WallpaperTask(), new Bitmap[] { loadedImage });
    	} else {
    		final String szMessage = activity.getString(R.string.error_occurred_try_again);
      		main_overview.showShortMessage(activity, szMessage);
    	}
    }

    public void onLoadingCancelled(String imageUri, View view) {
    	activity.clearLoadingState();
    }
}
