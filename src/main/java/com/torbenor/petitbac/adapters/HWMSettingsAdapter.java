/*
 * Turns a list of JSONObject row descriptions into settings rows for a ListView: section headers,
 * plain rows, rows with a switch, a row showing the current user's first name, a follow row with a
 * coin icon, and blank spacers. populateList maps each object's settingsCellType to one of the
 * nested item classes. getView then picks a builder by item class, and that builder either reuses
 * a recycled row through the holder in its tag or builds a new LinearLayout tree. The density
 * field is written by getView and read by every builder and by addBorder, so they rely on getView
 * having run first. Switch rows read and write the sound preference and the Parse installation's
 * notifications list.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.ParseInstallation;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSettingsCellDetailType;
import com.torbenor.petitbac.enums.HWMSettingsCellType;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWMSettingsAdapter extends BaseAdapter {

    /**
     * Rows in display order. populateList rebuilds it, getView reads it by position, and
     * shouldDisplayBigBorder looks at each row's neighbour in it.
     */
    private List<HWMSettingsAdapterItem> items = new ArrayList<>();
    /**
     * Used to create every view and to resolve colors, fonts and header strings.
     */
    private Context context;
    /**
     * Screen density, refreshed on each getView call before any builder runs; every dp size here
     * is multiplied by it, e.g. 2.0 turns CELL_DEFAULT_HEIGHT into 100 px.
     */
    private float dp;
    /**
     * Row height in dp before the density multiplier; addBorder adds 4 dp to it when a thick
     * separator is drawn.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50f;
    /**
     * Height of spacer rows in dp, e.g. 80 px at density 2.
     */
    private static final float CELL_SPACE_HEIGHT = 40f;

    // Constructor
    public HWMSettingsAdapter(Context c) {
        // Header titles are resolved from this context inside populateList, so it must be valid
        // before that call.
        this.context = c;
    }

    // Methods
    public void populateList(List<JSONObject> datas) {
        // Clearing first makes each call replace the rows instead of appending; an empty input
        // leaves the adapter with zero rows.
        items.clear();
        if (datas.size() > 0) {
            for (JSONObject obj : datas) {
                // Null entries are skipped, so they add no row and don't shift the index of later
                // rows.
                if (obj == null)
                    continue;

                // The type is stored as the enum object itself, not as a string or int, so whoever
                // builds the data must put an HWMSettingsCellType value under this key.
                HWMSettingsCellType cellType = (HWMSettingsCellType) obj.opt("settingsCellType");
                switch (cellType) {
                    case kCellTypeHeader:
                        // Headers keep only the resolved title; the rest of the object is dropped.
                        items.add(new HWMSettingsHeaderCell(obj.optInt("settingsHeaderTitleId")));
                        break;
                    case kCellTypeSwitch:
                        // Switch, username, default and follow rows keep the whole JSONObject,
                        // which setCellHolderDatas reads on every bind.
                        items.add(new HWMSettingsSwitchCell(obj));
                        break;
                    case kCellTypeUsername:
                        items.add(new HWMSettingsUsernameCell(obj));
                        break;
                    case kCellTypeDefault:
                        items.add(new HWMSettingsDefaultCell(obj));
                        break;
                    case kCellTypeFollowUs:
                        items.add(new HWMSettingFollowUsCell(obj));
                        break;
                    case kCellTypeSpace:
                        // Spacers carry no data at all.
                        items.add(new HWMSettingsSpaceCell());
                        break;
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
        // The position doubles as the id, so ids stay tied to positions and change whenever
        // populateList reorders rows.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Read on every bind from the parent's resources, so a builder called outside getView
        // would use whatever density was stored last, or 0 before the first bind.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMSettingsAdapterItem itemAtIndex = this.items.get(position);
        // Username, follow and switch cells all subclass HWMSettingsDefaultCell, so their checks
        // must stay ahead of the plain default check; otherwise instanceof would route them to
        // getCellDefaultView.
        if (itemAtIndex instanceof HWMSettingsHeaderCell) {
            view = getCellHeaderView((HWMSettingsHeaderCell) itemAtIndex, view);
        } else if (itemAtIndex instanceof HWMSettingsSwitchCell) {
            HWMSettingsSwitchCell item = (HWMSettingsSwitchCell) itemAtIndex;
            // The detail type tells the switch builder which setting the switch reads and writes.
            view = getCellSwitchView(item, view, item.cellDetailType);
        } else if (itemAtIndex instanceof HWMSettingsUsernameCell) {
            view = getCellUsernameView((HWMSettingsUsernameCell) itemAtIndex, view);
        } else if (itemAtIndex instanceof HWMSettingFollowUsCell) {
            view = getCellFollowUsView((HWMSettingFollowUsCell) itemAtIndex, view);
        } else if (itemAtIndex instanceof HWMSettingsDefaultCell) {
            view = getCellDefaultView((HWMSettingsDefaultCell) itemAtIndex, view);
        } else if (itemAtIndex instanceof HWMSettingsSpaceCell) {
            view = getCellSpaceView((HWMSettingsSpaceCell) itemAtIndex, view);
        }
        // The recycled view is returned untouched only if the item matches none of the six
        // classes.
        return view;
    }

    private View getCellSpaceView(HWMSettingsSpaceCell item, View view) {
        // Spacer rows ignore the recycled view and are rebuilt on every bind with a fixed height
        // and no border.
        LinearLayout child = new LinearLayout(context);
        child.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) (dp * CELL_SPACE_HEIGHT)));
        return child;
    }

    private View getCellHeaderView(HWMSettingsHeaderCell cell, View view) {
        HWMShopHeaderViewHolder viewHolder = null;
        if (view != null) {
            Object viewTag = view.getTag();
            // Only a header holder is reused here; any other recycled row is left aside and a new
            // header is built.
            if (viewTag != null && viewTag instanceof HWMShopHeaderViewHolder)
                viewHolder = (HWMShopHeaderViewHolder) viewTag;
        }

        if (view == null || viewHolder == null) {
            // Parent list layout
            LinearLayout parentListLayout = new LinearLayout(context);
            view = parentListLayout;
            parentListLayout.setOrientation(LinearLayout.HORIZONTAL);
            ListView.LayoutParams parentListLayoutParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) (dp * CELL_DEFAULT_HEIGHT));
            parentListLayout.setLayoutParams(parentListLayoutParams);

            TextView headerTextView = new TextView(context);
            // setTextSize with a plain float is in sp, so the title scales with the user's font
            // size setting.
            headerTextView.setTextSize(20f); //20sp
            headerTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            headerTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            headerTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
            // Width 0 with weight 1 lets the title take the whole row width left after its margin.
            LinearLayout.LayoutParams headerLinearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // At density 2 this gives a 40 px left margin and a 10 px bottom margin, so the title
            // sits near the bottom edge.
            headerLinearLayoutParams.setMargins((int) (20 * dp), 0, 0, (int) (5 * dp));
            parentListLayout.addView(headerTextView, headerLinearLayoutParams);

            viewHolder = new HWMShopHeaderViewHolder();
            viewHolder.headerTitle = headerTextView;
            view.setTag(viewHolder);
        }

        // Runs for both fresh and recycled rows, so a recycled header always shows this cell's
        // title.
        viewHolder.headerTitle.setText(cell.title);
        return view;
    }

    public View getCellDefaultView(HWMSettingsDefaultCell cell, View view) {
        HWMSettingsDefaultCellHolder viewHolder = null;
        if (view != null) {
            Object viewTag = view.getTag();
            // Username and follow rows are tagged with a string instead of a holder, so they are
            // never picked up for reuse here.
            if (viewTag != null && !viewTag.equals("usernameCell")) {
                // The switch holder subclasses this holder, so without the second check a switch
                // row could be reused as a plain row and keep its switch and changed weights.
                if (viewTag instanceof HWMSettingsDefaultCellHolder && !(viewTag instanceof HWMSettingsSwitchCellHolder)) {
                    viewHolder = (HWMSettingsDefaultCellHolder) viewTag;
                }
            }
        }

        if (view == null || viewHolder == null) {
            // Parent list layout
            LinearLayout parentListLayout = new LinearLayout(context);
            view = parentListLayout;
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // Initial height only; addBorder resets it on every bind depending on the next row.
            ListView.LayoutParams parentListLayoutParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) (dp * CELL_DEFAULT_HEIGHT));
            parentListLayout.setLayoutParams(parentListLayoutParams);

            // A layout containing the cell's different elements
            LinearLayout elementsLayout = new LinearLayout(context);
            elementsLayout.setOrientation(LinearLayout.HORIZONTAL);
            elementsLayout.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));
            // Height 0 with weight 1 makes the elements row fill all height left after the
            // separator.
            parentListLayout.addView(elementsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

            // Left layout
            LinearLayout leftLayout = new LinearLayout(context);
            leftLayout.setOrientation(LinearLayout.VERTICAL);
            // Left and middle columns share the width 15:85; the right column has weight 0 and
            // gets no width until getCellSwitchView reweights it.
            elementsLayout.addView(leftLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f));

            // Middle layout
            LinearLayout middleLayout = new LinearLayout(context);
            middleLayout.setOrientation(LinearLayout.HORIZONTAL);
            elementsLayout.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 85f));

            // Right layout
            LinearLayout rightLayout = new LinearLayout(context);
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            elementsLayout.addView(rightLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f));

            ImageView settingsIconImageView = new ImageView(context);
            settingsIconImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            TextView settingsIconTextView = new TextView(context);
            settingsIconTextView.setTextSize(24f);
            settingsIconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            settingsIconTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            settingsIconTextView.setGravity(Gravity.CENTER);
            settingsIconTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The icon is a glyph drawn in the icon font, set from the settingsIcon string
            // resource in setCellHolderDatas.
            leftLayout.addView(settingsIconTextView);

            TextView settingsTitleTextView = new TextView(context);
            settingsTitleTextView.setTextSize(19f);
            settingsTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            settingsTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            settingsTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
            settingsTitleTextView.setPadding((int) (0 * dp), 0, 0, 0);
            middleLayout.addView(settingsTitleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

            LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // The separator starts at 0.5 dp, cast to int: 1 px at density 2, 0 px at density 1.
            parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

            viewHolder = new HWMSettingsDefaultCellHolder();
            viewHolder.parentListLayout = parentListLayout;
            viewHolder.rightLayout = rightLayout;
            viewHolder.middleLayout = middleLayout;
            viewHolder.separatorLayout = separatorLayout;
            viewHolder.settingsIconTextView = settingsIconTextView;
            viewHolder.settingsIconImageView = settingsIconImageView;
            viewHolder.settingsTitleTextView = settingsTitleTextView;
            // Tagging the holder lets the next bind of a plain row reuse this tree instead of
            // rebuilding it.
            view.setTag(viewHolder);
        }

        // Data first, then border; both run for fresh and recycled rows so nothing from a previous
        // cell remains.
        setCellHolderDatas(viewHolder, cell);
        addBorder(viewHolder, cell);
        return view;
    }

    public View getCellUsernameView(HWMSettingsDefaultCell cell, View view) {
        // Parent list layout
        LinearLayout parentListLayout = new LinearLayout(context);
        parentListLayout.setOrientation(LinearLayout.VERTICAL);
        parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        ListView.LayoutParams parentListLayoutParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) (dp * CELL_DEFAULT_HEIGHT));
        parentListLayout.setLayoutParams(parentListLayoutParams);

        // A layout containing the cell's different elements
        LinearLayout elementsLayout = new LinearLayout(context);
        elementsLayout.setOrientation(LinearLayout.HORIZONTAL);
        elementsLayout.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));
        parentListLayout.addView(elementsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // Left layout
        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        elementsLayout.addView(leftLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f));

        // Middle layout
        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Columns here are weighted 15:40:45 so the right column has room for the name.
        elementsLayout.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40f));

        // Right layout
        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (15 * dp), (int) (0 * dp));
        elementsLayout.addView(rightLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 45f));

        ImageView settingsIconImageView = new ImageView(context);
        settingsIconImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView settingsIconTextView = new TextView(context);
        settingsIconTextView.setTextSize(24f);
        settingsIconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
        settingsIconTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        settingsIconTextView.setGravity(Gravity.CENTER);
        settingsIconTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftLayout.addView(settingsIconTextView);

        TextView settingsTitleTextView = new TextView(context);
        settingsTitleTextView.setTextSize(19f);
        settingsTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        settingsTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        settingsTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        settingsTitleTextView.setPadding((int) (0 * dp), 0, 0, 0);
        middleLayout.addView(settingsTitleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        HWMAutoResizeTextView topNumberTextView = new HWMAutoResizeTextView(context);
        topNumberTextView.setTextSize(17f);
        // One line only; the minimum size of 12 against a start of 17 gives the text room to
        // shrink when the name is long.
        topNumberTextView.setMaxLines(1);
        topNumberTextView.setMinTextSize(12f);
        topNumberTextView.setSingleLine();
        topNumberTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        topNumberTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        topNumberTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        topNumberTextView.setPadding((int) (0 * dp), 0, 0, 0);
        // Shows the current Parse user's firstName, or an empty string when that field is null.
        topNumberTextView.setText((HWMUser.getParseCurrentUser().getString("firstName")) != null ? HWMUser.getParseCurrentUser().getString("firstName") : "");
        rightLayout.addView(topNumberTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        LinearLayout separatorLayout = new LinearLayout(context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

        HWMSettingsDefaultCellHolder viewHolder = new HWMSettingsDefaultCellHolder();
        viewHolder.parentListLayout = parentListLayout;
        viewHolder.rightLayout = rightLayout;
        viewHolder.middleLayout = middleLayout;
        viewHolder.separatorLayout = separatorLayout;
        viewHolder.settingsIconTextView = settingsIconTextView;
        viewHolder.settingsIconImageView = settingsIconImageView;
        viewHolder.settingsTitleTextView = settingsTitleTextView;
        // A string tag instead of a holder keeps this row out of reuse by the header, default and
        // switch builders, each of which looks only for its own holder type.
        parentListLayout.setTag("usernameCell");

        setCellHolderDatas(viewHolder, cell);
        addBorder(viewHolder, cell);
        // The tree is returned directly since view was never reassigned.
        return parentListLayout;
    }

    public View getCellFollowUsView(HWMSettingsDefaultCell cell, View view) {
        // Parent list layout
        LinearLayout parentListLayout = new LinearLayout(context);
        parentListLayout.setOrientation(LinearLayout.VERTICAL);
        parentListLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        ListView.LayoutParams parentListLayoutParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) (dp * CELL_DEFAULT_HEIGHT));
        parentListLayout.setLayoutParams(parentListLayoutParams);

        // A layout containing the cell's different elements
        LinearLayout elementsLayout = new LinearLayout(context);
        elementsLayout.setOrientation(LinearLayout.HORIZONTAL);
        elementsLayout.setPadding((int) (0 * dp), (int) (2 * dp), (int) (5 * dp), (int) (2 * dp));
        parentListLayout.addView(elementsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // Left layout
        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        elementsLayout.addView(leftLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f));

        // Middle layout
        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Columns are weighted 15:60:25; the narrow right column holds the "+" label and the coin
        // image.
        elementsLayout.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));

        // Right layout
        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (15 * dp), (int) (0 * dp));
        elementsLayout.addView(rightLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 25f));

        ImageView settingsIconImageView = new ImageView(context);
        settingsIconImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView settingsIconTextView = new TextView(context);
        settingsIconTextView.setTextSize(24f);
        settingsIconTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
        settingsIconTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        settingsIconTextView.setGravity(Gravity.CENTER);
        settingsIconTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftLayout.addView(settingsIconTextView);

        TextView settingsTitleTextView = new TextView(context);
        settingsTitleTextView.setTextSize(19f);
        settingsTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        settingsTitleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        settingsTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        settingsTitleTextView.setPadding((int) (0 * dp), 0, 0, 0);
        middleLayout.addView(settingsTitleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        TextView topNumberTextView = new TextView(context);
        topNumberTextView.setTextSize(16f);
        topNumberTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        topNumberTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        topNumberTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        topNumberTextView.setPadding((int) (0 * dp), 0, (int) (5*dp), 0);
        topNumberTextView.setText("+");
        // The "+" label and the coin image split the right column 60:40.
        rightLayout.addView(topNumberTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60f));

        ImageView potIcon = new ImageView(context);
        potIcon.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40f));
        potIcon.setPadding((int)(0*dp), 0, (int) (5*dp), 0);
        potIcon.setImageResource(R.drawable.hwmsolocoin);
        rightLayout.addView(potIcon);

        LinearLayout separatorLayout = new LinearLayout(context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        parentListLayout.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

        HWMSettingsDefaultCellHolder viewHolder = new HWMSettingsDefaultCellHolder();
        viewHolder.parentListLayout = parentListLayout;
        viewHolder.rightLayout = rightLayout;
        viewHolder.middleLayout = middleLayout;
        viewHolder.separatorLayout = separatorLayout;
        viewHolder.settingsIconTextView = settingsIconTextView;
        viewHolder.settingsIconImageView = settingsIconImageView;
        viewHolder.settingsTitleTextView = settingsTitleTextView;
        // Reuses the username row's string tag, so this row is also never recycled by the other
        // builders.
        parentListLayout.setTag("usernameCell");

        setCellHolderDatas(viewHolder, cell);
        addBorder(viewHolder, cell);
        return parentListLayout;
    }

    /**
     * This builds on the default row by adding a switch on the right. On reuse, the texts, icons
     * and border are refreshed before the switch state is set.
     */
    public View getCellSwitchView(HWMSettingsDefaultCell cell, View view, final HWMSettingsCellDetailType cellDetailType) {
        HWMSettingsSwitchCellHolder viewHolder = null;
        if (view != null) {
            Object viewTag = view.getTag();
            // Only a switch holder is reused; on that path data and border are refreshed here
            // because the build path below gets them from getCellDefaultView.
            if (viewTag != null && viewTag instanceof HWMSettingsSwitchCellHolder) {
                viewHolder = (HWMSettingsSwitchCellHolder) viewTag;
                // On this reuse path the data and the border are both refreshed.
                setCellHolderDatas(viewHolder, cell);
                addBorder(viewHolder, cell);
            }
        }

        if (view == null || viewHolder == null) {
            // The recycled view is passed on, so a plain default row can be reused and then turned
            // into a switch row; data and border are already applied inside this call.
            view = getCellDefaultView(cell, view);
            if (view != null) {
                Object v = view.getTag();
                if (v != null && v instanceof HWMSettingsDefaultCellHolder) {
                    HWMSettingsDefaultCellHolder parentHolder = (HWMSettingsDefaultCellHolder) v;

                    Switch switchBtn = new Switch(context);
                    // Weights become left 15, middle 45, right 40, summing to 100, so the right
                    // column gets 40% of the free width.
                    parentHolder.middleLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 45f));

                    parentHolder.rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40f));
                    LinearLayout tmpLayout = new LinearLayout(context);
                    // Spacers at 0.1 above and below give the switch 80% of the column height and
                    // center it vertically.
                    parentHolder.rightLayout.addView(tmpLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f));
                    parentHolder.rightLayout.addView(switchBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f));
                    parentHolder.rightLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                    tmpLayout = new LinearLayout(context);
                    parentHolder.rightLayout.addView(tmpLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f));

                    HWMSettingsSwitchCellHolder viewHolderSwitch = new HWMSettingsSwitchCellHolder();
                    viewHolderSwitch.parentListLayout = parentHolder.parentListLayout;
                    viewHolderSwitch.middleLayout = parentHolder.middleLayout;
                    viewHolderSwitch.rightLayout = parentHolder.rightLayout;
                    viewHolderSwitch.separatorLayout = parentHolder.separatorLayout;
                    viewHolderSwitch.settingsIconTextView = parentHolder.settingsIconTextView;
                    viewHolderSwitch.settingsIconImageView = parentHolder.settingsIconImageView;
                    viewHolderSwitch.settingsTitleTextView = parentHolder.settingsTitleTextView;
                    viewHolderSwitch.settingsSwitch = switchBtn;
                    view = viewHolderSwitch.parentListLayout;
                    // Retagging with the switch holder sends later binds of this row down the
                    // reuse path above.
                    view.setTag(viewHolderSwitch);
                    viewHolder = viewHolderSwitch;
                }
            }
        }

        // The old listener is detached first so the setChecked calls below don't fire it and write
        // a preference or save the installation for a state change the user never made.
        viewHolder.settingsSwitch.setOnCheckedChangeListener(null);
        if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeSounds) {
            // Sound is on by default when the preference was never saved.
            Boolean shouldPlaySound = HWMUserPreferences.getInstance().getBoolean("shouldPlaySound", true);
            viewHolder.settingsSwitch.setChecked(shouldPlaySound);
        }
        else if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeNotifications) {
            List<String> notifications = new ArrayList<>();
            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            if (currentInstallation.get("notifications") != null)
                notifications = (ArrayList<String>) currentInstallation.get("notifications");
            // An "all" entry means notifications are off, so the switch is checked when it is
            // absent; a missing list counts as empty and gives a checked switch.
            viewHolder.settingsSwitch.setChecked(!notifications.contains("all"));
        }

        // A new listener is attached on every bind, capturing this row's detail type; a null or
        // other detail type makes it do nothing.
        viewHolder.settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeSounds) {
                    HWMUserPreferences.getInstance().saveBoolean("shouldPlaySound", b);
                    System.out.println("Sounds are " + ((b == false) ? "disabled" : "enabled"));
                } else if (cellDetailType == HWMSettingsCellDetailType.kCellDetailTypeNotifications) {
                    System.out.println("Notifications are " + ((b == false) ? "disabled" : "enabled"));

                    List<String> notifications = new ArrayList<>();
                    ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                    if (currentInstallation.get("notifications") != null)
                        notifications = (ArrayList<String>) currentInstallation.get("notifications");
                    // Checking removes "all" and unchecking adds it, matching the read rule above.
                    if (b == true)
                        notifications.remove("all");
                    else
                        notifications.add("all");
                    currentInstallation.put("notifications", notifications);
                    // saveEventually defers the upload of the updated list rather than blocking
                    // the UI thread.
                    currentInstallation.saveEventually();
                }
            }
        });
        return view;
    }

    private void setCellHolderDatas(HWMSettingsDefaultCellHolder viewHolder, HWMSettingsDefaultCell cell) {
        JSONObject aCellDatas = cell.data;
        if (aCellDatas != null) {
            // -1 marks an id the row doesn't use; optInt returns 0 for a missing key, so the data
            // must carry -1 explicitly for each unused id.
            int settingsTitleId = aCellDatas.optInt("settingsTitleId");
            int settingsIconId = aCellDatas.optInt("settingsIcon");
            int settingsIconImageId = aCellDatas.optInt("settingsImageId");

            if (settingsTitleId != -1 && viewHolder.settingsTitleTextView != null) {
                viewHolder.settingsTitleTextView.setText(settingsTitleId);
            }

            // The icon glyph wins when both ids are set; the image is only used when the glyph id
            // is -1 or there is no glyph view.
            if (settingsIconId != -1 && viewHolder.settingsIconTextView != null) {
                viewHolder.settingsIconTextView.setText(settingsIconId);
            } else if (settingsIconImageId != -1 && viewHolder.settingsIconImageView != null) {
                viewHolder.settingsIconImageView.setImageResource(settingsIconImageId);
            }
        }
    }

    private void addBorder(HWMSettingsDefaultCellHolder viewHolder, HWMSettingsAdapterItem cell) {
        boolean shouldSetBigBorder = shouldDisplayBigBorder(cell);
        // These casts hold because every builder that calls addBorder created these views with
        // ListView and LinearLayout params.
        ListView.LayoutParams parentListLayoutParams = (ListView.LayoutParams) viewHolder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams) viewHolder.separatorLayout.getLayoutParams();
        // At density 2 a thick border gives an 8 px separator in a 108 px row, a thin one 1 px in
        // 100 px; the row grows by the separator's 4 dp so the content stays at 50 dp.
        if (shouldSetBigBorder) {
            separatorLayoutParams.height = (int) (dp * 4.0f);
            parentListLayoutParams.height = (int) (dp * (CELL_DEFAULT_HEIGHT + 4.0f));
        } else {
            separatorLayoutParams.height = (int) (dp * 0.5f);
            parentListLayoutParams.height = (int) (dp * CELL_DEFAULT_HEIGHT);
        }
        // The changed params are set back so the new heights take effect on the next layout.
        viewHolder.parentListLayout.setLayoutParams(parentListLayoutParams);
        viewHolder.separatorLayout.setLayoutParams(separatorLayoutParams);
    }

    private boolean shouldDisplayBigBorder(HWMSettingsAdapterItem cell) {
        boolean shouldSetBigBorder = false;
        // None of the item classes overrides equals, so indexOf finds this exact object by a
        // linear scan on every bind.
        final int idx = items.indexOf(cell);
        if (idx != -1) {
            // The last row always gets the thick separator.
            if (idx == items.size() - 1) {
                // The last object of the array, no need to ask data
                shouldSetBigBorder = true;
            } else {
                HWMSettingsAdapterItem tmp = items.get(idx + 1);
                // A row followed by a header or a spacer closes its section; e.g. in Header,
                // Switch, Default, Space the Switch row gets a thin line and the Default row a
                // thick one.
                if (tmp instanceof HWMSettingsHeaderCell || tmp instanceof HWMSettingsSpaceCell)
                    shouldSetBigBorder = true;
            }
        }
        return  shouldSetBigBorder;
    }

    // Helpers
    public class HWMSettingsAdapterItem {
    }

    /**
     * Holds only a ready-to-show title string.
     */
    private class HWMSettingsHeaderCell extends HWMSettingsAdapterItem {
        public String title;

        public HWMSettingsHeaderCell(int titleId) {
            super();
            // The title is resolved and upper-cased once, in the default locale, when the list is
            // populated.
            this.title = context.getString(titleId).toUpperCase();
        }
    }

    public class HWMSettingsDefaultCell extends HWMSettingsAdapterItem {
        /**
         * The initial empty object is always replaced by the constructor argument.
         */
        JSONObject data = new JSONObject();
        public HWMSettingsCellDetailType cellDetailType;

        public HWMSettingsDefaultCell(JSONObject data) {
            super();
            this.data = data;
            // A stored -1 leaves cellDetailType null; a switch row then gets no checked state and
            // its listener does nothing.
            if (-1 != data.optInt("settingsCellDetailType"))
                this.cellDetailType = (HWMSettingsCellDetailType) data.opt("settingsCellDetailType");
        }
    }

    /**
     * Adds no state; the subclass exists so getView can route it to getCellUsernameView.
     */
    public class HWMSettingsUsernameCell extends HWMSettingsDefaultCell {
        public HWMSettingsUsernameCell(JSONObject data) {
            super(data);
        }
    }

    /**
     * Adds no state; the subclass exists so getView can route it to getCellFollowUsView.
     */
    public class HWMSettingFollowUsCell extends HWMSettingsDefaultCell {
        public HWMSettingFollowUsCell(JSONObject data) {
            super(data);
        }
    }

    /**
     * Adds no state; the subclass exists so getView can route it to getCellSwitchView.
     */
    private class HWMSettingsSwitchCell extends HWMSettingsDefaultCell {
        public HWMSettingsSwitchCell(JSONObject data) {
            super(data);
        }
    }

    /**
     * Only its position in items matters: it draws an empty gap and makes the row before it draw a
     * thick border.
     */
    private class HWMSettingsSpaceCell extends HWMSettingsAdapterItem {
        private HWMSettingsSpaceCell() {
        }
    }

    // ViewHolders
    static class HWMShopHeaderViewHolder {
        /**
         * Cached title view of a recycled header row, found through the row's tag.
         */
        TextView headerTitle;
    }

    /**
     * Caches the views that setCellHolderDatas and addBorder change, so a recycled plain row is
     * updated without searching its tree.
     */
    static class HWMSettingsDefaultCellHolder {
        LinearLayout parentListLayout;
        LinearLayout middleLayout;
        LinearLayout rightLayout;
        LinearLayout separatorLayout;
        TextView settingsTitleTextView;
        TextView settingsIconTextView;
        ImageView settingsIconImageView;
    }

    /**
     * Being a subclass, it also passes instanceof checks for the default holder, which is why
     * getCellDefaultView excludes it explicitly.
     */
    static class HWMSettingsSwitchCellHolder extends HWMSettingsDefaultCellHolder {
        Switch settingsSwitch;
    }
}
