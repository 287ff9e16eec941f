/*
 * Supplies a list adapter with three items: a blank spacer, then a Facebook row and a Twitter row,
 * each showing an icon glyph, a title and a "+50" coin bonus. populateList fills the item list
 * from small JSON descriptors. getView stores the screen density in the shared dp field and then
 * dispatches to the spacer builder or the row builder. Rows are built in code and cached through a
 * holder kept as the view tag; setCellHolderDatas fills them, and addBorder then resizes them,
 * giving a thicker bottom separator to the last row and to any row followed by a spacer. A row's
 * coin bonus is hidden once the user manager or the stored preferences report that bonus as
 * already earned.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.Gravity.CENTER;
import static android.view.Gravity.CENTER_VERTICAL;
import static android.view.Gravity.RIGHT;

public class HWMFollowUsAdapter extends BaseAdapter {

    /**
     * Spacer height in dp, scaled by density in getCellSpaceView; at density 2.0 this gives 80 px.
     */
    private static final float CELL_SPACE_HEIGHT = 40.0f;
    /**
     * Initial row height in dp; addBorder overwrites it with 50 or 54 dp on every bind.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50.0f;

    private Context context;
    private List<HWMFollowUsAdapterItem> items;
    /**
     * Density written by getView before any view is built; the builders and addBorder scale all
     * their dp sizes by it, so they rely on getView having run first.
     */
    private float dp;

    /**
     * The list is filled at construction, so getCount already returns 3 when the adapter is first
     * attached.
     */
    public HWMFollowUsAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
        this.populateList();
    }

    /**
     * Clearing first means a repeated call rebuilds the same three items instead of appending
     * duplicates.
     */
    public void populateList() {
        this.items.clear();

        // Facebook
        JSONObject f = createJsonObject(1, R.string.kFollowOnFacebook, R.string.fa_facebook, -1);
        // Twitter
        JSONObject t = createJsonObject(2, R.string.kFollowOnTwitter, R.string.fa_twitter, -1);

        // Order drives the borders: the Facebook row is followed by Twitter and gets the thin
        // separator, while Twitter, being last, gets the thick one.
        items.add(new HWMSpaceCell());
        items.add(new HWMFollowUsDefaultCell(f));
        items.add(new HWMFollowUsDefaultCell(t));
    }

    /**
     * Packs a row descriptor under the keys that setCellHolderDatas and HWMFollowUsDefaultCell
     * read; a JSONException is only printed, which leaves a partly filled object.
     */
    private JSONObject createJsonObject(int type, int titleId, int fontId, int imageId) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("FollowUsType", type);
            obj.put("FollowUsTitleId", titleId);
            obj.put("FollowUsIcon", fontId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the item list does not change between populateList
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Re-read on each call so that dp matches the parent's resources before any size below is
        // computed.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMFollowUsAdapterItem i = items.get(position);
        // The spacer is the only non-row item type, so every other item is cast to a follow row.
        if (i instanceof HWMSpaceCell) {
            convertView = getCellSpaceView(convertView);
        } else {
            convertView = getCellDefaultView((HWMFollowUsDefaultCell) i, convertView);
        }
        return convertView;
    }

    /**
     * Ignores convertView and always returns a new untagged layout, so a recycled spacer carries
     * no holder and gets rebuilt if it is reused for a follow row.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout layout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp));
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * Reuses convertView only when its tag is a row holder; otherwise it builds the whole row
     * tree, tags it and fills it. Both paths end in addBorder.
     */
    public View getCellDefaultView(HWMFollowUsDefaultCell followUsDefaultCell, View convertView) {
        HWMFollowUsDefaultCellHolder holder = null;
        Object tag;

        // A null convertView, or one without a holder tag such as a spacer view, leaves holder
        // null and falls through to the build branch.
        if (convertView != null && (tag = convertView.getTag()) != null && tag instanceof HWMFollowUsDefaultCellHolder)
            holder = (HWMFollowUsDefaultCellHolder) tag;

        if (convertView != null && null != holder) {
            // get the already created view's holder and set the new datas
            setCellHolderDatas(holder, followUsDefaultCell);
        } else {
            LinearLayout parentListLayout, separatorLayout;
            TextView iconLabel, titleLabel, coinsLabel;
            ImageView coinImage;

            // create the view
            parentListLayout = new LinearLayout(context);
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            convertView = parentListLayout;
            // AbsListView.LayoutParams are needed because addBorder casts the root's params back
            // to this type.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp));
            parentListLayout.setLayoutParams(layoutParams);

            // create main layout
            LinearLayout l = new LinearLayout(context);
            l.setOrientation(LinearLayout.HORIZONTAL);
            // Left, top, right and bottom padding of 0, 2, 5 and 2 dp, which at density 2.0 is 0,
            // 4, 10 and 4 px.
            l.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));

            // Height 0 with weight 1 lets this row take all the vertical space left after the
            // separator added below.
            parentListLayout.addView(l, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

            // icon layout
            LinearLayout iconLayout = new LinearLayout(context);
            iconLayout.setOrientation(LinearLayout.VERTICAL);

            // Weights 15, 60 and 25 split the width; with 300 px available, the icon, title and
            // coin areas get 45, 180 and 75 px.
            l.addView(iconLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 15));

            // title layout
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);

            l.addView(titleLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 60));

            // coin layout
            LinearLayout coinLayout = new LinearLayout(context);
            coinLayout.setOrientation(LinearLayout.HORIZONTAL);

            l.addView(coinLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 25));

            // Icon
            iconLabel = new TextView(context);
            iconLabel.setTextSize(24f);
            iconLabel.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            // The icon is a glyph taken from a string resource, so it only renders correctly in
            // this icon typeface.
            iconLabel.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            iconLabel.setGravity(CENTER);
            iconLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            iconLayout.addView(iconLabel);

            // Text
            titleLabel = new TextView(context);
            titleLabel.setTextSize(19f);
            titleLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
            titleLabel.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            titleLabel.setGravity(CENTER_VERTICAL);
            titleLabel.setPadding((int) (0 * dp), 0, 0, 0);
            titleLayout.addView(titleLabel, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

            coinsLabel = new TextView(context);
            coinsLabel.setTextSize(16f);
            coinsLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
            coinsLabel.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            coinsLabel.setGravity(CENTER_VERTICAL | RIGHT);
            coinsLabel.setPadding((int) (0 * dp), 0, (int) (5 * dp), 0);
            coinsLabel.setText("+50");
            // Inside the coin area the label takes 60 and the coin image 40 of the 100 total
            // weight.
            coinLayout.addView(coinsLabel, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 60));

            coinImage = new ImageView(context);

            coinImage.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 40));
            coinImage.setPadding((int) (0 * dp), 0, (int) (5 * dp), 0);
            coinImage.setImageResource(R.drawable.hwmsolocoin);
            coinLayout.addView(coinImage);

            // bottom grey border layout
            separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation((LinearLayout.HORIZONTAL));
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Starts as the thin separator: 0.5 dp is 1 px at density 2.0, but the int cast
            // truncates it to 0 px at density 1.0.
            parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

            // holder
            holder = new HWMFollowUsDefaultCellHolder();
            holder.parentListLayout = parentListLayout;
            holder.separatorLayout = separatorLayout;
            holder.iconTextView = iconLabel;
            holder.titleTextView = titleLabel;
            holder.coinImageView = coinImage;
            holder.coinBonusTextView = coinsLabel;


            // Storing the holder as the tag is what lets the reuse check above find these views on
            // the next bind.
            convertView.setTag(holder);

            setCellHolderDatas(holder, followUsDefaultCell);
        }

        // add border to cell (big or small ?)
        addBorder(holder, followUsDefaultCell);

        return convertView;
    }

    /**
     * Copies the title, icon glyph and bonus visibility from the item's JSON into the holder's
     * views.
     */
    private void setCellHolderDatas(HWMFollowUsDefaultCellHolder holder, HWMFollowUsDefaultCell followUsDefaultCell) {
        JSONObject data = followUsDefaultCell.data;

        if (null != data) {
            // optInt returns 0 for a missing key, so the -1 checks below skip only values stored
            // as -1.
            int titleId = data.optInt("FollowUsTitleId");
            int iconId = data.optInt("FollowUsIcon");

            if (-1 != titleId && null != holder.titleTextView)
                holder.titleTextView.setText(titleId);

            if (-1 != iconId && null != holder.iconTextView)
                holder.iconTextView.setText(iconId);

            // Reset to visible first because a recycled view may still have the bonus hidden from
            // another row; without this, the bonus would stay hidden on the wrong row.
            holder.coinImageView.setVisibility(View.VISIBLE);
            holder.coinBonusTextView.setVisibility(View.VISIBLE);
            // The network is identified by the title resource id, not by FollowUsType.
            if (titleId == R.string.kFollowOnFacebook) {
                // Either the user manager or the stored preference flag is enough to hide the
                // bonus.
                if (HWMUserManager.getInstance().gotFacebookFollowBonus() || HWMUserPreferences.getInstance().getBoolean("gotFacebookFollowBonus", false)) {
                    holder.coinImageView.setVisibility(View.GONE);
                    holder.coinBonusTextView.setVisibility(View.GONE);
                }
            } else if (titleId == R.string.kFollowOnTwitter) {
                if (HWMUserManager.getInstance().gotTwitterFollowBonus() || HWMUserPreferences.getInstance().getBoolean("gotTwitterFollowBonus", false)) {
                    holder.coinImageView.setVisibility(View.GONE);
                    holder.coinBonusTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void addBorder(HWMFollowUsDefaultCellHolder holder, HWMFollowUsAdapterItem item) {
        // Both casts rely on the params set when the row was built in getCellDefaultView.
        LayoutParams cellParams = (LayoutParams) holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

        // At density 2.0 a big border gives an 8 px separator in a 108 px cell, and a small one
        // gives a 1 px separator in a 100 px cell; the extra 4 dp of cell height absorbs the
        // thicker separator.
        if (ShouldDisplayBigBorder(item)) {
            // big border
            separatorParams.height = (int) (4 * dp);
            cellParams.height = (int) (54 * dp);
        } else {
            // small border
            separatorParams.height = (int) (0.5 * dp);
            cellParams.height = (int) (50 * dp);
        }

        holder.parentListLayout.setLayoutParams(cellParams);
        holder.separatorLayout.setLayoutParams(separatorParams);
    }

    /**
     * Returns true when the item is last or directly followed by a spacer, and false for an item
     * that is not in the list.
     */
    private boolean ShouldDisplayBigBorder(HWMFollowUsAdapterItem item) {
        boolean retVal = false;
        // indexOf compares with equals, which these item classes do not override, so it finds the
        // exact instance passed in from getView.
        int index = items.indexOf(item);

        if (index != -1) {
            if (index == (items.size() - 1)) {
                // item is the last one
                retVal = true;
            } else {
                Object nextItem = items.get(index + 1);
                if (nextItem instanceof HWMSpaceCell) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    /**
     * Common base type so that spacers and follow rows can share the items list; it carries no
     * data.
     */
    public class HWMFollowUsAdapterItem {
    }

    public class HWMFollowUsDefaultCell extends HWMFollowUsAdapterItem {

        /**
         * Row descriptor holding FollowUsType, FollowUsTitleId and FollowUsIcon; the constructor
         * replaces this initial empty object.
         */
        JSONObject data = new JSONObject();
        public int cellDetailType;

        public HWMFollowUsDefaultCell(JSONObject data) {
            cellDetailType = -1;
            this.data = data;
            // cellDetailType stays -1 only when the stored type is -1; a missing key gives
            // optInt's 0 instead.
            if (-1 != data.optInt("FollowUsType"))
                cellDetailType = data.optInt("FollowUsType");
        }
    }

    private class HWMSpaceCell extends HWMFollowUsAdapterItem {
    }

    /**
     * Caches a row's views as its tag so that a recycled row can be rebound without rebuilding the
     * layout tree.
     */
    static class HWMFollowUsDefaultCellHolder {
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        TextView iconTextView;
        TextView titleTextView;
        TextView coinBonusTextView;
        ImageView coinImageView;
    }
}
