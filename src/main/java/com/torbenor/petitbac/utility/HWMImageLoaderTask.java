/*
 * Downloads one image over HTTP on a background thread, decodes it into a Bitmap, then on the UI
 * thread stores it under an id and hands it to a display callback. Callers build the task with the
 * URL, an optional callback and an optional id, then execute it. Any failure while connecting or
 * decoding yields null, and in that case nothing is saved or shown.
 */
package com.torbenor.petitbac.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.torbenor.petitbac.interfaces.HWMIPlayerImage;
import com.torbenor.petitbac.managers.HWMGreenDaoManager;
import com.torbenor.petitbac.managers.HWMLocalCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cette classe permet de télécharger en arrière plan une image pour un joueur
 */
public class HWMImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

    private String imageId;
    private URL url;
    private HWMIPlayerImage iPlayerImage;


    /**
     * Either iPlayerImage or imageId may be null; each null skips only its own step in
     * onPostExecute.
     */
    public HWMImageLoaderTask(URL url, HWMIPlayerImage iPlayerImage, String imageId) {
        this.url = url;
        this.imageId = imageId;
        this.iPlayerImage = iPlayerImage;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        HttpURLConnection connection = null;
        BufferedInputStream input = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            connection.connect();
            input = new BufferedInputStream(connection.getInputStream());
            return BitmapFactory.decodeStream(input);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) {
            // Without an image id the image is only shown, not cached.
            if (imageId != null) {
                saveImage(bitmap);
            }
            if (iPlayerImage != null) {
                iPlayerImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The database write runs before the cache write inside one try block, so if the database
     * write throws, the cache write is skipped. The exception is only logged, so the image is
     * still displayed.
     */
    private void saveImage(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                HWMGreenDaoManager.getInstance().insertOrUpdatePlayerImage(imageId, bitmap);
                HWMLocalCache.getInstance().saveImage(imageId, bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
