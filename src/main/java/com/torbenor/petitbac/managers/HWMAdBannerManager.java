/*
 * Keeps a single MoPub banner view for the app. The first getInstance(Context) builds it, sets its
 * ad unit id and starts loading an ad, and later calls of either getInstance return that same
 * view.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;

import com.mopub.mobileads.MoPubView;

public class HWMAdBannerManager extends MoPubView {

    private static HWMAdBannerManager _instance = null;
    private static final String AD_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";

    public HWMAdBannerManager(Context context) {
        super(context);
    }


    public static HWMAdBannerManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new HWMAdBannerManager(context);
            _instance.setAdUnitId(AD_BANNER_ID);
            _instance.loadAd();
        }

        return _instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static HWMAdBannerManager getInstance() {
        return _instance;
    }

}
