/*
 * Feeds a list of albums, one row per album, with a thumbnail on the left, the album name beside
 * it, and a separator line at the bottom. populateList wraps each non-null JSON object as an album
 * cell and appends one space cell when the input is not empty. getView reads dp, then builds or
 * reuses a row and binds it in two steps: setCellHolderDatas sets the title and starts a
 * background thumbnail download, and addBorder sizes the separator. Each row is created once and
 * reused through a holder stored in its tag. The holder's albumId records which album the row
 * currently shows, so a late download for an album the row no longer shows is dropped. addBorder
 * gives the album just before the space cell, or at the very end, a thick 4dp separator and makes
 * its row taller so the content keeps its height.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIPlayerImage;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMImageAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWMFacebookAlbumsAdapter extends BaseAdapter {
    private static final float CELL_SPACE_HEIGHT = 40.0f;
    /**
     * Base album row height in dp. addBorder sets the final height of each row from it.
     */
    private static final float CELL_DEFAULT_HEIGHT = 50.0f;

    private Context context;
    private float dp;

    /**
     * Read by position in getView and searched by ShouldDisplayBigBorder to find a cell's
     * neighbour.
     */
    private List<HWMFacebookAlbumsItem> items = new ArrayList<HWMFacebookAlbumsItem>();

    public class HWMFacebookAlbumsItem {

    }

    public class HWMFacebookAlbumsDefaultCell extends HWMFacebookAlbumsItem {
        public JSONObject data = new JSONObject();

        public HWMFacebookAlbumsDefaultCell(JSONObject data) {
            this.data = data;
        }
    }

    private class HWMSpaceCell extends HWMFacebookAlbumsItem {

    }

    public HWMFacebookAlbumsAdapter(Context context) {
        super();

        this.context = context;
    }

    /**
     * Clears the list, wraps each non-null object, then appends one space cell only if params was
     * not empty. Example: three objects with one null give two album cells plus a space cell, so
     * the count is 3. An empty params gives 0. Observers are not notified here.
     */
    public void populateList(List<JSONObject> params) {
        items.clear();

        if (params.size() > 0) {
            for(JSONObject param : params) {
                if(param == null) {
                    continue;
                }

                HWMFacebookAlbumsDefaultCell item = new HWMFacebookAlbumsDefaultCell(param);
                items.add(item);
            }

            HWMSpaceCell item = new HWMSpaceCell();
            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stored in a field because every builder and addBorder read dp, so it must be set before
        // they run.
        dp = parent.getResources().getDisplayMetrics().density;

        HWMFacebookAlbumsItem item = items.get(position);

        // Space cells get a spacer, and every other item is cast to an album cell.
        return (item instanceof HWMSpaceCell) ? getCellSpaceView(convertView) : getCellDefaultView((HWMFacebookAlbumsDefaultCell) item, convertView);
    }

    /**
     * Always builds a new, untagged spacer 40dp tall, for example 120px at density 3.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout layout = new LinearLayout(context);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(CELL_SPACE_HEIGHT*dp));
        layout.setLayoutParams(params);

        return layout;
    }

    /**
     * albumId is the album the row is currently bound to. The download callback checks it before
     * drawing its bitmap.
     */
    static class HWMFacebookAlbumsDefaultCellHolder
    {
        LinearLayout parentListLayout;
        LinearLayout separatorLayout;
        ImageView albumImageView;
        TextView titleTextView;
        String albumId;
    }

    public View getCellDefaultView(HWMFacebookAlbumsDefaultCell cellModel, View convertView) {
        View view = convertView;
        HWMFacebookAlbumsDefaultCellHolder cellHolder = null;

        if(view != null) {
            Object tag = view.getTag();

            // Only a view tagged with this holder type is reused. Spacers carry no tag, so a
            // recycled spacer falls through and a full album row is built instead.
            if(tag != null && (tag instanceof HWMFacebookAlbumsDefaultCellHolder)) {
                cellHolder = (HWMFacebookAlbumsDefaultCellHolder)tag;
            }
        }

        if(view == null || cellHolder == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Starting height only; addBorder overwrites it on every bind.
            AbsListView.LayoutParams lparam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(CELL_DEFAULT_HEIGHT*dp));
            linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            linearLayout.setLayoutParams(lparam);

            view = linearLayout;

            LinearLayout autolayoutSeparator = new LinearLayout(context);
            autolayoutSeparator.setOrientation(LinearLayout.HORIZONTAL);
            autolayoutSeparator.setPadding((int)(0.0f*dp), (int)(0.0f*dp), (int)(5.0f*dp), (int)(0.0f*dp));
            // A height of 0 with weight 1 lets this horizontal strip fill whatever height the
            // separator below leaves.
            LinearLayout.LayoutParams lparamHorizontalLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            linearLayout.addView(autolayoutSeparator, lparamHorizontalLinearLayout);

            LinearLayout subLinearLayout1 = new LinearLayout(context);
            subLinearLayout1.setOrientation(LinearLayout.VERTICAL);
            // The thumbnail column is a fixed 50dp wide and takes the strip's full height.
            LinearLayout.LayoutParams lparamAlbumImageLayout = new LinearLayout.LayoutParams((int)(CELL_DEFAULT_HEIGHT*dp), LinearLayout.LayoutParams.MATCH_PARENT);
            autolayoutSeparator.addView(subLinearLayout1, lparamAlbumImageLayout);

            LinearLayout subLinearLayout2 = new LinearLayout(context);
            subLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            // The title column has weight 100. The right column has width 0 and weight 0, so it
            // takes no space and the title gets all the remaining width.
            LinearLayout.LayoutParams lparamTitleLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100.0f);
            autolayoutSeparator.addView(subLinearLayout2, lparamTitleLayout);

            LinearLayout subLinearLayout3 = new LinearLayout(context);
            subLinearLayout3.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lparamRightLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
            autolayoutSeparator.addView(subLinearLayout3, lparamRightLayout);

            ImageView albumImageView = new ImageView(context);
            albumImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            albumImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            albumImageView.setAdjustViewBounds(true);
            albumImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            subLinearLayout1.addView(albumImageView);

            HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
            titleTextView.setTextSize(19.0f);
            titleTextView.setMaxLines(2);
            titleTextView.setMinTextSize(12.0f);
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            Typeface robotoFont = HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf");
            titleTextView.setTypeface(robotoFont);
            titleTextView.setGravity(Gravity.CENTER_VERTICAL);
            titleTextView.setPadding((int)(10*dp), 0, 0, 0);
            LinearLayout.LayoutParams lparam_frag_container_view = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            subLinearLayout2.addView(titleTextView, lparam_frag_container_view);

            LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Default 0.5dp separator, which is 1px at density 2. addBorder resets it on every
            // bind.
            LinearLayout.LayoutParams separatorlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(0.5*dp));
            linearLayout.addView(separatorLayout, separatorlayoutparams);

            cellHolder = new HWMFacebookAlbumsDefaultCellHolder();
            cellHolder.parentListLayout = linearLayout;
            cellHolder.separatorLayout = separatorLayout;
            cellHolder.albumImageView = albumImageView;
            cellHolder.titleTextView = titleTextView;

            view.setTag(cellHolder);
        }

        // Binding comes after the build-or-reuse branch, so new and recycled rows go through the
        // same data and border steps.
        setCellHolderDatas(cellHolder, cellModel);
        // The border is recomputed on every bind because a recycled row may still have the thick
        // separator of the last album.
        addBorder(cellHolder, cellModel);

        return view;
    }

    private void setCellHolderDatas(final HWMFacebookAlbumsDefaultCellHolder cellHolder, HWMFacebookAlbumsDefaultCell cellModel) {
        JSONObject albumData = cellModel.data;
        // Clears the old thumbnail and the expected id first. A pending download from the previous
        // bind then fails the id check and cannot paint over this album.
        cellHolder.albumImageView.setImageBitmap(null);
        cellHolder.albumId = null;
        if(albumData != null) {
            final String albumId = albumData.optString("id");
            cellHolder.albumId = albumId;
            cellHolder.titleTextView.setText(albumData.optString("name"));

            try {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // The picture URL combines the album id with the current access token, so a
                // session must exist before rows are bound.
                URL url = new URL(String.format("https://graph.facebook.com/%s/picture?type=album&access_token=%s", albumData.optString("id"), accessToken.getToken()));
                HWMImageAsyncTask imageTask = new HWMImageAsyncTask(url, new HWMIPlayerImage() {

                    @Override
                    public void setImageBitmap(Bitmap bitmap) {
                        // Draws the bitmap only if the row still expects this album. If the row
                        // was rebound to another album before the download finished, the bitmap is
                        // dropped.
                        if (albumId.equals(cellHolder.albumId)) {
                            cellHolder.albumImageView.setImageBitmap(bitmap);
                        }
                    }

                });

                // Starts the download. The thumbnail arrives later through the callback above.
                imageTask.execute();

            } catch (MalformedURLException e) {
                // If the URL cannot be built, the error is printed and the row keeps its title
                // with an empty thumbnail.
                e.printStackTrace();
            }
        }
    }

    /**
     * The thick case uses a 4dp separator and a 54dp row, so the strip above still gets 50dp. The
     * normal case uses 0.5dp and 50dp. At density 2 that is 8px and 108px against 1px and 100px.
     */
    private void addBorder(HWMFacebookAlbumsDefaultCellHolder cellHolder, HWMFacebookAlbumsDefaultCell cellModel) {
        AbsListView.LayoutParams cellLayoutParams = (AbsListView.LayoutParams)cellHolder.parentListLayout.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)cellHolder.separatorLayout.getLayoutParams();

        if (ShouldDisplayBigBorder(cellModel)) {
            separatorLayoutParams.height = (int)(4.0f*dp);
            cellLayoutParams.height = (int)((CELL_DEFAULT_HEIGHT + 4.0f)*dp);
        } else {
            separatorLayoutParams.height = (int)(0.5*dp);
            cellLayoutParams.height = (int)(CELL_DEFAULT_HEIGHT*dp);
        }

        // The edited params are set back on the views so the new heights are applied to the
        // layout.
        cellHolder.parentListLayout.setLayoutParams(cellLayoutParams);
        cellHolder.separatorLayout.setLayoutParams(separatorLayoutParams);
    }

    /**
     * indexOf matches cells by equals, and the item types shown do not override it, so the search
     * finds this exact cell object. It returns true when the cell is last, or when the next item
     * is a space cell. After populateList, that is the last album.
     */
    private boolean ShouldDisplayBigBorder(HWMFacebookAlbumsItem cellModel) {
        int currentIndex = items.indexOf(cellModel);
        int lastObject = items.size() - 1;

        if (currentIndex != -1)
        {
            if (currentIndex == lastObject)
            {
                return true;
            }
            else
            {
                // Safe to read currentIndex + 1 here because currentIndex is below the last index
                // in this branch.
                HWMFacebookAlbumsItem nextCellModel = items.get(currentIndex + 1);

                if (nextCellModel instanceof HWMSpaceCell)
                {
                    return true;
                }
            }
        }

        return false;
    }

}
