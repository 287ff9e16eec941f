/*
 * A round player avatar: a circle filled with a background colour and showing the player's
 * initials, with a rounded image view laid over it and an optional first-name row below. Both
 * constructors build the views through init, which ends by choosing a picture. With only a
 * Facebook id, two local-cache lookups are tried before a background download from the Facebook
 * Graph picture URL. With a Parse profile file, the cached bitmap is shown at once and the file is
 * downloaded again when its id differs from the saved one. Every load sets trackedUserId, so
 * downloads that finish late are dropped once the view has been given another player.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIPlayerImage;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMGreenDaoManager;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMImageLoaderTask;
import com.torbenor.petitbac.utility.HWMUtility;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class HWMPlayerImage extends LinearLayout {

    /**
     * Pixels per dp, taken once in init and used for the 4dp border, the 30dp name row and the
     * -10dp label padding.
     */
    private float dp;
    private TextView initialsTextView;
    /**
     * Side length in pixels of the initials circle, and the base for the corner radius and the
     * image sizes.
     */
    private int imageSize;
    private HWMRoundedImageView roundedImageView;
    /**
     * When true, the image view is made 4dp smaller than the circle, so a ring of the initials
     * background shows around it.
     */
    private boolean shouldDisplayBorder = false;
    private HWMAutoResizeTextView userFirstNameLabel;
    /**
     * Id of the picture last requested: the Facebook id on one path, the Parse object id on the
     * other. It is null after falling back to the placeholder icon.
     */
    private String trackedUserId;


    /**
     * Reads the Facebook id and first name from the user. A null user leaves both null, which
     * gives the placeholder icon and the unknown-name text.
     */
    public HWMPlayerImage(Context context, HWMUser user,
                          int imageSize, int imageInitialsColor, int imageInitialsColorText, boolean shouldDisplayBorder,
                          boolean showFirstName) {
        super(context);
        this.imageSize = imageSize;

        String initials = HWMUtility.getInitials(user);
        Object facebookId;
        String firstName = null;
        if (user != null) {
            facebookId = user.get("facebookId");
            firstName = user.getString("firstName");
        } else {
            facebookId = null;
        }

        init(initials, facebookId, imageInitialsColor, imageInitialsColorText, shouldDisplayBorder, showFirstName, firstName);
    }


    /**
     * Builds an avatar with no border and no name label.
     */
    public HWMPlayerImage(Context context, String initials, String facebookId,
                          int imageSize, int imageInitialsColor, int imageInitialsColorText) {
        super(context);
        this.imageSize = imageSize;

        init(HWMUtility.getInitials(initials), facebookId, imageInitialsColor, imageInitialsColorText, false, false, null);
    }

    /**
     * The order of steps matters: the initials view is added before the rounded image view so the
     * image draws on top of it. setImage runs last because it needs roundedImageView to exist.
     */
    private void init(String initials, Object facebookId,
                      int imageInitialsColor, int imageInitialsColorText, boolean shouldDisplayBorder,
                      boolean showFirstName, Object firstName) {
        dp = HWMConstants.getDp(getContext());

        // setup frame
        this.setOrientation(VERTICAL);

        RelativeLayout mainLayout = new RelativeLayout(getContext());
        mainLayout.setClipToPadding(false);
        mainLayout.setClipChildren(false);
        // Height 0 with weight 1 lets the avatar area take whatever height is left after the fixed
        // 30dp name row.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        this.addView(mainLayout, layoutParams);

        // create TextView with initials
        initialsTextView = new TextView(getContext());
        initialsTextView.setText(initials);
        initialsTextView.setTextColor(ContextCompat.getColor(getContext(), imageInitialsColorText));
        Typeface font = HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoLight.otf");
        initialsTextView.setTypeface(font);
        initialsTextView.setGravity(Gravity.CENTER);

        // hierarchy initial image view
        initialsTextView.setTextSize(18);
        setInitialsBackgroundColor(imageInitialsColor);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageSize, imageSize);
        // -1 is a non-zero value, which RelativeLayout reads as TRUE, so the view is centred.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mainLayout.addView(initialsTextView, rlp);

        // add the rounded image view over the initials view
        roundedImageView = new HWMRoundedImageView(getContext());
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.shouldDisplayBorder = shouldDisplayBorder;
        // For example, imageSize 120 and dp 2 with a border give 120 - 8 = 112, which leaves a 4px
        // ring on each side.
        int actualImageSize = imageSize - (this.shouldDisplayBorder ? (int) (4 * dp) : 0);
        rlp = new RelativeLayout.LayoutParams(actualImageSize, actualImageSize);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mainLayout.addView(roundedImageView, rlp);

        if (showFirstName) {
            final RelativeLayout nameLayout = new RelativeLayout(this.getContext());
            nameLayout.setClipToPadding(false);
            nameLayout.setClipChildren(false);
            nameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(30*dp)));

            this.addView(nameLayout);
            userFirstNameLabel = new HWMAutoResizeTextView(this.getContext());
            userFirstNameLabel.setText(firstName == null ?
                    getContext().getString(R.string.kUnknownFirstName) : firstName.toString());
            userFirstNameLabel.setGravity(Gravity.CENTER);
            userFirstNameLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            Typeface boldFont = HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf");
            userFirstNameLabel.setTypeface(boldFont);
            userFirstNameLabel.setSingleLine(true);
            userFirstNameLabel.setMaxLines(1);
            userFirstNameLabel.setTextSize(20);
            userFirstNameLabel.setMinTextSize(8);
            userFirstNameLabel.setEllipsize(TextUtils.TruncateAt.END);
            // The negative top padding pulls the name 10dp up toward the avatar.
            userFirstNameLabel.setPadding(0, (int) (-10 * dp), 0, 0);

            rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            nameLayout.addView(userFirstNameLabel, rlp);
        }

        setImage(facebookId);
    }

    private void setInitialsBackgroundColor(int imageInitialsColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), imageInitialsColor));
        // A radius of half the side turns the square background into a circle, for example a
        // radius of 60 for a side of 120.
        shape.setCornerRadius((float) (imageSize/2.0));        // here round value is a radius
        // API levels below 16 only offer the older setBackgroundDrawable method.
        if (Build.VERSION.SDK_INT < 16) {
            initialsTextView.setBackgroundDrawable(shape);
        }	else {
            initialsTextView.setBackground(shape);
        }
    }

    /**
     * Uses the Parse path when the user has both a profile picture and an object id. Otherwise it
     * falls back to the Facebook id path, and with no Facebook id it shows the placeholder.
     */
    public void setUser(HWMUser user) {
        if (user != null && user.get("profilePicture") != null && user.getObjectId() != null) {
            setImage(
                    (ParseFile) user.get("profilePicture"),
                    user.getObjectId().toString(),
                    (user.get("facebookId") != null ? user.get("facebookId").toString() : null));
        } else {
            setImage(user == null ? null : user.get("facebookId"));
        }

        // Initials and name are refreshed even when the picture load fails or is still pending.
        if (initialsTextView != null) initialsTextView.setText(HWMUtility.getInitials(user));

        if (userFirstNameLabel != null) {
            String firstName = user == null ? null : user.getString("firstName");
            userFirstNameLabel.setText(firstName == null ?
                getContext().getString(R.string.kUnknownFirstName) : firstName);
        }
    }

    /**
     * Unlike the other setUser, this one leaves the first-name label unchanged.
     */
    public void setUser(String facebookId, String initials) {
        setImage(facebookId);
        initialsTextView.setText(HWMUtility.getInitials(initials));
    }

    private void setImage(final Object facebookId) {
        // Clearing the id first means an earlier download that finishes late is ignored when this
        // call ends on the placeholder.
        trackedUserId = null;
        if (facebookId == null) {
            Log.d("Load image", "icuser");
            setImage(R.drawable.icuser);
            return;
        }

        // An id that is empty or only whitespace is handled the same way as a null id.
        boolean isNullOrEmpty = TextUtils.isEmpty(facebookId.toString().trim());
        if (isNullOrEmpty) {
            Log.d("Load image", "icuser");
            setImage(R.drawable.icuser);
            return;
        }

        try {
            trackedUserId = facebookId.toString();

            // 1. try the cached profile picture
            Bitmap userImage =
                    HWMLocalCache.getInstance().retrieveParseFileImageForFacebookId(facebookId.toString());
            if (userImage != null) {
                setImage(userImage);
                return;
            }

            // 2. try the cached Facebook image
            Object cachedImage = HWMLocalCache.getInstance().retrieveFacebookImage(facebookId.toString());
            if (cachedImage != null && cachedImage instanceof Bitmap) {
                Log.d("Load image", "From local cache");
                setImage((Bitmap) cachedImage);
            } else {
                Log.d("Load image", "From url");
                // 3. Get from FB
                setImage(R.drawable.icuser);
                Date date = new Date();
                // The date goes into the reload parameter, so the URL is different from one day to
                // the next.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                URL imageURL = new URL(String.format(
                        "https://graph.facebook.com/%s/picture?type=large&reload=%s",
                        facebookId.toString(), sdf.format(date)));

                HWMIPlayerImage iPlayerImage = new HWMIPlayerImage() {
                    @Override
                    public void setImageBitmap(Bitmap bitmap) {
                        // An earlier download can finish after the view has been given another
                        // player. Its bitmap is dropped unless the view still tracks this same id.
                        // With no tracked id, the result is dropped as well.
                        if (!facebookId.toString().equals(HWMPlayerImage.this.trackedUserId)) {
                            // player is not the same anymore
                            return;
                        }

                        setImage(bitmap);
                    }
                };

                HWMImageLoaderTask loaderTask =
                        new HWMImageLoaderTask(imageURL, iPlayerImage, facebookId.toString());
                loaderTask.execute();
            }

        } catch (Exception ex) {
            // Any failure, such as a malformed URL, is only logged, and the view keeps what it
            // last showed.
            Log.d("FightList", ex.toString());
        }
    }

    /**
     * trackedUserId is set before the input is checked, so even a rejected call stops earlier
     * downloads from replacing the placeholder.
     */
    private void setImage(final ParseFile file, final String userObjectId,
                          final String facebookId) {
        trackedUserId = userObjectId;
        if (file == null || userObjectId == null || userObjectId.length() <= 0) {
            setImage(R.drawable.icuser);
            return;
        }

        boolean isNullOrEmpty = TextUtils.isEmpty(userObjectId.toString().trim());
        if (isNullOrEmpty) {
            setImage(R.drawable.icuser);
            return;
        }

        try {
            // The part of the file name before the first underscore is taken as the file id:
            // "abc_pic.png" gives "abc", and a name with no underscore is used whole.
            String[] args = file.getName().split("_");
            final String parseFileId = args.length > 0 ? args[0] : "";
            String savedParseFileId = null;
            Bitmap userImage = null;
            HashMap<String, Object> dict =
                    (HashMap<String, Object>) HWMLocalCache.getInstance().retrieveParseFileImageDictionary(userObjectId.toString());
            // The cached entry holds the last bitmap under "image" and the file id it came from
            // under "parseFileId".
            if (dict != null) {
                userImage = (Bitmap) dict.get("image");
                savedParseFileId = dict.get("parseFileId").toString();
            }

            // set progress image first
            setImage(R.drawable.icuser);
            // A saved image is shown even when it may be stale, and is replaced below if a newer
            // file exists.
            if (userImage != null && userImage instanceof Bitmap) {
                // update progress image with saved image
                setImage(userImage);
            }

            // The download starts only when no file id is saved or the saved id differs. A
            // matching id keeps the cached image and makes no network request.
            if (savedParseFileId == null ||
                    (savedParseFileId != null && !savedParseFileId.equals(parseFileId))) {
                // need to refresh image
                // download the new image
                file.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        if (e == null) {
                            // convert bytes to bitmap
                            Bitmap image = HWMUtility.convertBytesToBitmap(bytes);

                            // save image into green dao (DB)
                            String key;
                            // Key examples: "u1:abc:123" when a Facebook id is known, otherwise
                            // "u1:abc".
                            if (facebookId != null && facebookId.length() > 0) {
                                key = String.format("%s:%s:%s", userObjectId, parseFileId, facebookId);
                            } else {
                                key = String.format("%s:%s", userObjectId, parseFileId);
                            }
                            // The bitmap is saved before the tracked-id check, so the cache is
                            // updated even if the view has moved on to another player.
                            saveImageInGreenDao(key, image);

                            // set the image, unless the view now shows another player
                            if (userObjectId.equals(HWMPlayerImage.this.trackedUserId)) {
                                setImage(image);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.d("FightList", ex.toString());
        }
    }

    /**
     * Same as the four-argument overload, with the initials kept visible.
     */
    public void setImageResource(int drawableID, int color, int insets) {
        setImageResource(drawableID, color, insets, true);
    }

    /**
     * SRC_IN paints the drawable's shape in the given colour. The insets shrink the image:
     * imageSize 120, insets 40 and a border at dp 2 give 120 - 40 - 8 = 72.
     */
    public void setImageResource(int drawableID, int color, int insets, boolean displayInitial) {
        if (roundedImageView == null) return;
        roundedImageView.setVisibility(VISIBLE);
        initialsTextView.setVisibility(displayInitial ? VISIBLE : GONE);
        setImage(drawableID);
        roundedImageView.setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_IN);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) roundedImageView.getLayoutParams();
        rlp.height =
                (imageSize - insets) - (shouldDisplayBorder ? (int) (4 * dp) : 0);
        rlp.width =
                (imageSize - insets) - (shouldDisplayBorder ? (int) (4 * dp) : 0);
        roundedImageView.setLayoutParams(rlp);
    }

    /**
     * Hides the picture and shows a glyph from a string resource in the Font Awesome font, on a
     * circle redrawn in backgroundColor.
     */
    public void setIconTitle(int iconId, int color, int backgroundColor) {
        if (roundedImageView != null) {
            roundedImageView.setVisibility(GONE);
        }
        if (initialsTextView != null) {
            initialsTextView.setTextSize(24);
            initialsTextView.setText(iconId);
            setInitialsBackgroundColor(backgroundColor);
            initialsTextView.setTextColor(ContextCompat.getColor(getContext(), color));
            Typeface font = HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");
            initialsTextView.setTypeface(font);
        }
    }

    /**
     * A null bitmap is ignored, so the previous image stays.
     */
    public void setImage(final Bitmap bitmap) {
        if (bitmap != null) {
            roundedImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Clearing the drawable lets the initials circle beneath show through.
     */
    public void removeImage() {
        if (roundedImageView != null) {
            roundedImageView.setImageDrawable(null);
        }
    }

    public void setImage(final int drawableID) {
        roundedImageView.setImageResource(drawableID);
    }

    /**
     * Null images are skipped. The bitmap is stored under the key in GreenDao and then in the
     * local cache. If the first store throws, the second is skipped and the error is only printed.
     */
    private void saveImageInGreenDao(final String key, final Bitmap image) {
        if (image == null) return;

        try {
            // 1. add to green dao
            HWMGreenDaoManager.getInstance().insertOrUpdatePlayerImage(key, image);

            // 2. save to local cache
            HWMLocalCache.getInstance().saveImage(key, image);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
