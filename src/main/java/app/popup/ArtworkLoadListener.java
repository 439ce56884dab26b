/*
 * Image-load callbacks that, once an artwork bitmap arrives, rebuild the activity's artwork dialog
 * view and show it in a full-screen dialog fragment. Every callback first clears the activity's
 * loading state, and a failure shows a short retry message. On success the activity's dialog,
 * button, image and info-layout fields are reassigned from a fresh inflation. The info panel is
 * then tinted with the bitmap's average color, and the image gets a PhotoViewAttacher before the
 * fragment is shown.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.velvoria.beautiful_art.R;
import com.velvoria.beautiful_art.main_overview;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ArtworkLoadListener implements ImageLoadingListener {
	public final main_overview activity;

	public ArtworkLoadListener(main_overview activity) {
	    this.activity = activity;
	}
    
  public void onLoadingStarted(String imageUri, View view) {
	  activity.clearLoadingState();
  }
  
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	  activity.clearLoadingState();
	  
	  String szMessage = activity.getString(R.string.error_occurred_try_again);
	  main_overview.showShortMessage(activity, szMessage);
  }
  
  public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
	  activity.clearLoadingState();

	  final ViewGroup dialogLayout = (ViewGroup)activity.artworkDialogView;
	  // Empties the previously shown dialog view before the field is pointed at a newly inflated
	  // layout.
	  dialogLayout.removeAllViews();
	  
	  activity.artworkDialogView = activity.getLayoutInflater().inflate(R.layout.layout_image_dialog, null);
	  activity.cancelButton = (Button)activity.artworkDialogView.findViewById(R.id.btnCancel);
	  activity.featuredImageView = (GestureImageView)activity.artworkDialogView.findViewById(R.id.imgFeatured);
	  activity.artworkInfoLayout = (LinearLayout)activity.artworkDialogView.findViewById(R.id.llViewArtwork);
	  
	  activity.featuredImageView.setImageBitmap(bitmap);
	  
	  // scale to a single pixel to get the mean color, then compute its grayscale value
      int meanColor = -1;
      
      if (bitmap != null)
      {
    	  Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
    	  meanColor = scaledBitmap.getPixel(0, 0);
      }
      
      double grayscale = 0.3 * Color.red(meanColor) + 0.59 * Color.green(meanColor) + 0.11 * Color.blue(meanColor);

      int bwPixel;
      // For a mean of (40, 20, 60) the grayscale is 12 + 11.8 + 6.6 = 30.4, truncated to 30, which
      // is not above 100, so the color is brightened to (140, 120, 160).
      if ((int) grayscale > 100)
          bwPixel = 1;
      else
          bwPixel = 0;
      
      // brighten dark backgrounds
      if (bwPixel == 0)
      {
    	  final int nRed = Math.min(255, Color.red(meanColor) + 100);
    	  final int nBlue = Math.min(255, Color.blue(meanColor) + 100);
    	  final int nGreen = Math.min(255, Color.green(meanColor) + 100);
    	  meanColor = Color.rgb(nRed, nGreen, nBlue);
      }
      
      activity.artworkInfoLayout.setBackgroundColor(meanColor);
      
      activity.featuredAttacher = new PhotoViewAttacher(activity.featuredImageView);
      activity.featuredAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
      
      final com.velvoria.beautiful_art.FullscreenDialogFragment fullscreenDialog = new com.velvoria.beautiful_art.FullscreenDialogFragment();
      fullscreenDialog.setDialogView(activity.artworkDialogView);
      fullscreenDialog.setCancelable(true);
      // The cancel button is wired only after the fragment exists, since PanelCloseListener
      // dismisses that fragment.
      activity.cancelButton.setOnClickListener(new PanelCloseListener(activity, fullscreenDialog));
      fullscreenDialog.dismissOnTouch = false;
      fullscreenDialog.show(activity.getSupportFragmentManager(), "BeautifulArt");
  }

  public void onLoadingCancelled(String imageUri, View view) {
		activity.clearLoadingState();
  }
}
