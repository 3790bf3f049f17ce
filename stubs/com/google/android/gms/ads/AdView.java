// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view that layouts can inflate: it takes no room. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored here, unlike the SDK's AdView, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
