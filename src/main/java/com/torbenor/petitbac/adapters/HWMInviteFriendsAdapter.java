/*
 * Supplies a list adapter with two items: a blank spacer followed by a mail invitation row that
 * shows an icon glyph and a title. populateList fills the items from JSON descriptors. getView
 * stores the screen density in the shared dp field and then dispatches to the spacer builder or
 * the row builder. Rows are cached through a holder kept as the view tag and filled by
 * setCellHolderDatas. addBorder then resizes each row, giving the thick separator to the last row
 * and to any row followed by a spacer, so the single mail row always receives it.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.Gravity.CENTER;
import static android.view.Gravity.CENTER_VERTICAL;

public class HWMInviteFriendsAdapter extends BaseAdapter {

    /**
     * Spacer height in dp, scaled by density in getCellSpaceView; at density 3.0 this gives 120
     * px.
     */
    private static final float CELL_SPACE_HEIGHT = 40.0f;
    /**
     * Initial row height in dp; addBorder overwrites it with 50 or 54 dp on every bind.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50.0f;

    private Context context;
    private List<HWMInviteFriendsAdapterItem> items;
    /**
     * Density set by getView before any view is built; every dp size in the builders and in
     * addBorder is multiplied by it.
     */
    private float dp;

    public HWMInviteFriendsAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
        this.populateList();
    }

    /**
     * Clearing first means repeated calls rebuild the same two items; because the mail row ends
     * the list, it always gets the big border.
     */
    public void populateList() {
        this.items.clear();

        // Mail
        JSONObject m = createJsonObject(3, R.string.kInviteMail, R.string.fa_enveloppe, -1);

        items.add(new HWMSpaceCell());
        items.add(new HWMInviteFriendsDefaultCell(m));
    }

    /**
     * Unlike a text-only descriptor, this one also stores an image id, which setCellHolderDatas
     * uses only when no icon glyph applies; -1 marks a value as absent.
     */
    private JSONObject createJsonObject(int type, int titleId, int fontId, int imageId) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("inviteFriendsType", type);
            obj.put("inviteFriendsTitleId", titleId);
            obj.put("inviteFriendsIcon", fontId);
            obj.put("inviteFriendsImageId", imageId);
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
        // Positions double as ids because the list is fixed between populateList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Refreshed on each call so that the sizes computed below use the parent's current
        // density.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMInviteFriendsAdapterItem i = items.get(position);
        // Any item other than the spacer is assumed to be an invite row and is cast accordingly.
        if (i instanceof HWMSpaceCell) {
            convertView = getCellSpaceView(convertView);
        } else {
            convertView = getCellDefaultView((HWMInviteFriendsDefaultCell) i, convertView);
        }
        return convertView;
    }

    /**
     * Always returns a fresh untagged layout, so a recycled spacer fails the holder check and is
     * rebuilt if reused for a row.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout layout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp));
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * Rebinds a recycled view whose tag is a row holder; otherwise it builds, tags and fills a new
     * row. Both paths finish with addBorder.
     */
    public View getCellDefaultView(HWMInviteFriendsDefaultCell inviteFriendsDefaultCell, View convertView) {
        HWMInviteFriendsDefaultCellHolder holder = null;
        Object tag;

        // A null view or a view without a holder tag, such as a spacer, leaves holder null and
        // leads to the build branch.
        if (convertView != null && (tag = convertView.getTag()) != null && tag instanceof HWMInviteFriendsDefaultCellHolder)
            holder = (HWMInviteFriendsDefaultCellHolder) tag;

        if (convertView != null && null != holder) {
            // get the already created view's holder and set the new datas
            setCellHolderDatas(holder, inviteFriendsDefaultCell);
        } else {
            LinearLayout parentListLayout, separatorLayout;
            TextView iconLabel, titleLabel;
            ImageView iconImage;

            // create the view
            parentListLayout = new LinearLayout(context);
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            convertView = parentListLayout;
            // addBorder later casts these params back to AbsListView.LayoutParams, so the type
            // here matters.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp));
            parentListLayout.setLayoutParams(layoutParams);

            // create main layout
            LinearLayout l = new LinearLayout(context);
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));

            // Zero height with weight 1 fills whatever vertical space the separator leaves.
            parentListLayout.addView(l, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

            // icon layout
            LinearLayout iconLayout = new LinearLayout(context);
            iconLayout.setOrientation(LinearLayout.VERTICAL);

            // Weights 15, 85 and 0 split the width, and the weight-0 image area below takes none
            // of it; with 300 px available, the icon gets 45 px and the title 255 px.
            l.addView(iconLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 15));

            // title layout
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);

            l.addView(titleLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 85));

            // image layout
            LinearLayout imageLayout = new LinearLayout(context);
            imageLayout.setOrientation(LinearLayout.VERTICAL);

            l.addView(imageLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0));

            // Icon image
            iconImage = new ImageView(context);
            iconImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // Icon text
            iconLabel = new TextView(context);
            iconLabel.setTextSize(24f);
            iconLabel.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            // The glyph comes from a string resource and depends on this icon typeface to render.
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

            // bottom grey border layout
            separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation((LinearLayout.HORIZONTAL));
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Thin initial separator: 0.5 dp is 1 px at density 2.0, and the int cast truncates it
            // to 0 px at density 1.0.
            parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

            // holder
            holder = new HWMInviteFriendsDefaultCellHolder();
            holder.parentListLayout = parentListLayout;
            holder.separatorLayout = separatorLayout;
            holder.iconTextView = iconLabel;
            holder.iconImageView = iconImage;
            holder.titleTextView = titleLabel;

            // The tag is what the reuse check at the top of this method looks for on the next
            // bind.
            convertView.setTag(holder);

            setCellHolderDatas(holder, inviteFriendsDefaultCell);
        }

        // add border to cell (big or small ?)
        addBorder(holder, inviteFriendsDefaultCell);

        return convertView;
    }

    /**
     * The glyph wins over the image: the image resource is set only when the icon id is -1 or
     * there is no icon text view, so the mail row, which has a glyph, never uses its image.
     */
    private void setCellHolderDatas(HWMInviteFriendsDefaultCellHolder holder, HWMInviteFriendsDefaultCell inviteFriendsDefaultCell) {
        JSONObject data = inviteFriendsDefaultCell.data;
        if (null != data) {
            // optInt yields 0 for a missing key, so only values stored as -1 are treated as
            // absent.
            int titleId = data.optInt("inviteFriendsTitleId");
            int iconId = data.optInt("inviteFriendsIcon");
            int imageId = data.optInt("inviteFriendsImageId");

            if (-1 != titleId && null != holder.titleTextView)
                holder.titleTextView.setText(titleId);

            if (-1 != iconId && null != holder.iconTextView)
                holder.iconTextView.setText(iconId);
            else if (-1 != imageId && null != holder.iconImageView) {
                holder.iconImageView.setImageResource(imageId);
            }
        }
    }

    private void addBorder(HWMInviteFriendsDefaultCellHolder holder, HWMInviteFriendsAdapterItem item) {
        // These casts depend on the params types set when the row was built.
        LayoutParams cellParams = (LayoutParams) holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

        // At density 2.0 a big border means an 8 px separator in a 108 px cell and a small one a 1
        // px separator in a 100 px cell, so the extra 4 dp of cell height offsets the thicker
        // line.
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
     * Returns true for the last item or for an item directly followed by a spacer, and false if
     * the item is not in the list.
     */
    private boolean ShouldDisplayBigBorder(HWMInviteFriendsAdapterItem item) {
        boolean retVal = false;
        // equals is not overridden by the item classes, so indexOf matches the exact instance from
        // getView.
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
     * Shared base type that lets spacers and invite rows live in one list; it holds no data.
     */
    public class HWMInviteFriendsAdapterItem {
    }

    public class HWMInviteFriendsDefaultCell extends HWMInviteFriendsAdapterItem {

        /**
         * Descriptor with the inviteFriends type, title, icon and image keys; the constructor
         * replaces this initial empty object.
         */
        JSONObject data = new JSONObject();
        public int cellDetailType;

        public HWMInviteFriendsDefaultCell(JSONObject data) {
            cellDetailType = -1;
            this.data = data;
            // A missing type key gives optInt's 0, so cellDetailType keeps -1 only when -1 is
            // stored.
            if (-1 != data.optInt("inviteFriendsType"))
                cellDetailType = data.optInt("inviteFriendsType");
        }
    }

    private class HWMSpaceCell extends HWMInviteFriendsAdapterItem {
    }

    /**
     * Keeps a row's views as its tag so a recycled row can be refilled without rebuilding its
     * layouts.
     */
    static class HWMInviteFriendsDefaultCellHolder {
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        TextView iconTextView;
        ImageView iconImageView;
        TextView titleTextView;
    }
}
