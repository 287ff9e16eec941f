package com.yodo1.mas.banner;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Yodo1 MAS banner: an empty view, since no ad service is reached. */
public class Yodo1MasBannerAdView extends FrameLayout {

    public Yodo1MasBannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(Yodo1MasBannerAdSize adSize) {

    }

    public void loadAd() {
    }
}
