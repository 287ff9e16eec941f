/*
 * Tests the shop tab against the billing stub, which takes its prices from a fixed catalogue and
 * grants only purchases set with setTestPurchase. shop() opens the tab for a new guest, and buy()
 * clicks a product's row. The @After hook clears the stub's purchases, which are held in a static
 * map and would otherwise carry over into the next test.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.activities.HWMLoginActivity;
import com.torbenor.petitbac.adapters.HWMShopAdapter;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.views.home.home.HWMHomeTabbar;
import com.torbenor.petitbac.views.home.shop.HWMShopView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The stub prices a product by the part after the last dot, so this id costs $0.99.
     */
    private static final String FC100 = "fr.torbenor.petitbac.fc100";
    private static final String PREMIUM = "fr.torbenor.petitbac.flpremium";

    @After
    public void noPurchase() {
        BillingClient.setTestPurchase(null);
    }

    static HWMHomeActivity shop() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        home.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
        Flow.idle();
        return home;
    }

    /** Taps the shop row of the product. */
    static void buy(HWMHomeActivity home, String sku) {
        ListView list = (ListView) Flow.all(Flow.all(Flow.root(home), HWMShopView.class).get(0), ListView.class).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows that are not product cells are skipped, and the loop does not stop at the first
            // match, so every row with the id is clicked.
            Object item = list.getItemAtPosition(i);
            if (item instanceof HWMShopAdapter.HWMShopCellAdapterItem && sku.equals(((HWMShopAdapter.HWMShopCellAdapterItem) item).productIdentifier)) {
                list.performItemClick(null, i, i);
            }
        }
        Flow.idle();
    }

    @Test
    public void theShopListsTheStorePricesAndKeepsThem() {
        HWMHomeActivity home = shop();
        // Only one catalogue product costs $0.99, so exactly one row shows that price.
        assertEquals(1, Flow.withText(Flow.root(home), "$0.99").size());
        // The prices are also kept in preferences; "$99.99" is the highest-priced coin pack.
        assertTrue(HWMUserPreferences.getInstance().getString("IN_APP_PURCHASE_MEMORY").contains("$99.99"));
    }

    @Test
    public void aPurchaseGrantsCoinsOnlyWhenPaid() {
        HWMHomeActivity home = shop();
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        buy(home, FC100);
        // With no test purchase the flow is cancelled and the coins stay the same.
        assertEquals(coins, HWMUserManager.getInstance().getCurrentUserFightCoins());

        BillingClient.setTestPurchase(FC100);
        buy(home, FC100);
        assertEquals(coins + 100, HWMUserManager.getInstance().getCurrentUserFightCoins());
        buy(home, FC100);
        // The first paid flow consumes the purchase and removes it from the stub, so buying again
        // is cancelled and adds nothing.
        assertEquals(coins + 100, HWMUserManager.getInstance().getCurrentUserFightCoins());
    }

    @Test
    public void restoringFindsNothingUnlessPremiumIsOwned() {
        HWMHomeActivity home = shop();
        home.restorePurchases();
        Flow.idle();
        // With nothing owned, restoring shows the no-purchase dialog and the user stays
        // non-premium.
        assertEquals(home.getString(R.string.kNoPurchaseFound), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(HWMUserManager.getInstance().isPremium());

        BillingClient.setTestPurchase(PREMIUM);
        home.restorePurchases();
        Flow.idle();
        assertTrue(HWMUserManager.getInstance().isPremium());
        // A restored premium purchase also makes the home screen start the login screen.
        Flow.next(home, HWMLoginActivity.class);
    }
}
