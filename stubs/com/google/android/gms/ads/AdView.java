// Stand-in for the banner ad view: a plain box with the word "ad"; loading a request fetches
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setText("ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * This is empty here, while the real AdView starts loading an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
