package com.yodo1.mas.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yodo1 MAS interstitial: always loaded; showing one reports opened, then
 * closed, on the main looper. No ad service is reached.
 */
public class Yodo1MasInterstitialAd {
    private static final Yodo1MasInterstitialAd instance = new Yodo1MasInterstitialAd();
    private Yodo1MasInterstitialAdListener listener;

    public static Yodo1MasInterstitialAd getInstance() {
        return instance;
    }

    public void setAdListener(Yodo1MasInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdLoaded(this));
    }

    public boolean isLoaded() {
        return true;
    }

    public void showAd(Activity activity) {
        Yodo1MasInterstitialAdListener target = listener;
        if (target == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> target.onInterstitialAdOpened(this));
        handler.post(() -> target.onInterstitialAdClosed(this));
    }
}
