/*
 * Feeds a list view with one blank spacer row followed by one row per language that the language
 * manager reports as available. The constructor fills the item list. getView builds each language
 * row in code, or reuses a recycled row whose tag holds a cell holder, then fills in the name and
 * a check mark for the preferred language and sizes the bottom separator. A row gets a thick
 * separator and a taller height when it is the last item or the next item is a spacer. Screen
 * density is stored in a field on each getView call, and the private helpers scale by that field,
 * so they depend on getView having run first.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMLanguageManager;
import com.torbenor.petitbac.models.HWMLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for setting content in listView
 */
public class HWMLanguageAdapter extends BaseAdapter {

    /**
     * Heights in dp, multiplied by the stored density to get pixels; for example, 50 at density
     * 2.0 gives 100 px.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50;
    private static final float CELL_SPACE_HEIGHT = 40;

    /**
     * A list view position maps straight to an index here; after populateList, index 0 always
     * holds the spacer.
     */
    private List<HWMLanguageAdapterItem> items = new ArrayList();
    /**
     * Stays zero until the first getView call, so any size computed before then would be zero
     * pixels.
     */
    private float dp;

    private Context mContext;

    public HWMLanguageAdapter(Context context) {
        this.mContext = context;
        populateList();
    }

    /**
     * Rebuilds from scratch, so calling it again never duplicates rows; it does not notify the
     * list view itself.
     */
    public void populateList(){
        items.clear();

        items.add(new HWMSpaceCell());

        // Rows appear in the order the manager returns, all after the leading spacer.
        for (HWMLanguage language:HWMLanguageManager.getInstance().getAvailableLanguages()) {
            items.add(new HWMLanguageCell(language));
        }

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids shift whenever populateList changes the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Refreshed before any view is built because every helper below converts dp with this
        // value.
        dp = viewGroup.getResources().getDisplayMetrics().density;

        //Get item according to the position.
        Object item = items.get(i);

        View viewToReturn = null;

        // Only two item kinds exist, so anything that is not a spacer is cast to a language cell.
        if (item instanceof HWMSpaceCell) {
            viewToReturn = getCellSpaceView(view);
        } else {
            viewToReturn = getCellDefaultView((HWMLanguageCell) item, view);
        }

        return viewToReturn;
    }

    /**
     * Builds a new empty row on every call and never reuses the recycled view; at density 2.0 it
     * is 80 px tall.
     */
    private View getCellSpaceView(View itemView){
        LinearLayout spaceLayout = new LinearLayout(this.mContext);
        spaceLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int)(CELL_SPACE_HEIGHT * dp)));
        return spaceLayout;
    }

    public View getCellDefaultView(HWMLanguageCell item, View itemView) {
        //Create an Object Default CELL Holder in order to reuse element.
        HWMDefaultCellHolder defaultCellHolder = null;

        // A recycled view is reused only when its tag is a holder; spacer rows carry no tag, so
        // they fall through and a full row is built.
        if (itemView != null) {
            Object viewObject = itemView.getTag();
            if (viewObject != null && viewObject instanceof HWMDefaultCellHolder) {
                defaultCellHolder = (HWMDefaultCellHolder) itemView.getTag();
            }
        }

        if (itemView == null || defaultCellHolder == null) {
            //If there is no recycled view.

            LinearLayout parentListLayout = new LinearLayout(this.mContext);
            parentListLayout.setOrientation(LinearLayout.VERTICAL);
            parentListLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            parentListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int)(CELL_DEFAULT_HEIGHT * dp)));

            LinearLayout cellContentLayout = new LinearLayout(this.mContext);
            cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.setPadding((int) (0 * dp),
                    (int) (2 * dp),
                    (int) (5 * dp),
                    (int) (2 * dp));
            // Zero height with weight 1 lets the content take whatever height the separator
            // leaves.
            parentListLayout.addView(cellContentLayout,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 1f));

            LinearLayout iconContainerLayout = new LinearLayout(this.mContext);
            iconContainerLayout.setOrientation(LinearLayout.VERTICAL);
            // Weights 15 and 85 split the row width between icon and title, so the icon gets 15
            // percent.
            cellContentLayout.addView(iconContainerLayout,
                    new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 15f));

            LinearLayout titleContainerLayout = new LinearLayout(this.mContext);
            titleContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.addView(titleContainerLayout,
                    new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 85f));

            TextView cellIconView = new TextView(this.mContext);
            cellIconView.setTextSize(24);
            cellIconView.setTextColor(ContextCompat.getColor(mContext, R.color.HWMMainColor));
            // The icon is text drawn in an icon font, which is how the check string resource shows
            // as a glyph.
            cellIconView.setTypeface(HWMFontManager.getTypeface(mContext,"fonts/fontawesome-webfont.ttf"));
            cellIconView.setGravity(Gravity.CENTER);
            cellIconView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            iconContainerLayout.addView(cellIconView);

            TextView cellTitleView = new TextView(this.mContext);
            cellTitleView.setTextSize(19);
            cellTitleView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            cellTitleView.setTypeface(HWMFontManager.getTypeface(mContext,"fonts/HVD Fonts - MikadoMedium.otf"));
            cellTitleView.setGravity(Gravity.CENTER_VERTICAL);
            cellTitleView.setPadding((int)(0 * dp), 0, 0, 0);
            titleContainerLayout.addView(cellTitleView,
                    new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1));
            
            LinearLayout separatorLayout = new LinearLayout(this.mContext);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(mContext, (R.color.HWMCellRightArrowColor)));
            // Starts thin; addBorder sets the final separator height on every bind, including for
            // new rows.
            parentListLayout.addView(separatorLayout,
                    new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int)(0.5f * dp)));

            //Create an Object Default CELL Holder in order to optimize.
            HWMDefaultCellHolder objectDefaultCellHolder = new HWMDefaultCellHolder();
            objectDefaultCellHolder.parentListLayout = parentListLayout;
            itemView = parentListLayout;
            objectDefaultCellHolder.separatorLayout = separatorLayout;
            objectDefaultCellHolder.iconTextView = cellIconView;
            objectDefaultCellHolder.titleTextView = cellTitleView;

            // Keeping the holder in the tag lets later recycled rows skip the whole build above.
            itemView.setTag(objectDefaultCellHolder);
            defaultCellHolder = objectDefaultCellHolder;

        }

        //Set the views according to their objects.
        setCellHolderDatas(defaultCellHolder, item);

        //Set a CellBorder according to the position.
        addBorder(defaultCellHolder, item);

        return itemView;
    }

    /**
     * Set view Cell Title View according to objet cell text View with data and icon.
     *
     * @param defaultCellHolder     Element cell to load datas.
     * @param item                  Tableview Element Datas.
     */
    private void setCellHolderDatas(HWMDefaultCellHolder defaultCellHolder, HWMLanguageCell item) {
        if (item.language != null) {
            defaultCellHolder.titleTextView.setText(item.language.name);

            // An identifier of -1 never shows the check, even if the preferred language also has
            // -1. Clearing the text in the else branch stops a recycled row from keeping an old
            // check. When the language is null, both texts keep whatever the recycled row showed
            // before.
            if (item.language.languageIdentifier.value != -1 && item.language.languageIdentifier.value
                    == HWMLanguageManager.getInstance().getPreferredLanguage().languageIdentifier.value){
                defaultCellHolder.iconTextView.setText(R.string.fa_check);
            }
            else {
                defaultCellHolder.iconTextView.setText("");
            }
        }
    }

    /**
     * The casts hold because the row and separator were built with exactly these parameter types.
     * With the big border the row grows from 50 to 54 dp while the separator grows from 0.5 to 4
     * dp, so the content keeps 50 dp (54 − 4) instead of 49.5.
     */
    private void addBorder(HWMDefaultCellHolder holderCell, HWMLanguageAdapterItem item) {
        //Get the 2 Layoutparams that could be set according to the position.
        AbsListView.LayoutParams parentListLayoutParams =
                (AbsListView.LayoutParams) holderCell.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams =
                (LinearLayout.LayoutParams) holderCell.separatorLayout.getLayoutParams();

        if (this.shouldDisplayBigBorder(item)) {
            //If the big border needs to be displayed

            separatorLayoutParams.height = (int) (4f * dp);
            parentListLayoutParams.height = (int) (54f * dp);
        } else {
            separatorLayoutParams.height = (int) (0.5f * dp);
            parentListLayoutParams.height = (int) (CELL_DEFAULT_HEIGHT * dp);
        }

        // Setting the changed parameters back is what makes the view apply the new heights on its
        // next layout.
        holderCell.parentListLayout.setLayoutParams(parentListLayoutParams);
        holderCell.separatorLayout.setLayoutParams(separatorLayoutParams);
    }

    private boolean shouldDisplayBigBorder(HWMLanguageAdapterItem item) {
        // These item classes use default identity equality, so indexOf finds this exact object;
        // the scan runs on every bind. An item no longer in the list gives -1 and a thin border.
        int index = items.indexOf(item);
        if (index != -1) {
            // Example: with spacer, French, English, English sits at index 2, which equals size −
            // 1, so it gets the big border.
            if (index == items.size() - 1) {
                //If the current is the last one
                return true;
            }

            //Get the next object beyond that.
            HWMLanguageAdapterItem nextObject = items.get(index + 1);
            // A row directly before a spacer ends its group, so it gets the same thick border as
            // the last row.
            if (nextObject instanceof HWMSpaceCell) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base type for all items found in the list.
     */
    public class HWMLanguageAdapterItem {
    }

    //Item Space is a space without anything into it.
    private class HWMSpaceCell extends HWMLanguageAdapterItem {
    }

    /**
     * Cell displaying a language.
     */
    public class HWMLanguageCell extends HWMLanguageAdapterItem {
        /**
         * May be null; setCellHolderDatas then leaves the row's texts unchanged.
         */
        public HWMLanguage language;
        public HWMLanguageCell(HWMLanguage language) {
            this.language = language;
        }
    }

    //Object for helping displaying some datas into the cell.
    static class HWMDefaultCellHolder {

        /**
         * Kept so addBorder can change the row and separator heights without searching the view
         * tree.
         */
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;

        TextView titleTextView;
        TextView iconTextView;
    }
}
