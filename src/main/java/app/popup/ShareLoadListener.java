/*
 * Image-load callbacks for sharing an artwork: a loaded bitmap is stored in MediaStore and sent
 * with the share text through a chooser. Every path that cannot do so falls back to
 * main_overview.shareArtwork with the same mode and text. Each callback first clears the
 * activity's loading state.
 */
package app.popup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velvoria.beautiful_art.R;
import com.velvoria.beautiful_art.main_overview;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShareLoadListener implements ImageLoadingListener {
	public final main_overview activity;
	public final int shareMode;
	public final String shareText;
	public final String shareTitle;

	public ShareLoadListener(main_overview activity, int mode, String text, String title) {
		this.activity = activity;
		shareMode = mode;
		shareText = text;
		shareTitle = title;
	}
  
  public void onLoadingStarted(String imageUri, View view) {
		activity.clearLoadingState();
  }
  
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
  {
	activity.clearLoadingState();
	
	// On a failed load the text-only share is still offered before the error toast.
	main_overview.shareArtwork(activity, shareMode, shareText);
	activity.showMessage(activity.getString(R.string.error), Toast.LENGTH_SHORT);
  }
  
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
  {
		activity.clearLoadingState();
		
		final ContentResolver contentResolver = activity.getContentResolver();
		
		// insertImage saves the bitmap to the shared image store under shareTitle with no
		// description and returns the new item's content URI as a string, or null when storing
		// fails.
		final String szUrl = MediaStore.Images.Media.insertImage(contentResolver, loadedImage, shareTitle, null);
		if (szUrl == null) {
			// Without a stored image, sharing falls back to text only.
			main_overview.shareArtwork(activity, shareMode, shareText);
			return;
		}
		final Uri uri = Uri.parse(szUrl);

		Intent intent = new Intent();
		intent.setAction("android.intent.action.SEND");
		intent.setType("image/*");
		intent.putExtra("android.intent.extra.STREAM", uri);
		intent.addCategory("android.intent.category.DEFAULT");

		intent.putExtra("sms_body", shareText);
		intent.putExtra("android.intent.extra.TEXT", shareText);

	    // An empty share text gets a default subject instead; otherwise the text is also copied to
	    // the clipboard and a short notice confirms the copy.
	    if (shareText.equals(""))
			intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.share_painting_subject));
	    else {
	    	ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	    	clipboard.setText(shareText);
			main_overview.showShortMessage(activity, activity.getString(R.string.copied_text));
    	}

	    try {
	    	activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.mail_sharing_title)));
	    } catch (Exception e1) {
	    	Log.i("beart_main", "########### Error - sharing:" + e1.toString());
	    	main_overview.shareArtwork(activity, shareMode, shareText);
	    }
  }
  
  public void onLoadingCancelled(String imageUri, View view) { 
	  activity.clearLoadingState();
  }
}
