package com.unity3d.services.core.misc;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Unity Ads helper the game uses: runs a Runnable on the main looper. */
public class Utilities {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
