/*
 * Measures how long named actions take, keyed by a string id and shared through a lazily created
 * singleton. Call start(id), then end(id), which logs the milliseconds elapsed.
 */
package com.torbenor.petitbac.utility;

import android.util.Log;

import java.util.HashMap;

/**
 * Permet de sauvegarder le temps de traitement d'une action
 */
public class HWMTimeElapsedLogger {

    private static HWMTimeElapsedLogger Instance;
    private HashMap<String, Long> times;

    public static HWMTimeElapsedLogger getInstance() {
        if (Instance == null) {
            Instance = new HWMTimeElapsedLogger();
        }
        return Instance;
    }

    public HWMTimeElapsedLogger() {
        this.times = new HashMap<>();
    }

    public void start(String id) {
        this.times.put(id, System.nanoTime());
    }

    /**
     * If start was never called for this id, nothing is logged.
     */
    public void end(String id) {
        if (this.times.containsKey(id)) {
            long time = this.times.get(id);
            // Nanoseconds divided by 10^6 give milliseconds, truncated by the int cast: 2,500,000
            // ns logs "2 ms". The start time is kept, so repeated end calls all measure from the
            // same start.
            double elapsed = Math.abs(System.nanoTime()-time) / Math.pow(10, 6);
            Log.d("HWMTimeElapsedLogger", id + " : " + String.valueOf((int)elapsed) + " ms");
        }
    }

}
