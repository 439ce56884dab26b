package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for MoPub's banner view (an ad service, not rebuilt): a plain view from the layout that
 * shows no ad.
 */
public class MoPubView extends View {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
