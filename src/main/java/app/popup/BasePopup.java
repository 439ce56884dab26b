/*
 * Base for popups: it owns the PopupWindow and looks up the WindowManager for subclasses such as
 * ActionPopup. A touch interceptor dismisses the window on an outside touch and consumes that
 * event; other touches return false and go through normal dispatch.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    public PopupWindow popupWindow;
    public WindowManager windowManager;
    public View contentView;
    public Drawable background = null;

    public BasePopup(Context context) {
        this.popupWindow = new PopupWindow(context);

        // Dismiss the popup when touched outside of it
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
			    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			      popupWindow.dismiss();
			      return true;
			    }
			    return false;
			  }
        });
        this.windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
    }
}
