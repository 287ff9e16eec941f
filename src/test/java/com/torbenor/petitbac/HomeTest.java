/*
 * Checks that a new guest lands on the home page and that each tab of the home tab bar shows its
 * own page and hides the other four. Tabs are clicked from last to first, so the home tab is
 * clicked last and each click starts from another page.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.views.home.home.HWMHomeTabbar;
import com.torbenor.petitbac.views.home.home.HWMHomeView;
import com.torbenor.petitbac.views.home.ranking.HWMRankingView;
import com.torbenor.petitbac.views.home.settings.HWMSettingsView;
import com.torbenor.petitbac.views.home.shop.HWMShopView;
import com.torbenor.petitbac.views.home.stats.HWMStatsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void guestLandsOnHomeAndEachTabShowsItsPage() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        View root = Flow.root(home);
        assertTrue(Flow.all(root, HWMHomeView.class).get(0).isShown());

        HWMHomeTabbar tabbar = (HWMHomeTabbar) Flow.all(root, HWMHomeTabbar.class).get(0);
        // The order must match the tab bar's children: child i opens pages[i].
        Class<?>[] pages = {HWMHomeView.class, HWMStatsView.class, HWMRankingView.class, HWMShopView.class, HWMSettingsView.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            ((android.view.ViewGroup) tabbar).getChildAt(i).performClick();
            Flow.idle();
            for (Class<?> page : pages) {
                // The page's simple name is the failure message, naming the page that was wrongly
                // shown or hidden.
                assertEquals(page.getSimpleName(), page == pages[i], Flow.all(root, page).get(0).isShown());
            }
        }
    }
}
