/*
 * Feeds a list or grid of album photos, each shown as a square image tile whose picture is
 * downloaded in the background from the Graph API. populateList replaces the item list with one
 * cell per non-null JSON object, and getView reads that list by position. getView sends space
 * items to a plain spacer and all other items to a tile builder. Each tile is built once, reused
 * through a holder stored in its tag, and sized to a quarter of the screen width. The photo id is
 * stored as the image view's tag before the download starts, and the callback checks it so a late
 * bitmap is not drawn onto a tile that has moved on.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIPlayerImage;
import com.torbenor.petitbac.utility.HWMImageAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HWMFacebookAlbumPhotosAdapter extends BaseAdapter {
    /**
     * Spacer height in dp, multiplied by the density stored in dp when the spacer is built.
     */
    private static final float CELL_SPACE_HEIGHT = 40.0f;
    private static final float CELL_DEFAULT_HEIGHT = 50.0f;

    private Context context;
    private float dp;

    /**
     * Shared between populateList, which fills it, and getView, which indexes it by position.
     */
    private List<HWMFacebookAlbumPhotosItem> items = new ArrayList<HWMFacebookAlbumPhotosItem>();

    /**
     * Empty marker type; getView chooses a cell kind by checking which subclass an item is.
     */
    public class HWMFacebookAlbumPhotosItem {

    }

    public class HWMFacebookAlbumPhotosDefaultCell extends HWMFacebookAlbumPhotosItem {
        public JSONObject data = new JSONObject();

        public HWMFacebookAlbumPhotosDefaultCell(JSONObject data) {
            this.data = data;
        }
    }

    private class HWMSpaceCell extends HWMFacebookAlbumPhotosItem {

    }

    public HWMFacebookAlbumPhotosAdapter(Context context) {
        super();

        this.context = context;
    }

    /**
     * Clears the list first, then wraps each non-null object, so nulls are dropped and the count
     * can be smaller than params. Empty input leaves an empty list. Observers are not notified
     * here.
     */
    public void populateList(List<JSONObject> params) {
        items.clear();

        if (params.size() > 0) {
            for(JSONObject param : params) {
                if(param == null) {
                    continue;
                }

                HWMFacebookAlbumPhotosDefaultCell item = new HWMFacebookAlbumPhotosDefaultCell(param);
                items.add(item);
            }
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

        // Stored in a field because the helper builders read dp, so it must be set before either
        // of them runs.
        dp = parent.getResources().getDisplayMetrics().density;

        HWMFacebookAlbumPhotosItem item = items.get(position);

        return (item instanceof HWMSpaceCell) ? getCellSpaceView(convertView) : getCellDefaultView((HWMFacebookAlbumPhotosDefaultCell) item, convertView);
    }

    /**
     * Ignores convertView and returns a new empty layout each time, 40dp tall across the full
     * width.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout layout = new LinearLayout(context);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(CELL_SPACE_HEIGHT*dp));
        layout.setLayoutParams(params);

        return layout;
    }

    static class HWMFacebookAlbumPhotosDefaultCellHolder
    {
        ImageView albumPhotoImageView;
    }

    public View getCellDefaultView(HWMFacebookAlbumPhotosDefaultCell cellModel, View convertView) {
        View view = convertView;
        HWMFacebookAlbumPhotosDefaultCellHolder cellHolder = null;

        // A recycled view is reused only when its tag is this holder type. Its old bitmap is
        // cleared so the previous photo does not show while the new one loads.
        if(view != null) {
            Object tag = view.getTag();

            if(tag != null && (tag instanceof HWMFacebookAlbumPhotosDefaultCellHolder)) {
                cellHolder = (HWMFacebookAlbumPhotosDefaultCellHolder)tag;

                cellHolder.albumPhotoImageView.setImageBitmap(null);
            }
        }

        if(view == null || cellHolder == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Screen width in dp. The tile is then a quarter of it after reserving 25dp. Example:
            // 1080px at density 2.75 gives about 392.7dp, so a tile is (392.7 - 25) / 4 ≈ 91.9dp,
            // about 252px square.
            float width = (size.x/dp);

            double cellWidth = (width - 25.0f)/4.0f;
            double cellHeight = cellWidth;

            ImageView imageView = new ImageView(context);
            AbsListView.LayoutParams imageViewLayoutParams = new AbsListView.LayoutParams((int)(cellWidth*dp), (int)(cellHeight*dp));
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setAdjustViewBounds(true);
            // CENTER_CROP fills the square tile whatever the photo's aspect ratio, and the
            // background color shows until a bitmap arrives.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

            view = imageView;

            cellHolder = new HWMFacebookAlbumPhotosDefaultCellHolder();
            cellHolder.albumPhotoImageView = imageView;

            view.setTag(cellHolder);
        }

        setCellHolderDatas(cellHolder, cellModel);

        return view;
    }

    private void setCellHolderDatas(final HWMFacebookAlbumPhotosDefaultCellHolder cellHolder, HWMFacebookAlbumPhotosDefaultCell cellModel) {
        final JSONObject photoData = cellModel.data;
        if(photoData != null) {
            try {
                // The tag is set before the download starts, because the callback compares it
                // against this photo's id to decide whether the bitmap still belongs here.
                cellHolder.albumPhotoImageView.setTag(photoData.optString("id"));

                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // The picture URL combines the photo id with the current access token, so a
                // session must exist before tiles are bound.
                URL url = new URL(String.format("https://graph.facebook.com/%s/picture?type=album&access_token=%s", photoData.optString("id"), accessToken.getToken()));
                HWMImageAsyncTask imageTask = new HWMImageAsyncTask(url, new HWMIPlayerImage() {

                    // Called when the download delivers its bitmap. A tile whose tag is null also
                    // accepts it.
                    @Override
                    public void setImageBitmap(Bitmap bitmap) {
                        // Skip the bitmap if the recycled view now shows another photo
                        if(cellHolder.albumPhotoImageView.getTag() == null || cellHolder.albumPhotoImageView.getTag().equals(photoData.optString("id"))) {
                            cellHolder.albumPhotoImageView.setImageBitmap(bitmap);
                        }
                    }

                });

                // Starts the download. This method returns at once and the tile fills in later
                // through the callback.
                imageTask.execute();

            } catch (MalformedURLException e) {
                // If the URL cannot be built, the error is printed and the tile keeps its plain
                // background with no image.
                e.printStackTrace();
            }
        }
    }

}
