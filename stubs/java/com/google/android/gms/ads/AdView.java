package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import f.e.b.b.a.c;
import f.e.b.b.a.e_2;

/**
 * Stand-in for AdMob's banner view (an ad service, not rebuilt): a plain view from the layout that
 * answers every request with "no ad".
 */
public class AdView extends View {
    /** AdMob's error code for a request that found no ad. */
    public static final int NO_FILL = 3;

    private c listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request: there is none, so the listener hears the failure. */
    public void a(e_2 request) {
        if (listener != null) {
            listener.b(NO_FILL);
        }
    }
}
