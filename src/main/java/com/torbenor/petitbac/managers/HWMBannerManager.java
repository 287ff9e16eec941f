/*
 * Banner ad view kept as one shared instance: the context-taking getInstance creates it once with
 * the standard banner size and starts loading, while the no-argument getInstance returns whatever
 * exists, null before the first creation. SetIsLoaded records readiness, showing the banner when
 * ready and hiding it and reloading when not.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.view.View;

import com.yodo1.mas.banner.Yodo1MasBannerAdSize;
import com.yodo1.mas.banner.Yodo1MasBannerAdView;

public class HWMBannerManager extends Yodo1MasBannerAdView  {

    private boolean isLoaded = false;
    private static HWMBannerManager instance = null;

    public HWMBannerManager(Context context) {
        super(context);
    }

    /**
     * The context is used only on first creation; later calls ignore it.
     */
    public static HWMBannerManager getInstance(Context context) {

        if (instance == null) {
            instance = new HWMBannerManager(context);

            instance.setAdSize(Yodo1MasBannerAdSize.Banner);
            instance.loadAd();
        }

        return instance;
    }

    public static HWMBannerManager getInstance()  {

        return instance;
    }

    public boolean IsLoaded() {
        return isLoaded;
    }

    public void SetIsLoaded(boolean isAdReady) {

        this.isLoaded = isAdReady;
        if (isAdReady) {
            setVisibility(View.VISIBLE);
        } else {
            loadAd();
            setVisibility(View.GONE);
        }
    }
}
