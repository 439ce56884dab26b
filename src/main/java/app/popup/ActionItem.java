package app.popup;

import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem {
	public String title;
	public Drawable icon;
	/**
	 * -1 marks an item built without an id, for example by the no-argument constructor.
	 */
	public int actionId = -1;
	public boolean sticky;

	/**
	 * Constructor
	 */
	public ActionItem() {
	}

	/**
	 * Constructor
	 */
	public ActionItem(final int actionId, String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
	}
}
