/*
 * Builds the in-game shop screen and runs its Play Billing purchases for coin packs, a premium
 * unlock and three tiered special offers. The constructor creates the top bar and product list,
 * then opens the billing connection. The list is drawn first from cached or fallback prices and
 * redrawn once the store query returns local prices, which also fills the SKU details map that
 * buying depends on. Tapping an item starts the billing flow. Completed purchases come back
 * through onPurchasesUpdated or verifyPendingPurchases, are consumed in verifyPayment, and then
 * credited to the user in updateAppAfterBoughtJoker, which may restart the app through the home
 * delegate.
 */
package com.torbenor.petitbac.views.home.shop;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gameanalytics.sdk.GameAnalytics;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMShopAdapter;
import com.torbenor.petitbac.enums.HWMJokerType;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIDone;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view registers itself as the billing client's purchase listener, so every purchase result
 * from launchBillingFlow comes back to onPurchasesUpdated.
 */
public class HWMShopView extends LinearLayout implements PurchasesUpdatedListener {

    /**
     * Created in InitListView, which runs before billing starts, so the billing callbacks that
     * call setupListViewDatas always find a non-null adapter.
     */
    private HWMShopAdapter shopAdapter;
    private ListView listView;

    /**
     * Holds the SKU strings sent to the store query. It is filled once in initInAppBilling.
     */
    private ArrayList productIdentifiersList = new ArrayList<String>();
    private BillingClient billingClient;
    /**
     * Maps a SKU to the details returned by the store query. buyJoker can only start a purchase
     * for SKUs that are in this map.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    private Activity parentActivity;
    private HWMIHome iHome;

    private static final String FL_SPECIAL_OFFER_SKU  = "fr.torbenor.petitbac.flspecialoffer";
    private static final String FL_SPECIAL_OFFER2_SKU = "fr.torbenor.petitbac.flspecialoffer2";
    private static final String FL_SPECIAL_OFFER3_SKU = "fr.torbenor.petitbac.flspecialoffer3";
    private static final String FL_PREMIUM_SKU = "fr.torbenor.petitbac.flpremium";
    private static final String FC100_SKU = "fr.torbenor.petitbac.fc100";
    private static final String FC550_SKU = "fr.torbenor.petitbac.fc550";
    private static final String FC1200_SKU = "fr.torbenor.petitbac.fc1200";
    private static final String FC3200_SKU = "fr.torbenor.petitbac.fc3200";
    private static final String FC13000_SKU = "fr.torbenor.petitbac.fc13000";


    /*
     * ---------------------------------------------------------------------------- LIFECYCLE ----------------------------------------------------------------------------
     */
    public HWMShopView(Context context, Activity activity, HWMIHome delegate) {
        super(context);

        this.parentActivity = activity;
        this.iHome = delegate;

        // The view must be built before initInAppBilling, because the connection callbacks fill
        // the adapter created here.
        InitView();

        initInAppBilling();
    }


    /*
     * ---------------------------------------------------------------------------- INIT VIEW ----------------------------------------------------------------------------
     */
    private void InitView() {

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        InitTopBar();
        InitListView();
    }


    private void InitTopBar() {

        HWMBasicTopBar topBar = new HWMBasicTopBar(getContext(), null, R.string.kShopTitle, false);
        addView(topBar);
    }


    private void InitListView() {

        shopAdapter = new HWMShopAdapter(getContext());

        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        // A height of 0 with weight 1 makes the list fill the vertical space left below the top
        // bar.
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        listView.setAdapter(shopAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);
        // Taps are accepted only on purchasable cells, meaning regular shop cells and
        // special-offer cells. Other adapter items fall through and do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HWMShopAdapter.HWMShopAdapterItem item = (HWMShopAdapter.HWMShopAdapterItem) listView.getItemAtPosition(position);

                if ((item instanceof HWMShopAdapter.HWMShopCellAdapterItem) || (item instanceof HWMShopAdapter.HWMSpecialOfferCell)) {

                    HWMShopAdapter.HWMShopCellAdapterItem cell = (HWMShopAdapter.HWMShopCellAdapterItem) item;
                    if (cell != null) {

                        HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);
                        HWMJokerType jokerType = cell.jokerType;
                        String idJoker = cell.productIdentifier;
                        String price = cell.itemPrice;
                        double priceDouble = cell.itemNetPrice;
                        // A cell without a type, SKU, display price or positive net price is
                        // treated as not buyable, and the tap is ignored after the selection
                        // sound.
                        if ((jokerType == null) || (idJoker == null) || (price == null) || (priceDouble <= 0.0)) {
                            return;
                        }

                        // Only the SKU is passed on. The price shown in the cell plays no part in
                        // the purchase, because the store details for that SKU set the real price.
                        buyJoker(idJoker);
                    }
                }
            }
        });

        addView(listView);
    }


    /*
     * ---------------------------------------------------------------------------- IN APP PURCHASING ----------------------------------------------------------------------------
     */
    private void initInAppBilling() {

        // Ajout des clefs, à modifier lorsqu'un achat est ajouté/enlevé
        this.productIdentifiersList.addAll(Arrays.asList(new String[] { FL_SPECIAL_OFFER_SKU, FL_SPECIAL_OFFER2_SKU, FL_SPECIAL_OFFER3_SKU,FL_PREMIUM_SKU,
                FC100_SKU, FC550_SKU, FC1200_SKU, FC3200_SKU, FC13000_SKU }));

        // enablePendingPurchases lets the client report purchases that have not yet completed.
        // verifyPayment later filters these out by checking for the PURCHASED state.
        this.billingClient = BillingClient.newBuilder(getContext().getApplicationContext()).setListener(this).enablePendingPurchases().build();

        this.billingClient.startConnection(new BillingClientStateListener() {

            // When the service disconnects, the list is rebuilt with null price data, so each row
            // shows the hard-coded fallback price strings from setupListViewDatas.
            @Override
            public void onBillingServiceDisconnected() {
                // Show the list with the default prices
                try {
                    setupListViewDatas(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup triggers the store query. Any other setup result leaves
                // the list empty, because InitListView added no rows.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getInAppPurchaseProducts(true);
                }
            }
        });
    }


    /**
     * Draws the list in two passes. First it uses the price map cached under
     * IN_APP_PURCHASE_MEMORY, so the shop can appear before the store replies. Then, if
     * refreshFromStore is true, it asks the store for current prices and redraws with them.
     * Passing false only rebuilds the rows from the cache, for example after a special offer is
     * bought so the next tier appears.
     */
    public void getInAppPurchaseProducts(Boolean refreshFromStore) {

        // If the cached object lacks any SKU that setupListViewDatas reads, JSONObject.get throws.
        // The exception is caught below and the adapter keeps its previous rows.
        JSONObject inAPPJson = HWMUtility.getJsonObject("IN_APP_PURCHASE_MEMORY");
        try {
            setupListViewDatas(inAPPJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (refreshFromStore) {

            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();

            skuDetailsParamsBuilder.setSkusList(this.productIdentifiersList).setType(BillingClient.SkuType.INAPP);
            this.billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {

                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A failed query or a null list leaves the cached prices on screen, and
                    // skuDetailsMap stays as it was.
                    if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null)) {
                        JSONObject priceJson = new JSONObject();
                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            addValueInJson(priceJson, skuDetails.getSku(), skuDetails.getPrice());
                        }
                        // The cache stores one localized price string per returned SKU, for
                        // example the key for the 550-coin SKU mapped to the store's formatted
                        // price. The next call with refreshFromStore false reads this map back.
                        HWMUserPreferences.getInstance().saveString("IN_APP_PURCHASE_MEMORY", priceJson.toString());

                        try {
                            setupListViewDatas(priceJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * Builds every row as a JSONObject and hands the groups to the adapter in the order special
     * offers, premium, coins, gems. When priceDatas is null, each row falls back to a hard-coded
     * euro price. Otherwise it takes that SKU's string from priceDatas, which must contain a key
     * for every SKU used here.
     */
    private void setupListViewDatas(JSONObject priceDatas) throws JSONException {

        // Special offers
        JSONObject specialOfferJson = null;
        // The special-offer block runs only while at least one of the three offers is still
        // unbought. Even then, the offer appears only on weekends or during a user's first two
        // days.
        if (!HWMUserManager.getInstance().hasBoughtSpecialOffer(1) || !HWMUserManager.getInstance().hasBoughtSpecialOffer(2) || !HWMUserManager.getInstance().hasBoughtSpecialOffer(3)) {
            boolean shouldShowSpecialOffer = false;
            if (HWMUtility.isTheWeekend() || HWMUtility.userSubscribedLessThan2DaysAgo()) {
                shouldShowSpecialOffer = true;
            }

            if (shouldShowSpecialOffer) {
                // Picks the next tier in order. If offers 1 and 2 are both bought, it shows offer
                // 3 at a 9.99 fallback. If only offer 1 is bought, it shows offer 2. In every
                // other case, including when only offer 2 or 3 is bought, it shows offer 1.
                if (HWMUserManager.getInstance().hasBoughtSpecialOffer(1) && HWMUserManager.getInstance().hasBoughtSpecialOffer(2)) {
                    specialOfferJson = createJsonObject(getContext().getString(R.string.kShopHeaderSpecialOffers), HWMJokerType.kTypeSpecialOffer, 0, priceDatas != null ? (String) priceDatas.get(FL_SPECIAL_OFFER3_SKU) : "9.99€", "$9.99", 7, R.drawable.hwmpremium, FL_SPECIAL_OFFER3_SKU, false, false, false);
                }
                else if (HWMUserManager.getInstance().hasBoughtSpecialOffer(1)) {
                    specialOfferJson = createJsonObject(getContext().getString(R.string.kShopHeaderSpecialOffers), HWMJokerType.kTypeSpecialOffer, 0, priceDatas != null ? (String) priceDatas.get(FL_SPECIAL_OFFER2_SKU) : "4.99€", "$4.99", 3.5, R.drawable.hwmpremium, FL_SPECIAL_OFFER2_SKU, false, false, false);
                }
                else {
                    specialOfferJson = createJsonObject(getContext().getString(R.string.kShopHeaderSpecialOffers), HWMJokerType.kTypeSpecialOffer, 0, priceDatas != null ? (String) priceDatas.get(FL_SPECIAL_OFFER_SKU) : "0.99€", "$0.99", 0.7, R.drawable.hwmpremium, FL_SPECIAL_OFFER_SKU, false, false, false);
                }
            }
        }


        // Premium
        JSONObject premiumJson = null;
        // The premium row, which removes ads, is hidden once the user is premium.
        if (HWMUserManager.getInstance().isPremium() == false) {
            premiumJson = createJsonObject(getContext().getString(R.string.kShopRemoveAds), HWMJokerType.kTypePremium, 0, priceDatas != null ? (String) priceDatas.get(FL_PREMIUM_SKU) : "2.99€", "$2.99", 2.1, R.drawable.hwmpremium, FL_PREMIUM_SKU, false, false, false);
        }


        // Coins
        JSONObject coins100Json = createJsonObject(getContext().getString(R.string.kShopHeaderCoins), HWMJokerType.kTypeCoins, 100, priceDatas != null ? (String) priceDatas.get(FC100_SKU) : "0,99€", "$0.99", 0.7, R.drawable.hwmcoins1, FC100_SKU, false, false, false);
        // The third and fourth booleans fill isAdsFree and isMostPop, so every pack from 550 coins
        // up is marked ad-free and the 550 pack is marked most popular. The net price in the
        // seventh argument is in US dollars, for example 3.5.
        JSONObject coins550Json = createJsonObject(getContext().getString(R.string.kShopHeaderCoins), HWMJokerType.kTypeCoins, 550, priceDatas != null ? (String) priceDatas.get(FC550_SKU) : "4,99€", "$4.99", 3.5, R.drawable.hwmcoins2, FC550_SKU, true, true, false);
        JSONObject coins1200Json = createJsonObject(getContext().getString(R.string.kShopHeaderCoins), HWMJokerType.kTypeCoins, 1200, priceDatas != null ? (String) priceDatas.get(FC1200_SKU) : "9,99€", "$9.99", 7, R.drawable.hwmcoins3, FC1200_SKU, true, false, false);
        JSONObject coins3200Json = createJsonObject(getContext().getString(R.string.kShopHeaderCoins), HWMJokerType.kTypeCoins, 3200, priceDatas != null ? (String) priceDatas.get(FC3200_SKU) : "24.99€", "$24.99", 17.5, R.drawable.hwmcoins4, FC3200_SKU, true, false, false);
        // Only the 13000-coin pack sets isBestDeal.
        JSONObject coins13000Json = createJsonObject(getContext().getString(R.string.kShopHeaderCoins), HWMJokerType.kTypeCoins, 13000, priceDatas != null ? (String) priceDatas.get(FC13000_SKU) : "99.99€", "$99.99", 70, R.drawable.hwmcoins5, FC13000_SKU, true, false, true);


        // Populate and and datas
        List<JSONObject> specialOffersList = new ArrayList<JSONObject>();
        List<JSONObject> premiumList = new ArrayList<JSONObject>();
        List<JSONObject> coinsList = new ArrayList<JSONObject>();
        List<JSONObject> gemsList = new ArrayList<JSONObject>();

        if (specialOfferJson != null) {
            specialOffersList.add(specialOfferJson);
        }

        if (premiumJson != null) {
            premiumList.add(premiumJson);
        }

        // The five coin rows are always listed. The gems group is always passed empty.
        coinsList.addAll(Arrays.asList(new JSONObject[] { coins100Json, coins550Json, coins1200Json, coins3200Json, coins13000Json }));

        // The adapter gets whole new lists on each call, so repeated calls, such as cache then
        // store, replace the rows rather than adding to them.
        shopAdapter.populateList(specialOffersList, premiumList, coinsList, gemsList);
        shopAdapter.notifyDataSetChanged();
    }


    /**
     * Packs one shop row into the keys the adapter reads. isGreen is stored as isAdsFree and isPod
     * as isMostPop. If a put fails, the error is printed and the partly filled object is still
     * returned.
     */
    private JSONObject createJsonObject(String header, HWMJokerType type, int count, String jokerPrice, String itemPrice, double doublePrice, int image, String idJoker, boolean isGreen, boolean isPod,
                                        boolean isBestDeal) {

        JSONObject jsonItem = new JSONObject();
        try {
            jsonItem.put("jokerTitle", header);
            jsonItem.put("jokerType", type);
            jsonItem.put("numberOfItems", count);
            jsonItem.put("jokerPrice", jokerPrice);
            jsonItem.put("itemPrice", itemPrice);
            jsonItem.put("itemNetPrice", doublePrice);
            jsonItem.put("imageId", image);
            jsonItem.put("productIdentifier", idJoker);
            jsonItem.put("isAdsFree", isGreen);
            jsonItem.put("isMostPop", isPod);
            jsonItem.put("isBestDeal", isBestDeal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonItem;
    }


    /**
     * Writes one SKU-to-price entry. A failure is printed and the entry is skipped, so the saved
     * cache can lack that SKU.
     */
    private void addValueInJson(JSONObject json, String productId, String price) {

        try {
            json.put(productId, price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the store purchase screen for one SKU. If the store query has not yet filled
     * skuDetailsMap for that SKU, nothing happens and no message is shown. The result arrives
     * later in onPurchasesUpdated, not here.
     */
    private void buyJoker(String idJoker) {

        try {
            SkuDetails skuDetails = this.skuDetailsMap.get(idJoker);
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                this.billingClient.launchBillingFlow(this.parentActivity, flowParams);
            }
        } catch (Exception e) {
            // Any exception while building or launching the flow is reported with a localized
            // alert on the parent activity.
            HWMUtility.showAlert(this.parentActivity, "Echec de paiment", "Une erreur est survenue lors de l'achat des fightcoins. Veuillez réessayer ultérieurement.");
        }
    }


    /**
     * Credits one purchase. Purchases that are not in the PURCHASED state, such as pending ones,
     * are skipped and left for a later verifyPendingPurchases call. Each credited purchase,
     * premium included, is consumed first, so the user is rewarded only after the store confirms
     * consumption.
     */
    private void verifyPayment(final Purchase purchase) {

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        final HWMLoader loader = new HWMLoader(getContext());
        // The loader stays up until the consume callback arrives, and it is dismissed whether
        // consumption succeeded or failed.
        loader.show(R.string.kLoaderBuyingTitle);

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        this.billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {

            loader.dismiss();

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // Only the first SKU of the purchase is used to pick the reward.
                String idJoker = purchase.getSkus().get(0);

                if (idJoker == null) {
                    return;
                }

                if (idJoker.equals(FC100_SKU)) {
                    // For coin packs, the last argument says whether the purchase also grants
                    // premium. The 100-coin pack does not, and all larger packs do.
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeCoins, idJoker, 100, "$0.99", 0.7, false);
                }
                else if (idJoker.equals(FC550_SKU)) {
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeCoins, idJoker, 550, "$4.99", 3.5, true);
                }
                else if (idJoker.equals(FC1200_SKU)) {
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeCoins, idJoker, 1200, "$9.99", 7, true);
                }
                else if (idJoker.equals(FC3200_SKU)) {
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeCoins, idJoker, 3200, "$24.99", 17.5, true);
                }
                else if (idJoker.equals(FC13000_SKU)) {
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeCoins, idJoker, 13000, "$99.99", 70, true);
                }
                else if (idJoker.equals(FL_SPECIAL_OFFER_SKU)) {
                    // For special offers, the coin count passed here is replaced in
                    // updateAppAfterBoughtJoker by a count based on the tier.
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeSpecialOffer, idJoker, 100, "$24.99", 17.5, true);
                }
                else if (idJoker.equals(FL_SPECIAL_OFFER2_SKU)) {
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeSpecialOffer, idJoker, 100, "$24.99", 17.5, true);
                }
                else if (idJoker.equals(FL_SPECIAL_OFFER3_SKU)) {
                    updateAppAfterBoughtJoker(HWMJokerType.kTypeSpecialOffer, idJoker, 100, "$24.99", 17.5, true);
                }
                else if (idJoker.equals(FL_PREMIUM_SKU)) {
                    updateAppAfterBoughtJoker(HWMJokerType.kTypePremium, idJoker, 100, "$24.99", 17.5, true);
                }
            }
            else {
                HWMUtility.showAlert(this.parentActivity, "Echec de paiment", "Une erreur est survenue lors de l'achat des fightcoins. Veuillez réessayer ultérieurement.");
            }
        });
    }


    /**
     * Reports whether the account owns the premium SKU. It calls onDone(true) for each owned
     * purchase whose first SKU is premium. It calls onDone(false) once when none matches or the
     * query fails. Nothing is consumed here.
     */
    public void restorePurchase(final HWMIDone callback) {
        this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    boolean foundPremium = false;
                    for (Purchase purchase : list) {
                        String idPurchased = purchase.getSkus().get(0);
                        if (idPurchased.equals(FL_PREMIUM_SKU)) {
                            if (callback != null) {
                                callback.onDone(true);
                            }
                            foundPremium = true;
                        }
                    }

                    if (foundPremium == false) {
                        if (callback != null) {
                            callback.onDone(false);
                        }
                    }
                }
                else {
                    if (callback != null) {
                        callback.onDone(false);
                    }
                }
            }
        });

    }


    /**
     * Sends every owned in-app purchase returned by the store through verifyPayment. Any purchase
     * still unconsumed is therefore credited and consumed, while pending ones stay skipped until
     * they complete.
     */
    public void verifyPendingPurchases() {
        if (this.billingClient != null) {
            this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list) {
                            verifyPayment(purchase);
                        }
                    }
                }
            });
        }
    }


    /**
     * Handles the results of launchBillingFlow. Response codes other than OK and
     * ITEM_ALREADY_OWNED, such as a user cancel, credit nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        int responseCode = billingResult.getResponseCode();

        // A null list with any response code means there is nothing to credit.
        if (list == null) {
            return;
        }

        for (Purchase purchase : list) {
            if ((responseCode == BillingClient.BillingResponseCode.OK) || (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {

                // For an already-owned item, every SKU except premium goes through verifyPayment,
                // which credits it and consumes it so it can be bought again.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // An already owned premium purchase is not consumed again
                    String idPurchased = purchase.getSkus().get(0);
                    if (!idPurchased.equals(FL_PREMIUM_SKU)) {
                        verifyPayment(purchase);
                    }
                }
                else {
                    verifyPayment(purchase);
                }
            }
        }
    }


    /**
     * Applies a consumed purchase to the user's data, records the sale with GameAnalytics in US
     * cents, and refreshes the home top bar. For example, a 550-coin purchase with net price 3.5
     * adds 550 coins and logs 350 cents. If the user is not yet premium, it also makes them
     * premium and restarts the app.
     */
    private void updateAppAfterBoughtJoker(HWMJokerType jokerType, String idJoker, int numberOfFC, String displayedPrice, double netPriceDouble, boolean shouldReloadAppIfPremiumBought) {

        HWMUserManager userManager = HWMUserManager.getInstance();

        switch (jokerType) {

            case kTypeSpecialOffer: {

                // Any special-offer SKU that is not offer 2 or 3 counts as offer 1.
                int offer = 1;

                if (idJoker.equals(FL_SPECIAL_OFFER3_SKU)) {
                    offer = 3;
                }
                else if (idJoker.equals(FL_SPECIAL_OFFER2_SKU)) {
                    offer = 2;
                }

                userManager.setHasBoughtSpecialOffer(offer);
                // The reward depends on the tier. Offer 1 gives 550 coins, offer 2 gives 1200 and
                // offer 3 gives 3200, each with 18 gems.
                numberOfFC = offer == 3 ? 3200 : offer == 2 ? 1200 : 550;
                userManager.addCurrentUserFightCoins(numberOfFC, false, false);
                userManager.addCurrentUserFightGems(18, true, true);
                // The analytics amount comes from the hard-coded netPriceDouble passed by
                // verifyPayment, which is 17.5, so 1750 cents, for every special offer.
                GameAnalytics.addBusinessEvent("USD", Double.valueOf(netPriceDouble * 100).intValue(), "Special offer", "", "", null, "google_play", null);
                // This rebuilds the list from the cache without a store query, so the next
                // special-offer tier, or none, replaces the one just bought.
                getInAppPurchaseProducts(false);
            }
            break;

            case kTypePremium: {
                GameAnalytics.addBusinessEvent("USD", Double.valueOf(netPriceDouble * 100).intValue(), "Premium", "", "", null, "google_play", null);
                userManager.setIsPremium(true);
                // The premium purchase always restarts the app, unlike the coin and gem branches,
                // which restart only when the user was not yet premium.
                reloadAppFromStart();
            }
            break;

            case kTypeCoins: {

                userManager.addCurrentUserFightCoins(numberOfFC, true, true);
                GameAnalytics.addBusinessEvent("USD", Double.valueOf(netPriceDouble * 100).intValue(), String.valueOf(numberOfFC) + " Coins", "", "", null, "google_play", null);

                // A coin purchase that carries the premium flag also grants premium and restarts
                // the app, but only the first time. Users who are already premium just receive the
                // coins.
                if (shouldReloadAppIfPremiumBought && (userManager.isPremium() == false)) {
                    userManager.setIsPremium(true);
                    reloadAppFromStart();
                }
            }
            break;

            case kTypeGems: {

                userManager.addCurrentUserFightGems(numberOfFC, true, true);
                GameAnalytics.addBusinessEvent("USD", Double.valueOf(netPriceDouble * 100).intValue(), String.valueOf(numberOfFC) + " Gems", "", "", null, "google_play", null);

                if (shouldReloadAppIfPremiumBought && (userManager.isPremium() == false)) {
                    userManager.setIsPremium(true);
                    reloadAppFromStart();
                }
            }
            break;

            default:
                break;
        }

        // The top bar refresh runs after every branch, including the ones that have just asked the
        // delegate to restart the app.
        if (this.iHome != null) {
            this.iHome.updateTopBarTextViews();
        }
    }


    /**
     * Without a home delegate, the restart request is dropped.
     */
    private void reloadAppFromStart() {
        if (this.iHome != null) {
            this.iHome.restartAppFromStart();
        }
    }
}
