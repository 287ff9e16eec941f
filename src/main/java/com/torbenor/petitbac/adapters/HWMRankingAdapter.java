/*
 * Backs a ranking list with an in-memory list of row items and builds every row in code, with no
 * layout files. populateList turns the given players into ranked rows, a 20dp gap and, when
 * userLinearLawRanking is above 50, an extra row for the current user followed by a 40dp gap.
 * getView reads the screen density into dp and then picks a builder by the item's runtime type.
 * The builders reuse a recycled row only when its tag holds the matching holder type. addBorder
 * and shouldDisplayBigBorder then thicken the bottom separator on the last row and on any row
 * followed by a gap.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.ParseUser;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMPlayerImage;
import com.torbenor.petitbac.utility.HWMConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking list adapter, display list for both ranking and friend ranking
 */

public class HWMRankingAdapter extends BaseAdapter {
    private Context context;
    private List<HWMRankingAdapterItem> items = new ArrayList<>();
    /**
     * Read by populateList and setCellHolderDatas, so it must be set before populateList runs. Any
     * value above 50 appends the current-user row, and that row then shows the formatted value
     * instead of a plain row number.
     */
    public int userLinearLawRanking = -1;

    /**
     * Pixels per dp, refreshed at the start of every getView and used by the row builders and
     * addBorder, so those must only run after getView has set it.
     */
    private float dp;
    private boolean isFriendList;
    /**
     * Row height in dp without a thick border. addBorder switches it between 50dp and 54dp.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50;
    /**
     * Height in dp of the gap after the appended current-user row. It is also the default size of
     * a space cell.
     */
    private static final float CELL_SPACE_HEIGHT = 40;


    public HWMRankingAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Rebuilds items from scratch. A null or empty players list leaves items empty, so getCount
     * returns 0 and no gap or current-user row is added. For 50 players with userLinearLawRanking
     * 120, items holds 53 entries: indexes 0–49 are players, index 50 is the 20dp gap, index 51 is
     * the current user and index 52 is the 40dp gap.
     */
    public void populateList(List<HWMUser> players, boolean friendList) {
        items.clear();
        this.isFriendList = friendList;

        if(players != null && players.size() > 0) {
            for(HWMUser player : players) {
                items.add(new HWMRankingDefaultCell(player));
            }

            // The gap right after the last player makes shouldDisplayBigBorder give that player a
            // thick separator.
            items.add(new HWMRankingSpaceCell(20));

            if(this.userLinearLawRanking > 50) {
                HWMUser currentUser = HWMUser.getParseCurrentUser();
                // The extra row and its trailing gap are skipped when there is no signed-in user.
                if(currentUser != null) {
                    items.add(new HWMRankingDefaultCell(currentUser));
                    items.add(new HWMRankingSpaceCell(CELL_SPACE_HEIGHT));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Density is read from the parent on each call. For example, a density of 2.0 turns the
        // 50dp row height into 100px.
        dp = parent.getResources().getDisplayMetrics().density;

        HWMRankingAdapterItem cellItem = this.items.get(position);

        // Both lists have no header row, so the row at position 0 is shown as rank 1.
        if(cellItem instanceof HWMRankingDefaultCell)
            convertView = getCellDefaultView((HWMRankingDefaultCell) cellItem, convertView, position);
        else if(cellItem instanceof HWMRankingSpaceCell)
            convertView = getCellSpaceView((HWMRankingSpaceCell) cellItem, convertView);
        else if(cellItem instanceof HWMSeeFriendRankingCell) {
            // Rows of this type are handled here, but populateList never adds them. They render
            // only if placed in items by other means.
            convertView = getSeeFriendCellView((HWMSeeFriendRankingCell) cellItem, convertView);
        }
        else if(cellItem instanceof HWMNewGameNoFacebookFriendAdapterItem) {
            convertView = getNoFacebookFriendCellView((HWMNewGameNoFacebookFriendAdapterItem) cellItem, convertView);
        }

        // When the item matches none of the four types, convertView is returned unchanged, and it
        // may be null.
        return convertView;
    }

    /**
     * Ignores the recycled view and always builds a new bare LinearLayout with no tag. A cell of
     * size 20 at density 3.0 gets a height of 60px.
     */
    private View getCellSpaceView(HWMRankingSpaceCell cell, View view) {
        LinearLayout linearLayout = new LinearLayout(context);
        AbsListView.LayoutParams absListViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (cell.spaceSize * dp));
        linearLayout.setLayoutParams(absListViewParams);
        return linearLayout;
    }

    public View getCellDefaultView(HWMRankingDefaultCell cell, View view, int position) {
        HWMRankingDefaultCellHolder holder = null;

        // This class does not override getViewTypeCount, so BaseAdapter's default of 1 lets the
        // list hand over a row built for any cell type. Only a tag of this holder type proves the
        // row can be reused.
        Object tag = (view != null) ? view.getTag() : null;
        if(tag != null && tag instanceof HWMRankingDefaultCellHolder)
            holder = (HWMRankingDefaultCellHolder)tag;

        // A fresh view tree is built when there is nothing to recycle, or when the recycled row
        // came from another cell type. Space rows carry no tag, so a space row always lands here.
        if(view == null || holder == null) {

            // ---------------- Parent List Layout ----------------
            LinearLayout listLinearLayout = new LinearLayout(context);
            listLinearLayout.setOrientation(LinearLayout.VERTICAL);
            listLinearLayout.setBackgroundColor(Color.WHITE);

            // This height is only a starting value, because addBorder sets 50dp or 54dp after
            // every bind.
            AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT * dp));
            listLinearLayout.setLayoutParams(absParams);

            LinearLayout listContentLinearLayout = new LinearLayout(context);
            listContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            listContentLinearLayout.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));

            // Zero height with weight 1 lets the content take all the row height left after the
            // separator. This is why addBorder adds the separator's extra 4dp to the row instead
            // of squeezing the content.
            LinearLayout.LayoutParams listContentLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            listLinearLayout.addView(listContentLinearLayout, listContentLinearParams);

            //  ---------------- User Ranking Rank Layout ----------------
            LinearLayout userRankingLayout = new LinearLayout(context);
            userRankingLayout.setOrientation(LinearLayout.VERTICAL);
            userRankingLayout.setPadding((int) (4 * dp), 0, (int) (2 * dp), 0);

            // The four columns use weights 15, 15, 60 and 25, a total of 115. The rank column
            // therefore gets about 13% of the width, the avatar about 13%, the name about 52% and
            // the points about 22%.
            LinearLayout.LayoutParams userRankingParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15);
            listContentLinearLayout.addView(userRankingLayout, userRankingParams);

            // ---------------- User Ranking Player Image Layout ----------------
            RelativeLayout userRankingImageRelaLayout = new RelativeLayout(context);

            LinearLayout.LayoutParams rankingImageViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15);
            listContentLinearLayout.addView(userRankingImageRelaLayout, rankingImageViewParams);

            // ---------------- User Ranking Username Layout ----------------
            LinearLayout userRankingUsernameLayout = new LinearLayout(context);
            userRankingUsernameLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams userRankingUsernameLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60);
            listContentLinearLayout.addView(userRankingUsernameLayout, userRankingUsernameLayoutParams);

            // ---------------- User Ranking Pts Layout ----------------
            LinearLayout userRankingPtsLayout = new LinearLayout(context);
            userRankingPtsLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams userRankingPtsLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 25);
            listContentLinearLayout.addView(userRankingPtsLayout, userRankingPtsLayoutParams);
            userRankingPtsLayout.setPadding(0, 0, (int) (10 * dp), 0);

            //  ---------------- User Ranking Player Image ----------------
            HWMPlayerImage playerImageView = new HWMPlayerImage(context, null, (int)(50 * dp), R.color.HWMMainColor, R.color.white, false, false);

            RelativeLayout.LayoutParams playerImageParams = new RelativeLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
            // A value of -1 equals RelativeLayout.TRUE, so the 40dp avatar is centred in its
            // column.
            playerImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            userRankingImageRelaLayout.addView(playerImageView, playerImageParams);

            // ---------------- User Ranking Text ----------------
            HWMAutoResizeTextView userRankingTextView = new HWMAutoResizeTextView(context);
            // Starts the rank at 22sp on one line. The lower bound of 6 is passed to
            // setMinTextSize so long ranking strings can shrink instead of wrapping.
            userRankingTextView.setTextSize(22);
            userRankingTextView.setMaxLines(1);
            userRankingTextView.setMinTextSize(6);
            userRankingTextView.setSingleLine();
            userRankingTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            userRankingTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            userRankingTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams userRankingTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            userRankingTextView.setLayoutParams(userRankingTextViewParams);

            userRankingLayout.addView(userRankingTextView);

            // ---------------- User Ranking Username Text ----------------
            TextView userRankingUsernameTextView = new TextView(context);
            userRankingUsernameTextView.setTextSize(19);
            userRankingUsernameTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            userRankingUsernameTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            userRankingUsernameTextView.setGravity(Gravity.CENTER_VERTICAL);
            userRankingUsernameTextView.setPadding((int) (10 * dp), 0, 0, 0);

            LinearLayout.LayoutParams userRankingUsernameTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            userRankingUsernameTextView.setLayoutParams(userRankingUsernameTextViewParams);

            userRankingUsernameLayout.addView(userRankingUsernameTextView);

            // ---------------- User Ranking Pts Text ----------------
            TextView userRankingPtsTextView = new TextView(context);
            userRankingPtsTextView.setTextSize(19);
            userRankingPtsTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            userRankingPtsTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoRegular.otf"));
            userRankingPtsTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

            LinearLayout.LayoutParams userRankingPtsTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            userRankingPtsTextView.setLayoutParams(userRankingPtsTextViewParams);

            userRankingPtsLayout.addView(userRankingPtsTextView);

            // ---------------- Separator Layout ----------------
            LinearLayout separatorLinearLayout = new LinearLayout(context);
            separatorLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

            // The (int) cast truncates. At density 1.0 this line is 0px and so invisible, and at
            // 2.0 or 3.0 it is 1px.
            LinearLayout.LayoutParams seperatorLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
            listLinearLayout.addView(separatorLinearLayout, seperatorLayoutParam);
            view = listLinearLayout;

            holder = new HWMRankingDefaultCellHolder();
            holder.parentListLayout = listLinearLayout;
            holder.separatorLayout = separatorLinearLayout;

            holder.userRankingTextView = userRankingTextView;
            holder.playerImageView = playerImageView;
            holder.usernameTextView = userRankingUsernameTextView;
            holder.userRankingPointsTextView = userRankingPtsTextView;

            // Storing the holder as the tag is what the tag check above relies on when this row is
            // recycled.
            view.setTag(holder);
        }

        // Data is bound first and the border second. Both run on every call, so a reused row never
        // keeps another item's text, colour or border.
        this.setCellHolderDatas(holder, cell, position);
        addBorder(holder, cell);

        return view;
    }

    /**
     * Fills a default row. A null user shows the localized unknown-name string and the starting
     * points constant. The row number comes from the position, except at the 52nd row.
     */
    private void setCellHolderDatas(HWMRankingDefaultCellHolder holder, HWMRankingDefaultCell cell, int position) {
        String username;
        int rankingPts;
        HWMUser user = cell.user;

        if(user != null)
            username = user.get("firstName").toString();
        else
            username = context.getString(R.string.kUnknownFirstName);

        // A missing rankingPoints value falls back to the start points. Going through Number
        // accepts any numeric type that was stored.
        if(user != null && user.get("rankingPoints") != null)
            rankingPts = ((Number) user.get("rankingPoints")).intValue();
        else
            rankingPts = HWMConstants.RANKING_START_POINTS;

        // The image is cleared before the new user is set, so a reused holder is reset before it
        // shows this row's user.
        holder.playerImageView.removeImage();
        holder.playerImageView.setUser(user);

        // Username
        if(holder.usernameTextView != null)
            holder.usernameTextView.setText(username);

        // Points
        if(holder.userRankingPointsTextView != null)
            holder.userRankingPointsTextView.setText(String.valueOf(rankingPts));

        // Ranking
        holder.userRankingTextView.setText(String.valueOf(position + 1));
        // The 52nd row is index 51. That is the appended current-user row when players held
        // exactly 50 entries, since index 50 is the gap. With userLinearLawRanking at or below 50,
        // that row shows "---" instead of 52.
        if(position + 1 == 52)
        {
            if(this.userLinearLawRanking > 50) {
                holder.userRankingTextView.setText(HWMUtility.formatPlayerRanking(this.userLinearLawRanking));
            }
            else
                holder.userRankingTextView.setText("---");
        }

        // Color - Main background color
        holder.parentListLayout.setBackgroundColor(Color.WHITE);

        // Color - Current user background color
        if(user != null && user.equals(ParseUser.getCurrentUser()))
            holder.parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMRankingCurrentUserBackgroundColor));
    }


    //  ---------------- Border Case ----------------
    private void addBorder(HWMRankingBaseCellHolder holder, HWMRankingAdapterItem item) {
        // These casts hold because every builder creates the parent with AbsListView params and
        // adds the separator with LinearLayout params. Builders that set other param types would
        // throw here.
        AbsListView.LayoutParams paramsListLinearLayout = (AbsListView.LayoutParams) holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams paramsSeparatorLayout = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

        // Both branches set both heights, so a recycled row that had a thick border goes back to
        // thin. The row grows by exactly the extra separator height: at density 2.0, a thick
        // border means an 8px separator inside a 108px row, leaving the 100px content unchanged.
        if(shouldDisplayBigBorder(item)) {
            paramsSeparatorLayout.height = (int) (4 * dp);
            paramsListLinearLayout.height = (int) ((CELL_DEFAULT_HEIGHT + 4) * dp);
        }
        else {
            paramsSeparatorLayout.height = (int) (0.5 * dp);
            paramsListLinearLayout.height = (int) (CELL_DEFAULT_HEIGHT * dp);
        }

        // Setting the edited params again makes the views lay out with the new heights.
        holder.parentListLayout.setLayoutParams(paramsListLinearLayout);
        holder.separatorLayout.setLayoutParams(paramsSeparatorLayout);
    }

    /**
     * True for the last item and for items followed by a space cell
     */
    private boolean shouldDisplayBigBorder(HWMRankingAdapterItem item) {
        // The item classes shown do not override equals, so indexOf matches by identity. It scans
        // items linearly on each bound row. An item not in the list returns false.
        int index = this.items.indexOf(item);

        if(index != -1) {
            // The last row gets the thick border even when no gap follows it. This covers lists
            // whose final entry is a player or another row type.
            if(index == this.items.size() - 1)
                return true;
            else {
                // For players p0–p2 followed by the 20dp gap, p2 is at index 2 and index 3 is a
                // space cell, so p2 gets the thick border while p0 and p1 do not.
                HWMRankingAdapterItem nextItem = this.items.get(index + 1);
                if (nextItem instanceof HWMRankingSpaceCell)
                    return true;
            }
        }

        return false;
    }

    // ---------------- See Opponent Ranking ----------------
    public class HWMSeeFriendRankingCell extends HWMRankingAdapterItem {
        /**
         * title is used as a string resource id and iconId as an icon id for the avatar view. -1
         * marks either as unset.
         */
        public int title = -1;
        public int iconId = -1;
        public int textColor = R.color.white;
        public int backgroundColor = R.color.white;

        /**
         * This is an inner class, so creating one needs an adapter instance as its enclosing
         * object.
         */
        public HWMSeeFriendRankingCell(int title, int iconId, int textColor, int backgroundColor) {
            super();
            this.title = title;
            this.iconId = iconId;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Builds a 50dp row with an avatar, a name taking the free width and a 40dp arrow column. It
     * uses the same holder reuse and border rules as the default rows.
     */
    private View getSeeFriendCellView(HWMSeeFriendRankingCell cell, View view) {
        HWMSeeFriendRankingViewHolder holder = null;

        Object tag = (view != null) ? view.getTag() : null;
        if(tag != null && tag instanceof HWMSeeFriendRankingViewHolder)
            holder = (HWMSeeFriendRankingViewHolder)tag;

        if(view == null || holder == null) {
            // ---------------- Parent Layout ----------------
            LinearLayout listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

            // addBorder overwrites this height after binding, setting it to 50dp or 54dp.
            AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * dp));
            listLayout.setLayoutParams(listParams);

            // ---------------- Content Layout ----------------
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            listLayout.addView(contentLayout, contentParams);

            // ---------------- Player Image ----------------
            HWMPlayerImage playerImageView = new HWMPlayerImage(context, null, null, (int) (40 * dp), R.color.HWMMainColor, R.color.HWMMainColor);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);

            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams((int) (65 * dp), LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(playerImageView, imageParam);

            // ---------------- Opponent Name ----------------
            TextView playerName = new TextView(context);
            playerName.setTextSize(16);
            playerName.setPadding((int) (5 * dp), 0, 0, 0);
            playerName.setTextColor(ContextCompat.getColor(context, R.color.black));
            playerName.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            playerName.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams playerNameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            contentLayout.addView(playerName, playerNameParams);

            // ---------------- Right arrow --------------
            TextView arrowText = new TextView(context);
            // The string is drawn with the icon font set two lines below, so it shows as the arrow
            // glyph.
            arrowText.setText(R.string.fa_chevron_right);
            arrowText.setTextSize(20);
            arrowText.setTextColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            arrowText.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            arrowText.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams((int) (40 * dp), LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(arrowText, arrowParams);

            // ---------------- Separator Layout ----------------
            LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

            LinearLayout.LayoutParams seperatorLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
            listLayout.addView(separatorLayout, seperatorLayoutParam);

            view = listLayout;

            holder = new HWMSeeFriendRankingViewHolder();
            holder.parentListLayout = listLayout;
            holder.playerImageView = playerImageView;
            holder.matchOpponentName = playerName;
            holder.separatorLayout = separatorLayout;
            view.setTag(holder);
        }

        // Text and icon are set only when both ids are set. Otherwise the row keeps whatever its
        // views already hold.
        if(cell.title != -1 && cell.iconId != -1)
        {
            holder.matchOpponentName.setText(cell.title);
            // The cell's textColor and backgroundColor are handed to the avatar together with the
            // icon.
            holder.playerImageView.setIconTitle(cell.iconId, cell.textColor, cell.backgroundColor);
        }

        // Shares addBorder with the default rows because the holder extends the base holder that
        // carries both layouts.
        addBorder(holder, cell);

        return view;
    }

    // ---------------- Add facebook friend ----------------
    /**
     * Cell item shown to invite adding friends from facebook
     */
    public class HWMNewGameNoFacebookFriendAdapterItem extends HWMRankingAdapterItem {
        /**
         * Carries no data, because the row's image and label are fixed.
         */
        public HWMNewGameNoFacebookFriendAdapterItem() {
            super();
        }
    }

    /**
     * Display facebook add friend row
     */
    private View getNoFacebookFriendCellView(HWMNewGameNoFacebookFriendAdapterItem item, View view) {
        HWMNewGameNoFacebookFriendHolder holder = null;

        Object tag = (view != null) ? view.getTag() : null;
        if(tag != null && tag instanceof HWMNewGameNoFacebookFriendHolder)
            holder = (HWMNewGameNoFacebookFriendHolder)tag;

        if(view == null || holder == null) {

            // ---------------- Parent Layout ----------------
            LinearLayout listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

            // Starting height only, because the border step below resets it to 55dp or 59dp.
            AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (55 * dp));
            listLayout.setLayoutParams(listParams);

            //  ---------------- Content Relative Layout ----------------
            RelativeLayout rela = new RelativeLayout(context);

            LinearLayout.LayoutParams relaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            listLayout.addView(rela, relaParams);

            //  ---------------- Content Linear Layout ----------------
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            contentLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rela.addView(contentLayout, contentParams);

            // ---------------- Facebook Image Layout ----------------
            HWMPlayerImage imageView = new HWMPlayerImage(context, null, null, (int) (45 * dp), R.color.white, R.color.HWMMainColor);
            // The image is set once at build time. This is enough because nothing in the row
            // depends on the item.
            imageView.setImage(R.drawable.hwmroundfacebook);
            imageView.setGravity(Gravity.CENTER_HORIZONTAL);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) (55 * dp), LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(imageView, imageParams);

            // ---------------- Text Label Layout ----------------
            TextView label = new TextView(context);
            label.setPadding((int) (5 * dp), 0, 0, 0);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextSize(18);
            label.setText(R.string.kAddFriendFromFacebook);
            label.setTextColor(ContextCompat.getColor(context, R.color.HWMFacebookColor));
            label.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoRegular.otf"));

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            contentLayout.addView(label, labelParams);

            // ---------------- Separator Layout ----------------
            LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
            listLayout.addView(separatorLayout, separatorParams);

            view = listLayout;

            holder = new HWMNewGameNoFacebookFriendHolder();
            holder.parentListLayout = listLayout;
            holder.separatorLayout = separatorLayout;

            view.setTag(holder);
        }

        // Mirrors addBorder but based on a 55dp row, so a thick 4dp separator makes the row 59dp
        // and the content keeps its 55dp share.
        AbsListView.LayoutParams paramsListLayout = (AbsListView.LayoutParams) holder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams paramsSeparatorLayout = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

        if(shouldDisplayBigBorder(item)) {
            paramsSeparatorLayout.height = (int) (4 * dp);
            paramsListLayout.height = (int) (59 * dp);
        }
        else {
            paramsSeparatorLayout.height = (int) (0.5 * dp);
            paramsListLayout.height = (int) (55 * dp);
        }

        holder.parentListLayout.setLayoutParams(paramsListLayout);
        holder.separatorLayout.setLayoutParams(paramsSeparatorLayout);

        return view;
    }

    // ---------------- Adapter common ----------------
    public class HWMRankingAdapterItem {}

    /**
     * A ranked player row. Its position in items gives the displayed rank.
     */
    public class HWMRankingDefaultCell extends HWMRankingAdapterItem {
        /**
         * May be null, in which case the row shows the unknown-name text and the starting points.
         */
        public HWMUser user;

        public HWMRankingDefaultCell(HWMUser user) {
            super();
            this.user = user;
        }
    }

    /**
     * An empty spacer row with no tag. It also marks the row before it for a thick border.
     */
    private class HWMRankingSpaceCell extends HWMRankingAdapterItem {
        /**
         * Overwritten by the constructor. populateList passes 20 after the players and
         * CELL_SPACE_HEIGHT after the current user.
         */
        public float spaceSize = CELL_SPACE_HEIGHT;

        public HWMRankingSpaceCell(float spaceSize) {
            super();
            this.spaceSize = spaceSize;
        }
    }

    /**
     * Holds the two layouts that border sizing changes, so addBorder can handle any subclass.
     */
    static class HWMRankingBaseCellHolder {
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
    }

    /**
     * Caches the views of a default row so that rebinding skips the build step.
     */
    static class HWMRankingDefaultCellHolder extends HWMRankingBaseCellHolder {
        TextView userRankingTextView;
        HWMPlayerImage playerImageView;
        TextView usernameTextView;
        TextView userRankingPointsTextView;
    }

    /**
     * Caches the avatar and name views that get updated when a see-friend row is rebound.
     */
    static class HWMSeeFriendRankingViewHolder extends HWMRankingBaseCellHolder {
        HWMPlayerImage playerImageView;
        TextView matchOpponentName;
    }

    /**
     * Adds no fields. Its type alone lets the tag check tell invite rows apart from other recycled
     * rows.
     */
    static class HWMNewGameNoFacebookFriendHolder extends HWMRankingBaseCellHolder {
    }
}
