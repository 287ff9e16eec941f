/*
 * Provides one shared Mixpanel-backed analytics service; init reads the Mixpanel API key from
 * string resources and hands it to the inherited initialize, which must run before any tracking
 * call.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.voodoo.io.voodoo.analytics.AnalyticsService;

public class HWMVoodooAnalyticsManager extends AnalyticsService {

    private static HWMVoodooAnalyticsManager _instance = null;

    public static HWMVoodooAnalyticsManager getInstance () {
        if (_instance == null) {
            _instance = new HWMVoodooAnalyticsManager();
        }

        return _instance;
    }

    public void init(Context context) {
        this.initialize(context.getString(R.string.mixpanel_api_key), context);
    }
}
