/*
 * Builds a popup menu of icon-and-text rows on top of the PopupWindow that BasePopup creates. The
 * constructor inflates the vertical or horizontal root layout through setLayout. Each addAction
 * call inflates one row, wires its click handler and appends it to the tracks container. A click
 * reports the row's position and action id to the optional ActionListener, then dismisses the
 * popup unless that row's ActionItem is sticky.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvoria.beautiful_art.R;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends BasePopup implements PopupWindow.OnDismissListener {
	public final static int VERTICAL = 1;
  	public final static int HORIZONTAL = 0;
    public ViewGroup tracksLayout;
    public ScrollView scroller;
    public ImageView arrowUp, arrowDown;
    public LayoutInflater inflater;
    public List<ActionItem> actions = new ArrayList<ActionItem>();
    public boolean dismissed;
    /**
     * rowIndex counts children added to the tracks container, separators included, while
     * actionIndex counts actions only; for three horizontal actions the rows land at children 0, 2
     * and 4 with separators at 1 and 3.
     */
    public int rowIndex, animStyle, orientation = VERTICAL, 
    	 			actionIndex, rootWidth = 0;
    public ActionListener listener;
    public View rootLayout;

    /**
     * Callback for clicks on action items.
     */
    public interface ActionListener {
    	void onTrackClick(View view, int index, int actionId);
    }
    
	/**
	 * Constructor.
	 */
	public ActionPopup(Context context) {
		super(context);
		// The inflater must be set before setLayout runs, since setLayout inflates with it. Field
		// initializers have already run here, so orientation is VERTICAL and the vertical layout
		// is chosen.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setLayout(orientation == HORIZONTAL ? R.layout.popup_horizontal : R.layout.popup_vertical);
		
		animStyle = 5;
		actionIndex = 0;
	}

	/**
	 * Add action item
	 * 
	 * @param action  {@link ActionItem}
	 */
	public void addAction(ActionItem action) 
	{
		actions.add(action);
		// Captured before actionIndex is incremented, so the click handler sees this row's
		// position in the actions list.
		final int index = actionIndex;
		final int actionId = action.actionId;
		final String szTitle = action.title;
		final Drawable icon = action.icon;

		View listItemView = null;
		if (orientation == HORIZONTAL) {
			listItemView = inflater.inflate(R.layout.action_item_horizontal, null);
		} else {
			listItemView = inflater.inflate(R.layout.action_item_vertical, null);
		}

		ImageView img = (ImageView) listItemView.findViewById(R.id.iv_icon);
		TextView txt = (TextView) listItemView.findViewById(R.id.tv_title);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (szTitle != null) {
			txt.setText(szTitle);
		} else {
			txt.setVisibility(View.GONE);
		}
	
		listItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTrackClick(v, index, actionId);
				}
				
				// Looks the item up by its captured position, so the sticky flag is read at click
				// time rather than when the row was added.
				if (!actions.get(index).sticky) {
					dismissed = true;
					popupWindow.dismiss();
				}
			}
		});
		listItemView.setFocusable(true);
		listItemView.setClickable(true);

		// Horizontal
		if (orientation == HORIZONTAL) {
			if (actionIndex != 0) {
				View separator = inflater.inflate(R.layout.horiz_separator, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				separator.setLayoutParams(params);
				separator.setPadding(5, 0, 5, 0);
				tracksLayout.addView(separator, rowIndex);
				rowIndex++;
			}
		}

		tracksLayout.addView(listItemView, rowIndex);
		actionIndex++;
		rowIndex++;
	}

	public void setLayout(int layoutId) {
		rootLayout = (ViewGroup) inflater.inflate(layoutId, null);
		tracksLayout = ((ViewGroup) this.rootLayout.findViewById(R.id.tracks));
		arrowDown = ((ImageView) this.rootLayout.findViewById(R.id.arrow_down));
		arrowUp = ((ImageView) this.rootLayout.findViewById(R.id.arrow_up));
    
		this.scroller = ((ScrollView) this.rootLayout.findViewById(R.id.scroller));
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView = rootLayout;
		popupWindow.setContentView(rootLayout);
	}

	public void onDismiss() {}
}
