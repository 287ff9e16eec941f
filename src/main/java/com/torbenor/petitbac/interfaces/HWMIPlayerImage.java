/*
 * Callback that receives a loaded player image as a Bitmap.
 */
package com.torbenor.petitbac.interfaces;

import android.graphics.Bitmap;

public interface HWMIPlayerImage {

    public void setImageBitmap(Bitmap fbProfileImage);
}
