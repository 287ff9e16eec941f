/*
 * Provides one shared acquisition-analytics service for the app. init reads the Tenjin API key
 * from the app's string resources and passes it, with the context, to the inherited initialize.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.voodoo.io.voodoo.analytics.AcquisitionAnalyticsService;

public class HWMAcquisitionAnalyticsServiceManager extends AcquisitionAnalyticsService {

    private static HWMAcquisitionAnalyticsServiceManager _instance = null;

    /**
     * Creates the instance on first call and returns that same object afterwards; init must run on
     * it before any tracking call, which otherwise throws.
     */
    public static HWMAcquisitionAnalyticsServiceManager getInstance () {
        if (_instance == null) {
            _instance = new HWMAcquisitionAnalyticsServiceManager();
        }

        return _instance;
    }

    public void init(Context context) {
        this.initialize(context.getString(R.string.tenjin_api_key), context);
    }
}
