// Stand-in for the ad service's banner view: it fetches and shows no ad; the layout gives its place
// a plain background.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This does nothing in this stub, unlike the SDK's AdView, which requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
