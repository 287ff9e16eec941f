package com.yodo1.mas.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yodo1 MAS rewarded ad: always loaded; showing one reports opened, earned,
 * then closed, on the main looper, so the code's reward paths run. No ad service is reached.
 */
public class Yodo1MasRewardAd {
    private static final Yodo1MasRewardAd instance = new Yodo1MasRewardAd();
    private Yodo1MasRewardAdListener listener;

    public static Yodo1MasRewardAd getInstance() {
        return instance;
    }

    public void setAdListener(Yodo1MasRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onRewardAdLoaded(this));
    }

    public boolean isLoaded() {
        return true;
    }

    public void showAd(Activity activity) {
        Yodo1MasRewardAdListener target = listener;
        if (target == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> target.onRewardAdOpened(this));
        handler.post(() -> target.onRewardAdEarned(this));
        handler.post(() -> target.onRewardAdClosed(this));
    }
}
