package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: it holds the menu layout beside
 * the activity's content, hidden at first; c() shows or hides the menu and getMenu() returns it. Only the members
 * the app calls; mode, touch mode, shadow and fade are kept as given and not drawn.
 */
public class SlidingMenu extends LinearLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private int behindWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public SlidingMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
            menu.requestLayout();
        }
    }

    public void setMode(int mode) {}

    public void setTouchModeAbove(int mode) {}

    public void setShadowWidthRes(int resId) {}

    public void setShadowDrawable(int resId) {}

    public void setFadeDegree(float degree) {}

    /** Attaches to the activity: its content moves into this layout, beside the menu. */
    public void a(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = content.getChildAt(0);
        content.removeView(view);
        addView(view, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        menu.setVisibility(GONE);
        addView(menu, 0, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    /** Shows the menu when it is hidden, hides it when it is shown. */
    public void c() {
        menu.setVisibility(menu.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
