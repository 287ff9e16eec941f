/*
 * Builds the rows of an Android shop list from four lists of JSON product descriptions, making
 * every row view in code rather than from layout files. populateList flattens those lists into one
 * ordered items list of section headers, product cells and a closing spacer. getView then picks a
 * builder from each item's runtime class; the header and purchase-cell builders reuse a tagged
 * convertView through a view holder, while the others construct a fresh view tree every time. The
 * density field dp is refreshed by getView and read by every builder, so the builders depend on
 * getView having run first. shouldDisplayBigBorder looks at the entry after an item in items to
 * choose a thick or thin bottom separator.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMJokerType;
import com.torbenor.petitbac.managers.HWMFontManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * List adapter whose rows are HWMShopAdapterItem instances; items is the single source for
 * getCount, getItem and getView, and in this class it is only rebuilt by populateList.
 */
public class HWMShopAdapter extends BaseAdapter {

    /**
     * Ordered rows: for each non-empty section a header followed by its cells, then one trailing
     * spacer. The list is replaced wholesale by populateList, and shouldDisplayBigBorder relies on
     * this order to find section ends.
     */
    private List<HWMShopAdapterItem> items = new ArrayList<HWMShopAdapterItem>();
    /**
     * Used to build views, resolve colors and strings, and load typefaces; the inner header item
     * also reads it when resolving its title.
     */
    private Context context = null;
    /**
     * Screen density in pixels per dp, rewritten at the start of each getView. Every size below is
     * multiplied by it; for example, 80 * dp at density 2.0 gives 160 pixels. It is zero until
     * getView first runs.
     */
    private float dp;

    /**
     * Height in dp of the trailing spacer row built by getCellSpaceView.
     */
    private static final float CELL_SPACE_HEIGHT = 40f;
    /**
     * Product identifiers compared with a special-offer cell's productIdentifier to choose its
     * coin icon and coin count. Any other identifier gets the smallest offer's icon and count.
     */
    private static final String FL_SPECIAL_OFFER_SKU = "fr.torbenor.petitbac.flspecialoffer";
    private static final String FL_SPECIAL_OFFER2_SKU = "fr.torbenor.petitbac.flspecialoffer2";
    private static final String FL_SPECIAL_OFFER3_SKU = "fr.torbenor.petitbac.flspecialoffer3";

    /***********************************************************************************************
     * Constructor
     **********************************************************************************************/

    public HWMShopAdapter(Context context) {
        // Only stores the context; items stays empty and dp stays zero until populateList and
        // getView run.
        super();
        this.context = context;
    }

    /***********************************************************************************************
     * Populate
     **********************************************************************************************/

    public void populateList(List<JSONObject> jsonObjectListSpecialOffer, List<JSONObject> jsonObjectListPremium, List<JSONObject> jsonObjectListCoins, List<JSONObject> jsonObjectListRevelation) {

        // Removes previous data
        items.clear();

        // Special offers
        if (jsonObjectListSpecialOffer.size() > 0) {
            // Sections are appended in a fixed order: special offers, premium, coins, revelation.
            // An empty list adds neither header nor cells, and a null list throws
            // NullPointerException at size().
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderSpecialOffers));

            for (JSONObject jsonObject: jsonObjectListSpecialOffer) {
                // Special offers become HWMSpecialOfferCell, so getView routes them to
                // getSpecialOfferCellView instead of the generic purchase cell.
                items.add(new HWMSpecialOfferCell(jsonObject));
            }
        }

        // Premium
        if(jsonObjectListPremium.size()>0) {
            // Premium, coins and revelation entries all become plain HWMShopCellAdapterItem rows
            // that share getCellView. Each JSONObject must be non-null, because the item
            // constructor calls opt getters on it.
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderPremium));

            for (JSONObject jsonObject: jsonObjectListPremium) {
                items.add(new HWMShopCellAdapterItem(jsonObject));
            }
        }

        // Coins
        if(jsonObjectListCoins.size()>0) {
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderCoins));
            for (JSONObject jsonObject: jsonObjectListCoins) {
                items.add(new HWMShopCellAdapterItem(jsonObject));
            }
        }

        // Revelation
        if(jsonObjectListRevelation.size()>0) {
            items.add(new HWMShopHeaderAdapterItem(R.string.kShopHeaderRevelation));
            for (JSONObject jsonObject: jsonObjectListRevelation) {
                items.add(new HWMShopCellAdapterItem(jsonObject));
            }
        }

        // The spacer is appended even when all four lists are empty, so items holds at least one
        // row afterwards; it also marks the end of the last section for shouldDisplayBigBorder.
        // Nothing here notifies the list, so the new rows appear only after notifyDataSetChanged
        // is called.
        items.add(new HWMShopSpaceCell());
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever populateList reorders or resizes items.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the HWMShopAdapterItem itself; a position outside items throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Density is taken from the parent on every call and stored in the shared dp field before
        // any builder runs, because the builders read dp rather than taking it as a parameter.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMShopAdapterItem adapterItem = this.items.get(position);

        if(adapterItem instanceof HWMShopHeaderAdapterItem) {
            convertView = getHeaderView((HWMShopHeaderAdapterItem) adapterItem, convertView);
        }

        else if(adapterItem instanceof HWMFacebookPromoCell) {
            // HWMFacebookPromoCell and HWMSpecialOfferCell both extend HWMShopCellAdapterItem.
            // These two tests must stay ahead of the generic cell test, or those items would be
            // drawn as plain purchase cells.
            convertView = getFacebookPromoCellView((HWMFacebookPromoCell)adapterItem, convertView);
        }

        else if(adapterItem instanceof HWMSpecialOfferCell) {
            convertView = getSpecialOfferCellView((HWMSpecialOfferCell)adapterItem, convertView);
        }

        else if(adapterItem instanceof HWMShopCellAdapterItem) {
            convertView = getCellView((HWMShopCellAdapterItem)adapterItem, convertView);
        }

        else if(adapterItem instanceof HWMShopSpaceCell) {
            convertView = getCellSpaceView(convertView);
        }

        // An item that matches none of the tested classes leaves convertView untouched, so the
        // recycled view, or null, is returned as is.
        return convertView;
    }

    /***********************************************************************************************
     * Headers
     **********************************************************************************************/

    private View getHeaderView(HWMShopHeaderAdapterItem adapterItem, View convertView) {
        // Because no view types are declared, the list may hand back a row built for any item
        // kind, so the tag decides. Only a view tagged with a header holder is reused; anything
        // else is replaced by a new row.
        HWMShopHeaderViewHolder holder = null;

        if(convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof HWMShopHeaderViewHolder) {
                holder = (HWMShopHeaderViewHolder) tag;
            }
        }

        if(convertView == null || holder == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            convertView = linearLayout;
            {
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Fixed 50dp row spanning the list width; AbsListView.LayoutParams is used because
                // this view is a direct list row.
                linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * dp)));

                TextView headerTitle = new TextView(context);
                headerTitle.setTextSize(20);
                headerTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                headerTitle.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                headerTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
                {
                    // Zero width with weight 1 gives the title the whole row. Bottom-left gravity
                    // and a 5dp bottom margin place the text just above the row's lower edge, 20dp
                    // from the left.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    params.setMargins((int) (20*dp), 0, 0, (int)(5 * dp));
                    linearLayout.addView(headerTitle, params);
                }

                holder = new HWMShopHeaderViewHolder();
                holder.headerTitle = headerTitle;
            }
            // The holder is tagged onto the row so a later call with this view skips the
            // construction above.
            convertView.setTag(holder);
        }

        // Binding happens for both fresh and reused rows; the title was already upper-cased when
        // the header item was created.
        holder.headerTitle.setText(adapterItem.title);

        return convertView;
    }

    /***********************************************************************************************
     * Purchase Cells
     **********************************************************************************************/

    public View getCellView(HWMShopCellAdapterItem adapterItem, View convertView) {
        // Same tag-based recycling as getHeaderView: only a view carrying an HWMShopCellViewHolder
        // is reused. Special-offer, promo, spacer and header rows passed in are discarded, and a
        // new purchase cell is built.
        HWMShopCellViewHolder holder = null;

        if(convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof HWMShopCellViewHolder) {
                holder = (HWMShopCellViewHolder) tag;
            }
        }

        if(convertView == null || holder == null) {
            LinearLayout parentListLayout = new LinearLayout(context);
            convertView = parentListLayout;

            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // A vertical stack 80dp tall. Child 0 is parentRelative holding the content, and child
            // 1 is the separator added near the end; the layout pass further down resizes both.
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (80 * dp)));

            LinearLayout contentLayout = parentListLayout;

            RelativeLayout parentRelative = new RelativeLayout(this.context);
            // Height 0 with weight 1 gives parentRelative all the height left over after the
            // separator.
            contentLayout.addView(parentRelative, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            {
                // A horizontal row of three columns weighted 30, 40 and 30, that is 30%, 40% and
                // 30% of the width: an image column (a RelativeLayout, so badges can overlap the
                // image), a title column and a price column. Later code finds them by child
                // indices 0, 1 and 2 of this row, so the insertion order here must not change.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setPadding((int) (5 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));
                {
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    parentRelative.addView(linearLayout, relativeLayoutParams);
                }

                {
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    linearLayout.addView(relativeLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

                    linearLayout.addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

                    linearLayout.addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30));
                }
            }

            // The product image fills column 0, with 10dp padding on every side.
            ImageView jokerImageView = new ImageView(context);
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                jokerImageView.setPadding((int) (10 * dp), (int) (10 * dp), (int) (10 * dp), (int) (10 * dp));

                ((RelativeLayout)((LinearLayout) parentRelative.getChildAt(0)).getChildAt(0)).addView(jokerImageView, params);
            }

            // Most-popular badge: a 40dp square pinned to the top-right of column 0, hidden until
            // binding turns it on.
            ImageView mostPopImageView = new ImageView(context);
            {
                mostPopImageView.setImageResource(R.drawable.icshopmostpop);
                mostPopImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
                {
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                }
                mostPopImageView.setVisibility(View.GONE);
                ((RelativeLayout)((LinearLayout) parentRelative.getChildAt(0)).getChildAt(0)).addView(mostPopImageView, params1);
            }

            // The best-deal badge is added with the most-popular badge's own LayoutParams object.
            // Both therefore share the same 40dp top-right slot and overlap when both flags are
            // set.
            ImageView bestDealImageView = new ImageView(context);
            {
                bestDealImageView.setImageResource(R.drawable.icshopbestdeal);
                bestDealImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                {
                    bestDealImageView.setVisibility(View.GONE);
                    ((RelativeLayout)((LinearLayout) parentRelative.getChildAt(0)).getChildAt(0)).addView(bestDealImageView, mostPopImageView.getLayoutParams());
                }
            }

            // The title fills the middle column, centred, at 18sp.
            TextView jokerTitleTextView = new TextView(context);
            {
                jokerTitleTextView.setTextSize(18);
                jokerTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
                jokerTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                jokerTitleTextView.setGravity(Gravity.CENTER);
                {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    ((LinearLayout)((LinearLayout)parentRelative.getChildAt(0)).getChildAt(1)).addView(jokerTitleTextView, params);
                }
            }

            // Price label; its plain green background is later replaced by the rounded drawable
            // built below.
            TextView jokerPriceTextView = new TextView(context);
            {
                jokerPriceTextView.setTextSize(15);
                jokerPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                jokerPriceTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                jokerPriceTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                jokerPriceTextView.setGravity(Gravity.CENTER);
            }

            {
                ((LinearLayout)((LinearLayout)parentRelative.getChildAt(0)).getChildAt(2)).addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f));

                // The price column is split horizontally 0.2/0.6/0.2 with empty spacers, and its
                // middle part vertically 0.3/0.4/0.3. The label thus covers the central 60% of the
                // width and 40% of the height; a 100px by 76px column gives a label of about 60px
                // by 30px.
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);

                ((LinearLayout)((LinearLayout)parentRelative.getChildAt(0)).getChildAt(2)).addView(linearLayout2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f));

                ((LinearLayout)((LinearLayout)parentRelative.getChildAt(0)).getChildAt(2)).addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f));

                // Price label vertically centred between two spacers
                linearLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
                linearLayout2.addView(jokerPriceTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f));
                linearLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
            }

            // The ads-free badge is added to parentRelative, not to column 0, so it sits at the
            // top-right corner of the whole cell. The -1dp top margin pulls it one dp above the
            // cell's top edge.
            ImageView adsFreeImageView = new ImageView(context);
            {
                adsFreeImageView.setImageResource(R.drawable.icshopadsfree);
                adsFreeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                {
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
                    {
                        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    }
                    {
                        params2.setMargins(0, (int) (-1 * dp), 0, 0);
                    }
                    adsFreeImageView.setVisibility(View.GONE);
                    parentRelative.addView(adsFreeImageView, params2);
                }
            }

            {
                // Rounded fill for the price label. setCornerRadius takes pixels, so the radius of
                // 10 does not scale with dp.
                GradientDrawable greenRoundedRectangle = new GradientDrawable();
                greenRoundedRectangle.setColor(ContextCompat.getColor(context, R.color.HWMSendAnswerBackgroundColor));
                greenRoundedRectangle.setCornerRadius(10);
                {
                    // setBackground exists only from API 16, so older devices use the deprecated
                    // setBackgroundDrawable for the same effect.
                    if (Build.VERSION.SDK_INT < 16) {
                        jokerPriceTextView.setBackgroundDrawable(greenRoundedRectangle);
                    }
                    else {
                        jokerPriceTextView.setBackground(greenRoundedRectangle);
                    }
                }
            }

            {
                // Separator strip, child 1 of parentListLayout, which the holder later fetches by
                // that index; its 0.5dp height is only the initial value.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
                parentListLayout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));
            }

            // The holder keeps direct references to the views that binding and the layout pass
            // change, so reused rows skip walking the child indices again.
            holder = new HWMShopCellViewHolder();
            {
                holder.jokerImageView = jokerImageView;
                holder.jokerTitleTextView = jokerTitleTextView;
                holder.jokerPriceTextView = jokerPriceTextView;
                holder.parentListLayout = parentListLayout;
                holder.bestDealImageView = bestDealImageView;
                holder.separatorLayout = (LinearLayout)parentListLayout.getChildAt(1);
                holder.adsFreeImageView = adsFreeImageView;
                holder.mostPopImageView = mostPopImageView;
            }
            convertView.setTag(holder);
        }

        // Binding reads the row's JSON through opt getters, so absent keys give defaults: empty
        // strings, 0 and false. If data is null, a reused row keeps the text, image and badges it
        // showed before.
        JSONObject itemDataJSON = adapterItem.data;
        if(itemDataJSON != null) {
            String jokerTitle = itemDataJSON.optString("jokerTitle");
            // opt returns the stored object as is, so jokerType must have been put as an
            // HWMJokerType. A null value passes the cast, and any other type throws
            // ClassCastException.
            HWMJokerType jokerType = (HWMJokerType)itemDataJSON.opt("jokerType");
            int numberOfItems = itemDataJSON.optInt("numberOfItems");
            String jokerPrice = itemDataJSON.optString("jokerPrice");
            int imageId = itemDataJSON.optInt("imageId");
            String jokerProductIdentifier = itemDataJSON.optString("productIdentifier");
            boolean jokerAdsFree = itemDataJSON.optBoolean("isAdsFree");
            boolean mostPopular = itemDataJSON.optBoolean("isMostPop");
            boolean bestDeal = itemDataJSON.optBoolean("isBestDeal");

            holder.jokerImageView.setImageResource(imageId);
            // A non-zero count is prefixed to the title: 5 and "Jokers" give "5 Jokers", while 0
            // shows the title alone.
            holder.jokerTitleTextView.setText( (numberOfItems != 0) ? numberOfItems + " " + jokerTitle : (jokerTitle) );
            // A missing jokerPrice key yields an empty label. The badge visibilities below are set
            // to VISIBLE or GONE on every bind, so a recycled row cannot keep a badge from its
            // previous item.
            holder.jokerPriceTextView.setText( (jokerPrice != null) ? (jokerPrice) : "" );

            // Ads Free
            holder.adsFreeImageView.setVisibility((jokerAdsFree) ? View.VISIBLE : View.GONE);

            // Most Popular
            holder.mostPopImageView.setVisibility( (mostPopular) ? View.VISIBLE : View.GONE );

            // Best Deal
            holder.bestDealImageView.setVisibility( (bestDeal) ? View.VISIBLE : View.GONE );

            // These values are copied onto the holder, which is the row's tag, so they can be read
            // back from the row view.
            holder.jokerType = jokerType;
            holder.jokerPrice = jokerPrice;
            holder.numberOfItems = numberOfItems;
            holder.productIdentifier = jokerProductIdentifier;}

        // Layouts
        {
            // The layout pass runs on every call, reused or not, because a recycled row may still
            // have the other border size. Both params objects are the ones installed when the row
            // was built.
            AbsListView.LayoutParams cellLayoutParams = (AbsListView.LayoutParams)holder.parentListLayout.getLayoutParams();
            LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)holder.separatorLayout.getLayoutParams();

            // For the last cell of a section the separator is 4dp and the cell 84dp, so the
            // thicker separator does not shrink the content; otherwise they are 0.5dp and 80dp. At
            // density 2.0 that gives 8px and 168px, against 1px and 160px.
            if(shouldDisplayBigBorder(adapterItem)) {
                separatorLayoutParams.height = (int) (dp * 4.0f);
                cellLayoutParams.height = (int) ((80 + 4) * dp);
            }
            else {
                separatorLayoutParams.height = (int) (dp * 0.5);
                cellLayoutParams.height = (int) ((80) * dp);
            }

            // setLayoutParams is called again so that a row already laid out is measured again
            // with the new heights.
            holder.parentListLayout.setLayoutParams(cellLayoutParams);
            holder.separatorLayout.setLayoutParams(separatorLayoutParams);
        }

        return convertView;
    }

    /***********************************************************************************************
     * Facebook Promo Cells
     **********************************************************************************************/

    public View getFacebookPromoCellView(HWMFacebookPromoCell adapterItem, View convertView) {

        // Always builds a new row, ignoring the incoming convertView, and sets no tag. A promo row
        // handed to getCellView or getHeaderView later is therefore never reused there.
        LinearLayout parentListLayout = new LinearLayout(context);
        convertView = parentListLayout;
        {
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMFacebookColor));
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (80 * dp)));

            {
                // The same three-column 30/40/30 row as the purchase cell, except that the first
                // column is a vertical LinearLayout holding a coin icon above a coin count rather
                // than a RelativeLayout image slot.
                LinearLayout contentLayout = new LinearLayout(context);
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout.setPadding((int) (5 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));
                {
                    parentListLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);

                    contentLayout.addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

                    contentLayout.addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

                    contentLayout.addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30));
                }

                {
                    // The icon takes 0.7 and the count text 0.3 of the first column's height; both
                    // are reached through child index 0 of the content row, then index 0 of that
                    // row.
                    ImageView coinsIcon = new ImageView(context);
                    coinsIcon.setImageResource(R.drawable.hwmcoins3);
                    {
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
                        coinsIcon.setLayoutParams(params2);
                    }
                    ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(0)).addView(coinsIcon);
                    coinsIcon.setPadding((int)(3*dp), (int)(6 * dp), (int)(3*dp), (int)(0 * dp));
                    
                    TextView amountCoinsTextView = new TextView(context);
                    {
                        textViewSetup(amountCoinsTextView);
                        // The coin count is a fixed 1000, followed by the coins section title
                        // string.
                        amountCoinsTextView.setText("1000" + " " + context.getString(R.string.kShopHeaderCoins));
                        {
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f);
                            ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(0)).addView(amountCoinsTextView, params2);
                        }
                    }

                    TextView jokerTitleTextView = new TextView(context);
                    {
                        jokerTitleTextView.setTextSize(18);
                        jokerTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        jokerTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                        jokerTitleTextView.setGravity(Gravity.CENTER);
                        // The label text comes from a string resource rather than from the item's
                        // data.
                        jokerTitleTextView.setText(R.string.kLoginFacebook);
                        {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                            ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(1)).addView(jokerTitleTextView, params);
                        }
                    }

                    TextView jokerPriceTextView = new TextView(context);
                    {
                        jokerPriceTextView.setTextSize(16);
                        jokerPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        jokerPriceTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                        jokerPriceTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                        jokerPriceTextView.setGravity(Gravity.CENTER);

                        // Fallback price text, used only when the item has no data. With data
                        // present, a missing jokerPrice key gives an empty label, not this
                        // fallback.
                        String priceFormatted = "0,99\u20ac";
                        if(adapterItem.data != null) {
                            String itemPriceString = adapterItem.data.optString("jokerPrice");
                            priceFormatted = itemPriceString;
                        }

                        jokerPriceTextView.setText(priceFormatted);
                    }

                    {
                        ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(2)).addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f));

                        LinearLayout linearLayout2 = new LinearLayout(context);
                        linearLayout2.setOrientation(LinearLayout.VERTICAL);

                        ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(2)).addView(linearLayout2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f));

                        ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(2)).addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f));

                        // Price label vertically centred between two spacers
                        linearLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
                        linearLayout2.addView(jokerPriceTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f));
                        linearLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
                    }

                    {
                        GradientDrawable greenRoundedRectangle = new GradientDrawable();
                        greenRoundedRectangle.setColor(ContextCompat.getColor(context, R.color.HWMSendAnswerBackgroundColor));
                        greenRoundedRectangle.setCornerRadius(10);

                        if (Build.VERSION.SDK_INT < 16) {
                            jokerPriceTextView.setBackgroundDrawable(greenRoundedRectangle);
                        }
                        else {
                            jokerPriceTextView.setBackground(greenRoundedRectangle);
                        }
                    }
                }
            }

            {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMFacebookReliefColor));
                // Separator strip in the promo relief color; it is child 1 of parentListLayout and
                // is resized by the block below.
                parentListLayout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));
            }

            // Layouts
            {
                // No setLayoutParams follows. These are the params objects held by the views just
                // built, so editing their height fields before the row is first measured is
                // enough.
                AbsListView.LayoutParams cellLayoutParams = (AbsListView.LayoutParams)parentListLayout.getLayoutParams();
                LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)((LinearLayout)parentListLayout.getChildAt(1)).getLayoutParams();

                if(shouldDisplayBigBorder(adapterItem)) {
                    separatorLayoutParams.height = (int) (dp * 4.0f);
                    cellLayoutParams.height = (int) ((80 + 4) * dp);
                }
                else {
                    separatorLayoutParams.height = (int) (dp * 0.5);
                    cellLayoutParams.height = (int) ((80) * dp);
                }
            }
        }

        return convertView;
    }

    /***********************************************************************************************
     * Special Offer Cells
     **********************************************************************************************/

    public View getSpecialOfferCellView(HWMSpecialOfferCell adapterItem, View convertView) {

        // Like the promo row, this builds a new untagged row on every call regardless of
        // convertView. The background is a literal RGB color rather than a color resource.
        LinearLayout parentListLayout = new LinearLayout(context);
        convertView = parentListLayout;
        {
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(Color.rgb(204, 0, 64));
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (80 * dp)));

            {
                // The content row splits 70/30: the left part holds the bundle (coins, a plus
                // sign, revelations) and the right part holds the price label.
                LinearLayout contentLayout = new LinearLayout(context);
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout.setPadding((int) (5 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));
                {
                    parentListLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

                    contentLayout.addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 70));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

                    contentLayout.addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30));
                }

                {
                    // The left part is divided into vertical sub-columns weighted 45, 10 and 45:
                    // coins at index 0, the plus sign at 1, revelations at 2. The lookups below
                    // rely on these indices, so insertion order matters.
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);

                    ((LinearLayout)contentLayout.getChildAt(0)).addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 45));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);

                    ((LinearLayout)contentLayout.getChildAt(0)).addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 10));
                }

                {
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);

                    ((LinearLayout)contentLayout.getChildAt(0)).addView(linearLayout1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 45));
                }

                {
                    // The icon is chosen by comparing productIdentifier with the SKU constants.
                    // Offer 3 gets hwmcoins4, offer 2 gets hwmcoins3, and anything else gets
                    // hwmcoins2, including an empty identifier from a missing key.
                    ImageView coinsIcon = new ImageView(context);
                    coinsIcon.setImageResource((adapterItem.productIdentifier.equals(FL_SPECIAL_OFFER3_SKU)) ? R.drawable.hwmcoins4 :
                            (adapterItem.productIdentifier.equals(FL_SPECIAL_OFFER2_SKU)) ? R.drawable.hwmcoins3 : R.drawable.hwmcoins2);
                    {
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
                        coinsIcon.setLayoutParams(params2);
                    }
                    ((LinearLayout)((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(0)).getChildAt(0)).addView(coinsIcon);
                    coinsIcon.setPadding((int)(8*dp), (int)(10 * dp), (int)(8*dp), (int)(6 * dp));

                    ImageView revelationIcon = new ImageView(context);
                    // The revelation side is the same for every offer: one icon and a fixed count
                    // of 18.
                    revelationIcon.setImageResource(R.drawable.hwmrevelations2);
                    {
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
                        revelationIcon.setLayoutParams(params2);
                    }
                    ((LinearLayout)((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(0)).getChildAt(2)).addView(revelationIcon);
                    revelationIcon.setPadding((int)(8*dp), (int)(10 * dp), (int)(8*dp), (int)(6 * dp));
                    
                    TextView amountCoinsTextView = new TextView(context);
                    {
                        textViewSetup(amountCoinsTextView);
                        // Keyed on the same identifiers as the icon choice above: offer 3 shows
                        // 3200, offer 2 shows 1200, any other identifier 550. The two ternaries
                        // must be changed together.
                        String amountOfCoins = (adapterItem.productIdentifier.equals(FL_SPECIAL_OFFER3_SKU)) ? "3200" : (adapterItem.productIdentifier.equals(FL_SPECIAL_OFFER2_SKU)) ? "1200" : "550";
                        amountCoinsTextView.setText(amountOfCoins + " " + context.getString(R.string.kShopHeaderCoins));
                        {
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f);
                            ((LinearLayout)((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(0)).getChildAt(0)).addView(amountCoinsTextView, params2);
                        }
                    }

                    TextView amountRevTextView = new TextView(context);
                    {
                        textViewSetup(amountRevTextView);
                        amountRevTextView.setText("18" + " " + context.getString(R.string.kShopHeaderRevelation));
                        {
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f);
                            ((LinearLayout)((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(0)).getChildAt(2)).addView(amountRevTextView, params2);
                        }
                    }

                    // A large bold plus sign fills the 10-weight middle sub-column between the two
                    // halves of the bundle.
                    TextView plusTextView = new TextView(context);
                    {
                        plusTextView.setTextSize(30);
                        plusTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        plusTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
                        plusTextView.setGravity(Gravity.CENTER);
                        plusTextView.setText("+");
                        {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                            ((LinearLayout)((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(0)).getChildAt(1)).addView(plusTextView, params);
                        }
                    }

                    TextView jokerPriceTextView = new TextView(context);
                    {
                        jokerPriceTextView.setTextSize(16);
                        jokerPriceTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        jokerPriceTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                        jokerPriceTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                        jokerPriceTextView.setGravity(Gravity.CENTER);

                        // Same fallback rule as in the promo row: this text shows only when data
                        // is null.
                        String priceFormatted = "0,99\u20ac";
                        if(adapterItem.data != null) {
                            String itemPriceString = adapterItem.data.optString("jokerPrice");
                            priceFormatted = itemPriceString;
                        }

                        jokerPriceTextView.setText(priceFormatted);
                    }

                    {
                        ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(1)).addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f));

                        // The price goes in the 30-weight right part, centred with the same
                        // 0.2/0.6/0.2 and 0.3/0.4/0.3 spacer split as the other cells.
                        LinearLayout linearLayout2 = new LinearLayout(context);
                        linearLayout2.setOrientation(LinearLayout.VERTICAL);

                        ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(1)).addView(linearLayout2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f));

                        ((LinearLayout)((LinearLayout)parentListLayout.getChildAt(0)).getChildAt(1)).addView(new LinearLayout(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f));

                        // Price label vertically centred between two spacers
                        linearLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
                        linearLayout2.addView(jokerPriceTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f));
                        linearLayout2.addView(new LinearLayout(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
                    }

                    {
                        GradientDrawable greenRoundedRectangle = new GradientDrawable();
                        greenRoundedRectangle.setColor(ContextCompat.getColor(context, R.color.HWMSendAnswerBackgroundColor));
                        greenRoundedRectangle.setCornerRadius(10);

                        if (Build.VERSION.SDK_INT < 16) {
                            jokerPriceTextView.setBackgroundDrawable(greenRoundedRectangle);
                        }
                        else {
                            jokerPriceTextView.setBackground(greenRoundedRectangle);
                        }
                    }
                }
            }

            {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // A darker literal RGB for the separator strip, which is child 1 of
                // parentListLayout.
                linearLayout.setBackgroundColor(Color.rgb(131,0,45));
                parentListLayout.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));
            }

            // Layouts
            {
                // The same in-place height edit as in the promo row, using the shared section-end
                // rule.
                AbsListView.LayoutParams cellLayoutParams = (AbsListView.LayoutParams)parentListLayout.getLayoutParams();
                LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)((LinearLayout)parentListLayout.getChildAt(1)).getLayoutParams();

                if(shouldDisplayBigBorder(adapterItem)) {
                    separatorLayoutParams.height = (int) (dp * 4.0f);
                    cellLayoutParams.height = (int) ((80 + 4) * dp);
                }
                else {
                    separatorLayoutParams.height = (int) (dp * 0.5);
                    cellLayoutParams.height = (int) ((80) * dp);
                }
            }
        }

        return convertView;
    }

    /**
     * Decides whether a cell closes its section: true when it is the last entry of items or when
     * the next entry is a header or the spacer. With items [header, A, B, header, C, spacer], A
     * gives false, while B and C give true.
     */
    private boolean shouldDisplayBigBorder(HWMShopAdapterItem adapterItem) {
        // indexOf compares with equals, which these item classes do not override, so the lookup is
        // by identity. An item not in items gives -1 and therefore false, and each call scans the
        // list linearly.
        int index = items.indexOf(adapterItem);
        if(index != -1) {
            List<HWMShopAdapterItem> collection = items;
            // populateList always ends items with the spacer, so for cells it built this branch is
            // not taken; the next-item test below decides instead.
            if(index == collection.size()-1) {
                return true;
            }
            else {
                HWMShopAdapterItem cellAfter = collection.get(index+1);
                if(cellAfter instanceof HWMShopHeaderAdapterItem || cellAfter instanceof HWMShopSpaceCell) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A blank 40dp row; convertView is ignored and a new view is built on every call, e.g. 80px
     * tall at density 2.0.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp)));

        return linearLayout;
    }

    /**
     * Base type for rows. It carries no data and serves only as the common element type of items,
     * with getView choosing a builder from the subclass.
     */
    public class HWMShopAdapterItem {
    }

    private class HWMShopHeaderAdapterItem extends HWMShopAdapterItem {
        public HWMShopHeaderAdapterItem(int titleId) {
            // The title is resolved and upper-cased with the default locale once, at construction.
            // It needs context then and does not follow a later locale change until populateList
            // runs again.
            this.title = context.getString(titleId).toUpperCase();
        }

        public String title;
    }

    /**
     * Marker row for the trailing blank space; it also ends the last section for
     * shouldDisplayBigBorder.
     */
    private class HWMShopSpaceCell extends HWMShopAdapterItem {

    }

    /**
     * Adds nothing to its parent; only its class makes getView draw it with the promo layout.
     */
    public class HWMFacebookPromoCell extends HWMShopCellAdapterItem {
        public HWMFacebookPromoCell(JSONObject item) {
            super(item);
        }
    }

    /**
     * Adds nothing to its parent; only its class makes getView draw it with the special-offer
     * layout.
     */
    public class HWMSpecialOfferCell extends HWMShopCellAdapterItem {
        public HWMSpecialOfferCell(JSONObject item) {
            super(item);
        }
    }

    /**
     * Wraps one product JSON object and copies several of its fields at construction. getCellView
     * binds from data itself, while the special-offer view reads productIdentifier.
     */
    public class HWMShopCellAdapterItem extends HWMShopAdapterItem {
        public JSONObject data = null;
        public String productIdentifier = null;
        public HWMJokerType jokerType = null;
        public int numberOfItems = 0;
        public String itemPrice = null;
        public double itemNetPrice = 0;
        public boolean isAdsFree = false;

        /**
         * item must be non-null. Absent keys give the opt defaults: empty strings, 0, false, and
         * NaN for itemNetPrice. jokerType follows the same cast rule as in getCellView.
         */
        public HWMShopCellAdapterItem(JSONObject item) {
            super();
            this.data = item;
            this.productIdentifier = item.optString("productIdentifier");
            this.jokerType = (HWMJokerType)item.opt("jokerType");
            this.numberOfItems = item.optInt("numberOfItems");
            this.itemPrice = item.optString("itemPrice");
            this.itemNetPrice = item.optDouble("itemNetPrice");
            this.isAdsFree = item.optBoolean("isAdsFree");
        }
    }

    /**
     * Cached child views of a purchase row, plus the product values last bound to it; stored as
     * that row's tag.
     */
    static class HWMShopCellViewHolder {
        ImageView jokerImageView;
        TextView jokerTitleTextView;
        TextView jokerPriceTextView;
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        String productIdentifier;
        HWMJokerType jokerType;
        String jokerPrice;
        int numberOfItems;
        ImageView mostPopImageView;
        ImageView bestDealImageView;
        ImageView adsFreeImageView;
    }

    /**
     * Tag for header rows, holding the only view that binding changes.
     */
    static class HWMShopHeaderViewHolder {
        TextView headerTitle;
    }

    /**
     * Shared style for the small white count labels in promo and special-offer rows: 15sp,
     * centred, medium font.
     */
    private void textViewSetup(TextView tv) {
        tv.setTextSize(15);
        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        tv.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        tv.setGravity(Gravity.CENTER);
    }
}
