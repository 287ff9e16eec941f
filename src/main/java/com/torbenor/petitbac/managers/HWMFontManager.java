/*
 * Holds asset paths of the bundled font files and loads a Typeface from the app's assets for a
 * given path.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.graphics.Typeface;

public class HWMFontManager {

    public static final String MIKADO_REGULAR = "fonts/HVD Fonts - MikadoRegular.otf";
    public static final String MIKADO_REGULAR_ITALIC = "fonts/HVD Fonts - MikadoRegular-Italic.otf";
    public static final String MIKADO_MEDIUM = "fonts/HVD Fonts - MikadoMedium.otf";
    public static final String MIKADO_BOLD = "fonts/HVD Fonts - MikadoBold.otf";
    public static final String MIKADO_ULTRA = "fonts/HVD Fonts - MikadoUltra.otf";
    public static final String MIKADO_LIGHT = "fonts/HVD Fonts - MikadoLight.otf";
    public static final String FONTAWESOME = "fonts/fontawesome-webfont.ttf";


    /**
     * Creates a new Typeface from the asset on each call with no caching; a path that names no
     * asset makes the call fail.
     */
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }

}
