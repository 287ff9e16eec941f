/*
 * Clips the image to the largest circle centred in the view before the ImageView draws it, then
 * removes the clip.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView clipped to the circle inscribed in its bounds, for round player photos.
 */
public class HWMRoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public HWMRoundedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused on each draw, so it is reset first or the circles would pile up.
        clipPath.reset();
        // The radius is half the shorter side: a 200x100 view gives centre (100, 50) and radius
        // 50.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
