/*
 * Image-load callbacks for one featured page: each clears the host activity's loading state
 * through the adapter, and a completed load sizes the page's image view and makes it zoomable. A
 * failure only clears the loading state and shows no message.
 */
package app.popup;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvoria.beautiful_art.main_overview;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewLoadListener implements ImageLoadingListener 
{
	public final com.velvoria.beautiful_art.main_overview.FeaturedPagerAdapter adapter;
    public final com.velvoria.beautiful_art.main_overview.FeaturedPageHolder holder;
    
	public ImageViewLoadListener(com.velvoria.beautiful_art.main_overview.FeaturedPagerAdapter featuredPagerAdapter, com.velvoria.beautiful_art.main_overview.FeaturedPageHolder featuredPageHolder) {
		adapter = featuredPagerAdapter;
	    holder = featuredPageHolder;
	}
	  
	public void onLoadingStarted(String imageUri, View view) {
	    adapter.host.clearLoadingState();
    }
  
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    adapter.host.clearLoadingState();
    }
  
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		adapter.host.clearLoadingState();
		
		// The CENTER_HORIZONTAL rule only takes effect if the image view's parent is a
		// RelativeLayout.
		final RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    
	    // The loader's target view is cast to ImageView, so this listener must be used only with
	    // image-view targets.
	    final ImageView imgView = ((ImageView) view);
	    imgView.setLayoutParams(imgParams);
	    // FIT_XY is set first; the attacher then switches the scale type to FIT_CENTER, and
	    // update() refreshes it for the loaded drawable.
	    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	    imgView.setAdjustViewBounds(true);
	    
	    // Created only after the layout params and scale type are set, then kept on
	    // holder.pageAttacher.
	    final PhotoViewAttacher pageAttacher = new PhotoViewAttacher(imgView);
	    pageAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    pageAttacher.update();
	    
	    holder.pageAttacher = pageAttacher;
    }

    public void onLoadingCancelled(String imageUri, View view){
    	adapter.host.clearLoadingState();
    }
}
