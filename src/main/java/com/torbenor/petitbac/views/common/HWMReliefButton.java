/*
 * Draws a button with a raised "relief" look. The outer layout paints the relief color, and an
 * inner layout (the face) is inset by a bottom margin, so a band of relief shows beneath it. The
 * face holds an auto-resizing title, an icon-font text view and an image view. The public setters
 * reposition or hide these views, or move them into a horizontal content row. While the button is
 * pressed, the touch listener swaps the face's bottom margin for a top margin and clears the
 * relief. On release it restores both and calls the assigned action if the finger stayed inside.
 * The face color comes from setMainColor, and the relief color comes from setReliefColor.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;

public class HWMReliefButton extends RelativeLayout {

    /**
     * Width in dp units for the icon and image views. It is multiplied by the dp factor when
     * applied, so with a factor of 2 it becomes 60 pixels.
     */
    private static final int IMAGE_DEFAULT_WIDTH = 30;

    /**
     * The face of the button. Its margin toward the bottom or top decides whether it looks raised
     * or pressed.
     */
    private RelativeLayout mainLayout;
    /**
     * Horizontal row built only by addAdditionalImageAndTextAtBottom or setImageAndTitleCentered.
     * When it is non-null, setDisabled and setEnabled fade it as a whole instead of each child.
     */
    private LinearLayout contentLayout;
    private HWMAutoResizeTextView mainTextView;
    private TextView iconTextView;
    private ImageView imageView;
    /**
     * Created only by addAdditionalImageAndTextAtBottom when an image id is given, and read by
     * getCoinImagePosition.
     */
    private ImageView additionalImageView;

    /**
     * Color resource id that setNormalState restores. -1 means none is stored yet, and only the
     * first setReliefColor call fills it.
     */
    private int reliefColor = -1;
    /**
     * The corner settings from the last setReliefColor call, kept so the pressed and normal states
     * redraw the same shape.
     */
    private boolean reliefOnlyRight;
    private boolean reliefOnlyBottom;
    private float reliefRadius = 10;
    /**
     * Relief height in dp units, converted to pixels with dp each time a margin is built.
     */
    private int reliefSize;
    /**
     * Pixel factor from HWMConstants.getDp. Every dp-based size in this class multiplies by it.
     */
    private float dp;
    /**
     * Callback fired on a release inside the button. While it is null, a touch only plays the
     * sound and the button never looks pressed.
     */
    private HWMIAction iAction;

    /**
     * Cleared when a drag leaves the button's bounds, so the following ACTION_UP does not fire the
     * action. It is set again on each ACTION_DOWN.
     */
    private boolean canHandleEvents = true;

    public HWMReliefButton(Context context) {
        // Uses a relief of 5 dp units.
        this(context, 5);
    }

    public HWMReliefButton(Context context, float reliefSize) {
        super(context);
        // The relief size is truncated to int, so 4.7 becomes 4. dp must be read before
        // initButton, because the face margin and the child widths are computed from it.
        this.reliefSize = (int)reliefSize;
        dp = HWMConstants.getDp(getContext());
        initButton();
        initTouchListener();
    }

    //------------------------------
    // Initialization
    //------------------------------

    private void initButton() {
        setClipChildren(true);

        mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin leaves a band of this view's own background (the relief) visible under
        // the face. With relief 5 and a factor of 2, the band is 10 pixels.
        params.setMargins(0, 0, 0, (int)(reliefSize * dp));
        addView(mainLayout, params);

        // Init main text view
        mainTextView = new HWMAutoResizeTextView(getContext());
        mainTextView.setTextSize(17);
        mainTextView.setSingleLine();
        mainTextView.setMaxLines(1);
        mainTextView.setMinTextSize(8);
        mainTextView.setGravity(Gravity.CENTER);
        mainTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textParams.addRule(CENTER_IN_PARENT, -1);
        mainLayout.addView(mainTextView, textParams);

        // Init icon text view
        iconTextView = new TextView(getContext());
        // Drawn in the fontawesome font. Its text is set from string resource ids by setIcon,
        // setIconWithoutTitle and setIconAtBottom.
        iconTextView.setTextSize(24.0f);
        iconTextView.setGravity(Gravity.CENTER);
        iconTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        iconTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int)(IMAGE_DEFAULT_WIDTH * dp), RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(iconTextView, iconParams);

        // Init image view
        imageView = new ImageView(getContext());
        // Stays hidden until one of the image setters makes it visible.
        imageView.setVisibility(GONE);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)(IMAGE_DEFAULT_WIDTH * dp), RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(imageView, imageParams);
    }

    //------------------------------
    // Set title
    //------------------------------

    public void setTitle(String title, int colorId) {
        mainTextView.setText(title);
        // Colors are passed as resource ids and resolved through ContextCompat, not as ARGB
        // values.
        mainTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setTitle(String title, int colorId, int maxLines) {
        setTitle(title, colorId);
        // setSingleLine is toggled so that a maxLines above 1 lets the title wrap.
        mainTextView.setSingleLine(maxLines == 1);
        mainTextView.setMaxLines(maxLines);
    }

    public void setTitle(int stringId, int colorId) {
        // Resolves the string resource and forces a single line.
        setTitle(getContext().getString(stringId), colorId, 1);
    }

    public void setTitle(String title, int colorId, float size) {
        // Forces a single line before applying the size in sp, TextView's default unit.
        setTitle(title, colorId, 1);
        mainTextView.setTextSize(size);
    }

    public void setTitle(int stringId, int colorId, float size) {
        setTitle(getContext().getString(stringId), colorId, size);
    }

    public void setTitleMargin(int left, int top, int right, int bottom) {
        // Margins are in dp units. The cast requires mainTextView to still be a child of
        // mainLayout.
        if (mainTextView != null) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mainTextView.getLayoutParams();
            layoutParams.setMargins((int)(left * dp), (int)(top * dp), (int)(right * dp), (int)(bottom * dp));
            mainTextView.setLayoutParams(layoutParams);
        }
    }

    //------------------------------
    // Styled views
    //------------------------------

    public void setImageAtRight(int imageId, int width, int maring) {
        // Replaces the icon with an image pinned to the right edge. width and maring are dp units,
        // and maring becomes the top, right and bottom margin while the left margin stays 0.
        iconTextView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(width * dp), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT, -1);
        int marginRight = (int)(maring * dp);
        params.setMargins((int)(0 * dp),(int)(maring * dp), marginRight, marginRight);
        imageView.setLayoutParams(params);
        imageView.setImageResource(imageId);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Pins the image to the left and pads the title by textLeftPadding dp units, so the text
     * starts to the right of the image.
     */
    public void setImageAtLeft(int imageId, int width, int imageLeftMargin, int textLeftPadding) {
        iconTextView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(width * dp), RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT, -1);
        params.setMargins((int)(imageLeftMargin * dp),(int)(0 * dp), (int)(0 * dp), (int)(0 * dp));
        imageView.setLayoutParams(params);
        imageView.setImageResource(imageId);
        imageView.setVisibility(VISIBLE);
        mainTextView.setPadding((int)(textLeftPadding *dp), 0, 0, 0);
    }

    /**
     * Stacks a centered icon near the bottom and moves the title to the top. The icon's box is
     * width + 5 dp units tall while its text size is width sp, so width 20 gives a 25-unit box for
     * 20 sp text.
     */
    public void setIconAtBottom(int iconId, int width, int iconbottomMargin, int textBottomMargin) {
        imageView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((width + 5) * dp));
        params.addRule(CENTER_HORIZONTAL, -1);
        params.addRule(ALIGN_PARENT_BOTTOM, -1);
        params.setMargins((int)(0 * dp),(int)(0 * dp), (int)(0 * dp), (int)(iconbottomMargin * dp));
        iconTextView.setLayoutParams(params);
        iconTextView.setText(iconId);
        iconTextView.setTextSize(width);
        iconTextView.setVisibility(VISIBLE);
        setTitleAtTop(textBottomMargin);
    }

    /**
     * Replaces the title's layout params with a fresh set, which drops any earlier margins or
     * centering rule. The bottom margin keeps the text clear of what sits below it.
     */
    public void setTitleAtTop(int textBottomMargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_TOP, -1);
        params.setMargins(0, 0, 0, (int)(textBottomMargin * dp));
        mainTextView.setLayoutParams(params);
    }

    /**
     * Adds a bottom-centered horizontal row with an optional image, optional text and optional
     * icon. The row is added over the existing face children rather than replacing them.
     */
    public void addAdditionalImageAndTextAtBottom(Integer imageId, int maxWidth, String text, int topMargin, boolean withIcon) {
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(15);

        int minWith = withIcon ? 65 : 25;
        // The row is minWith dp units plus maxWidth pixels wide, and maxWidth + 5 dp units tall.
        // With withIcon, a factor of 2 and maxWidth 30, it is 65*2+30 = 160 pixels wide and 35*2 =
        // 70 pixels tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(minWith * dp + maxWidth), (int)((maxWidth + 5) * dp));
        params.addRule(CENTER_HORIZONTAL, -1);
        params.addRule(ALIGN_PARENT_BOTTOM, -1);
        params.setMargins((int)(0 * dp),(int)(topMargin * dp), (int)(0 * dp), (int)(0 * dp));
        mainLayout.addView(contentLayout, params);

        if (imageId != null) {
            additionalImageView = new ImageView(getContext());
            additionalImageView.setImageResource(imageId);
            additionalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image width is maxWidth in raw pixels, while the row height is dp-scaled.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(additionalImageView, imageParams);
        }

        if (text != null) {
            TextView additionalTextView = new TextView(getContext());
            additionalTextView.setText(text);
            additionalTextView.setTextSize(15);
            additionalTextView.setMaxLines(1);
            additionalTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            additionalTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            additionalTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
            // Fixed slot of 25 dp units, with the text right-aligned inside it.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams((int)(25 * dp), LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(additionalTextView, textParams);
        }

        // Add icon
        if (withIcon) {
            // The icon view must leave mainLayout first, because a view can have only one parent
            // and addView throws IllegalStateException otherwise.
            mainLayout.removeView(iconTextView);
            iconTextView.setText(R.string.fa_video);
            iconTextView.setTextSize(16);
            iconTextView.setVisibility(VISIBLE);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int)(40 * dp), LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(iconTextView, iconParams);
        }
    }

    public void setImageWithoutTitle(int imageId) {
        setImageWithoutTitle(imageId, 0, false);
    }

    /**
     * Hides the title and centers the image across the whole face. padding is raw pixels, applied
     * left and right only. withColorFilter tints the image white with SRC_IN, which keeps the
     * image's alpha shape.
     */
    public void setImageWithoutTitle(int imageId, int padding, boolean withColorFilter) {
        mainTextView.setVisibility(GONE);
        imageView.setImageResource(imageId);
        imageView.setVisibility(VISIBLE);
        imageView.setPadding(padding, 0, padding, 0);
        if (withColorFilter) {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, -1);
        imageView.setLayoutParams(params);
    }

    public void setImageAndTitleCentered(int imageId, int width, int linearPadding) {
        // When not given, the filter defaults to white, no extra image or text is added, and
        // withText is -1 so the title width is measured.
        setImageAndTitleCentered(imageId, width, linearPadding, null, 0, null);
    }

    public void setImageAndTitleCentered(int imageId, int width, int linearPadding, int withText) {
        // A withText of 0 or more is used directly as the title's width in pixels.
        setImageAndTitleCentered(imageId, width, linearPadding, null, 0, null, true, withText);
    }

    public void setImageAndTitleCentered(int imageId, int width, int linearPadding, boolean withFilter) {
        setImageAndTitleCentered(imageId, width, linearPadding, null, 0, null, withFilter, -1);
    }

    public void setImageAndTitleCentered(int imageId, int width, int linearPadding, Integer additionalImage, int additionalImageWidth, String additionalText) {
        setImageAndTitleCentered(imageId, width, linearPadding, additionalImage, additionalImageWidth, additionalText, true, -1);
    }

    /**
     * Rebuilds the face as a horizontal row: a weight-1 spacer, the image, the title, an optional
     * extra image and text, then another weight-1 spacer. The equal spacers split the leftover
     * width, so the group is centered. The three original views are removed first so they can be
     * re-parented, and iconTextView is left out of the face.
     */
    public void setImageAndTitleCentered(int imageId, int width, int linearPadding, Integer additionalImage, int additionalImageWidth, String additionalText, boolean withFilter, int withText) {
        mainLayout.removeView(imageView);
        mainLayout.removeView(mainTextView);
        mainLayout.removeView(iconTextView);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        mainLayout.addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Leading spacer with zero width and weight 1. Together with the trailing spacer, it takes
        // half of the unused width.
        contentLayout.addView(new LinearLayout(getContext()), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        imageView.setImageResource(imageId);
        if (withFilter) {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        }
        imageView.setVisibility(VISIBLE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        contentLayout.addView(imageView, imageParams);

        // A negative width means the title's own measured width is used
        int textWidth = withText >= 0 ? withText : HWMUtility.getWidthOfString(mainTextView.getPaint(), mainTextView.getText().toString());
        // linearPadding pixels are added to the title's slot, so a 120-pixel title with padding 10
        // gets a 130-pixel slot.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(textWidth + linearPadding, LayoutParams.MATCH_PARENT);
        contentLayout.addView(mainTextView, textParams);

        // Add additional image and text
        if (additionalImage != null) {
            ImageView anImageView = new ImageView(getContext());
            anImageView.setImageResource(additionalImage);
            anImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // additionalImageWidth is in raw pixels.
            LinearLayout.LayoutParams anImageParams = new LinearLayout.LayoutParams(additionalImageWidth, LayoutParams.MATCH_PARENT);
            contentLayout.addView(anImageView, anImageParams);
        }
        if (additionalText != null) {
            TextView additionalTextView = new TextView(getContext());
            additionalTextView.setText(additionalText);
            additionalTextView.setTextSize(15);
            additionalTextView.setMaxLines(1);
            additionalTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            additionalTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            additionalTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
            LinearLayout.LayoutParams additionalTextParams = new LinearLayout.LayoutParams((int)(20 * dp), LayoutParams.MATCH_PARENT);
            contentLayout.addView(additionalTextView, additionalTextParams);
        }

        // Trailing spacer that matches the leading one.
        contentLayout.addView(new LinearLayout(getContext()), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setIcon(int iconId, float size, int leftMargin) {
        // size is in sp and leftMargin is in raw pixels. The cast requires the icon to still be a
        // child of mainLayout.
        iconTextView.setText(iconId);
        iconTextView.setTextSize(size);
        iconTextView.setVisibility(VISIBLE);
        LayoutParams layoutParams = (LayoutParams) iconTextView.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        iconTextView.setLayoutParams(layoutParams);
    }

    public void setIconWithoutTitle(int iconId, float size) {
        setIconWithoutTitle(iconId, size, 0);
    }

    public void setIconWithoutTitle(int iconId, float size, int leftPadding) {
        // Hides the title and centers the icon across the face. leftPadding is raw pixels and
        // shifts the icon to the right.
        mainTextView.setVisibility(GONE);
        iconTextView.setText(iconId);
        iconTextView.setTextSize(size);
        iconTextView.setVisibility(VISIBLE);
        iconTextView.setPadding(leftPadding, 0, 0,0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, -1);
        iconTextView.setLayoutParams(params);
    }

    //--------------------------------
    // Background styling
    //--------------------------------

    public void setMainColor(int colorId) {
        // The default radius of 10 is in pixels, as GradientDrawable radii are.
        setMainColor(colorId, 10);
    }

    public void setMainColor(int colorId, float radius) {
        setMainColor(colorId, false, false, radius);
    }

    public void setMainColor(int colorId, boolean onlyRight, boolean onlyBottom) {
        setMainColor(colorId, onlyRight, onlyBottom, 10);
    }

    /**
     * Paints the face (mainLayout), not the relief. onlyRight wins when both flags are set,
     * onlyBottom rounds the two lower corners, and with neither flag all four corners get the
     * radius.
     */
    public void setMainColor(int colorId, boolean onlyRight, boolean onlyBottom, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(getContext(), colorId));

        if (onlyRight) {
            //  Radii are x/y pairs per corner: top left, top right, bottom right, bottom left.
            gd.setCornerRadii(new float[] {
                    0, 0,
                    radius, radius,
                    radius, radius,
                    0, 0 });
        }
        else if (onlyBottom) {
            gd.setCornerRadii(new float[] {
                    0, 0,
                    0, 0,
                    radius, radius,
                    radius, radius });
        }
        else {
            gd.setCornerRadius(radius);
        }

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT < 16) {
            mainLayout.setBackgroundDrawable(gd);
        } else {
            mainLayout.setBackground(gd);
        }
    }

    //--------------------------------
    // Relief styling
    //--------------------------------

    public void setReliefColor(int colorId) {
        setReliefColor(colorId, false, false);
    }

    public void setReliefColor(int colorId, float radius) {
        setReliefColor(colorId, false, false, radius);
    }

    public void setReliefColor(int colorId, boolean onlyRight, boolean onlyBottom) {
        setReliefColor(colorId, onlyRight, onlyBottom, 10);
    }

    /**
     * Paints this view's own background, which shows only in the band the face's margin leaves
     * uncovered. The shape settings are stored on every call so the pressed and normal states
     * redraw identically. reliefColor keeps the first id ever passed, so later calls, including
     * the transparent one from setPressedState, change the drawing but not the color
     * setNormalState restores.
     */
    public void setReliefColor(int colorId, boolean onlyRight, boolean onlyBottom, float radius) {
        reliefOnlyRight = onlyRight;
        reliefOnlyBottom = onlyBottom;
        reliefRadius = radius;
        if (reliefColor == -1) {
            reliefColor = colorId;
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(getContext(), colorId));

        if (onlyRight) {
        //  Radii are x/y pairs per corner: top left, top right, bottom right, bottom left.
            gd.setCornerRadii(new float[] {
                    0, 0,
                    radius, radius,
                    radius, radius,
                    0, 0 });
        }
        else if (onlyBottom) {
            gd.setCornerRadii(new float[] {
                    0, 0,
                    0, 0,
                    radius, radius,
                    radius, radius });
        }
        else {
            gd.setCornerRadius(radius);
        }

        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(gd);
        } else {
            setBackground(gd);
        }
    }

    public void setReliefSize(int reliefSize) {
        // Takes dp units. Resets the face to the raised layout with the new bottom margin,
        // dropping any top margin from a pressed state.
        this.reliefSize = reliefSize;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int)(this.reliefSize * dp));
        mainLayout.setLayoutParams(params);
    }

    //------------------------------
    // Touch listener
    //------------------------------

    public void setAction(HWMIAction action) {
        iAction = action;
    }

    private void setPressedState() {
        // Pressed look: the relief turns transparent and the margin moves from bottom to top. This
        // shifts the face down by the relief height so it appears pushed in.
        setReliefColor(android.R.color.transparent, reliefOnlyRight, reliefOnlyBottom, reliefRadius);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, (int)(reliefSize * dp), 0, 0);
        mainLayout.setLayoutParams(params);
    }

    private void setNormalState() {
        // Undoes setPressedState using the stored relief color and bottom margin.
        setReliefColor(reliefColor, reliefOnlyRight, reliefOnlyBottom, reliefRadius);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, (int)(reliefSize * dp));
        mainLayout.setLayoutParams(params);
    }

    private void initTouchListener() {
        // Each call installs a new listener, so setEnabled starts with a fresh rect. The listener
        // returns true for every event, so the view consumes the whole gesture even when no action
        // is set.
        setOnTouchListener(new OnTouchListener() {
            // The button's bounds in parent coordinates, captured on ACTION_DOWN. Later events are
            // tested against them.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The sound plays on every press, whether or not an action is set.
                        HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);
                        if (iAction != null) {
                            // v's left, top, right and bottom are relative to its parent. An 80x40
                            // button placed at 100,200 gives (100, 200, 180, 240).
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            setPressedState();
                            canHandleEvents = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iAction != null) {
                            setNormalState();
                            // Event coordinates are local to v, so adding left and top maps them
                            // into the rect's parent space. With the rect above, a release at
                            // local (10, 5) tests (110, 205), which is inside, so onClick fires.
                            if (canHandleEvents && rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                iAction.onClick();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (iAction != null && canHandleEvents) {
                            // A drag to local x = -10 tests 90, which is outside the rect. The
                            // button pops back up, and this gesture can no longer fire the action.
                            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                setNormalState();
                                canHandleEvents = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iAction != null) {
                            // A cancel only restores the raised look; no click fires.
                            setNormalState();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void setDisabled() {
        // Removes touch handling and fades the content to 40% opacity: the content row if one was
        // built, otherwise each of the three face views.
        setOnTouchListener(null);
        if (contentLayout != null) {
            contentLayout.setAlpha(0.4f);
        }
        else {
            if (mainTextView != null) {
                mainTextView.setAlpha(0.4f);
            }
            if (imageView != null) {
                imageView.setAlpha(0.4f);
            }
            if (iconTextView != null) {
                iconTextView.setAlpha(0.4f);
            }
        }
    }

    public void setEnabled() {
        // Reinstalls a touch listener and restores full opacity on the same views that setDisabled
        // faded.
        initTouchListener();
        if (contentLayout != null) {
            contentLayout.setAlpha(1f);
        }
        else {
            if (mainTextView != null) {
                mainTextView.setAlpha(1f);
            }
            if (imageView != null) {
                imageView.setAlpha(1f);
            }
            if (iconTextView != null) {
                iconTextView.setAlpha(1f);
            }
        }
    }

    public void switchIconToMainTitle() {
        // Shows the title and hides both the icon and the image. This reverses the visibility
        // changes of the title-less setters but not their layout params.
        if (mainTextView != null) {
            mainTextView.setVisibility(VISIBLE);
        }
        if (iconTextView != null) {
            iconTextView.setVisibility(GONE);
        }
        if (imageView != null) {
            imageView.setVisibility(GONE);
        }
    }

    public Point getCoinImagePosition() {
        int[] xy = new int[2];
        // Returns additionalImageView's top-left corner in screen coordinates. It requires a prior
        // call to addAdditionalImageAndTextAtBottom with a non-null image id.
        additionalImageView.getLocationOnScreen(xy);
        return new Point(xy[0], xy[1]);
    }
}
