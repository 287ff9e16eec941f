/*
 * Keeps a single MoPub medium-rectangle ad view for the app. The first getInstance(Context) builds
 * it, sets its ad unit id and starts an ad load, and later calls return that view.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;

import com.mopub.mobileads.MoPubView;

public class HWMAdRectManager extends MoPubView {

    private static HWMAdRectManager _instance = null;
    private static final String AD_MRECT_ID = "YOUR_MRECT_AD_UNIT_ID";

    public HWMAdRectManager(Context context) {
        super(context);
    }


    public static HWMAdRectManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new HWMAdRectManager(context);
            _instance.setAdUnitId(AD_MRECT_ID);
            _instance.loadAd();
        }

        return _instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static HWMAdRectManager getInstance() {
        return _instance;
    }

}
