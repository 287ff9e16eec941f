/*
 * Holds in-memory state shared across the app through a lazily created singleton: the current
 * match and user, a list of added users, and two image maps. init loads stored player images from
 * the GreenDao database into the maps. It then calls refreshImages, which starts a download task
 * for each key of the plain image map at most once per calendar day. saveImage chooses the map for
 * an image by how many colon-separated parts its key has.
 */
package com.torbenor.petitbac.managers;

import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.Log;

import com.torbenor.petitbac.greendao.PlayerImage;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMImageLoaderTask;
import com.torbenor.petitbac.utility.HWMUtility;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HWMLocalCache {

    private static HWMLocalCache instance;
    private HWMMatch localMatch;
    private HWMUser localUser;
    private List<HWMUser> addedUsers = new ArrayList<>();
    /**
     * Keyed by single-part ids. It is read by retrieveFacebookImage and by refreshImages, which
     * puts each key into the picture URL as a Graph API user id.
     */
    private HashMap<String, Object> imagesCache = new HashMap<>();
    /**
     * Keyed by the first part of a compound id; each value is a map with image, parseFileId and
     * facebookId entries.
     */
    private HashMap<String, Object> parseImagesCache = new HashMap<>();

    public static HWMLocalCache getInstance() {
        if(instance == null) {
            instance = new HWMLocalCache();
        }
        return instance;
    }

    public void init() {

        initImages();

    }

    private void initImages() {

        List<PlayerImage> playerImages = HWMGreenDaoManager.getInstance().getPlayerImages();

        if (playerImages != null) {
            for (PlayerImage playerImage : playerImages) {

                saveImage(playerImage.getUserId(), HWMUtility.convertBytesToBitmap(playerImage.getImageData()));

            }
        }

        refreshImages();

    }

    /**
     * For example, abc is stored under abc in imagesCache, while abc:f1:123 is stored under abc
     * with parseFileId f1 and facebookId 123. Keys with two parts, or with more than three, leave
     * facebookId empty.
     */
    public void saveImage(String userId, Object image) {

        String[] splittedUserId = userId.split(":");
        String id = null;
        String parseFileId = null;
        String facebookId = "";

        if (splittedUserId.length == 1) {

            imagesCache.put(userId, image);

        } else if (splittedUserId.length > 1) {

            id = splittedUserId[0];
            parseFileId = splittedUserId[1];

            if (splittedUserId.length == 3) {
                if (splittedUserId[2].length() > 0) {
                    facebookId = splittedUserId[2];
                }
            }

            HashMap<String, Object> dictionary = new HashMap<String, Object>();
            dictionary.put("image", image);
            dictionary.put("parseFileId", parseFileId);
            dictionary.put("facebookId", facebookId);

            parseImagesCache.put(id, dictionary);

        }

    }

    public Object retrieveFacebookImage(String userId) {
        return imagesCache.get(userId);
    }

    public Object retrieveParseFileImageDictionary(String userId) {
        return parseImagesCache.get(userId);
    }

    /**
     * Returns the first Bitmap whose stored facebookId matches. HashMap order is unspecified, so
     * with several matches any one may be returned; the result is null when nothing matches or the
     * match holds no Bitmap.
     */
    public Bitmap retrieveParseFileImageForFacebookId(String facebookId) {

        Set<String> keys = parseImagesCache.keySet();

        for (String key : keys) {

            HashMap dictionary = (HashMap) parseImagesCache.get(key);
            String tmpFacebookId = dictionary.get("facebookId").toString();
            if (tmpFacebookId.equals(facebookId)) {
                Object image = dictionary.get("image");
                if (image instanceof Bitmap) {
                    return (Bitmap) image;
                }
            }

        }

        return null;

    }

    public HWMMatch retrieveMatch() {
        return localMatch;
    }

    public void saveMatch(HWMMatch match) {
        localMatch = match;
    }

    public void saveUser(HWMUser user) {
        localUser = user;
    }

    public HWMUser retrieveUser() {
        return localUser;
    }

    public void refreshImages() {

        long lastRefreshImagesDate = HWMUserPreferences.getInstance().getLong("LAST_REFRESH_IMAGES_DATE");

        // DateUtils.isToday checks the calendar day in the device time zone.
        if (lastRefreshImagesDate < 0 || !DateUtils.isToday(lastRefreshImagesDate)) {

            Date currentDate = new Date();
            // Saved before the downloads start, so a failure does not trigger another pass on the
            // same day.
            HWMUserPreferences.getInstance().saveLong("LAST_REFRESH_IMAGES_DATE", currentDate.getTime());

            // The catch sits outside the loop, so one failing key stops the tasks for all
            // remaining keys.
            try {
                for (String key : imagesCache.keySet()) {
                    currentDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    URL userPicture = new URL(String.format("https://graph.facebook.com/%s/picture?type=large&reload=%s", key, sdf.format(currentDate)));
                    HWMImageLoaderTask imageLoaderTask = new HWMImageLoaderTask(userPicture, null, key);
                    imageLoaderTask.execute();
                }
            } catch (Exception e) {
                Log.d("refreshImages", e.toString());
            }

        }

    }

    public void saveAddedUsers(List<HWMUser> users) {
        // Keeps the caller's list itself, so later changes to that list show through
        // retrieveAddedUsers.
        addedUsers = users;
    }

    public List<HWMUser> retrieveAddedUsers() {
        return addedUsers;
    }

}
