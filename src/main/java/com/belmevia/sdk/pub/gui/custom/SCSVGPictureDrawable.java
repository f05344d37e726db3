/*
 * Lets a view hold and hand out a PictureDrawable through a setter and a getter.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.graphics.drawable.PictureDrawable;

public interface SCSVGPictureDrawable {
    void setPictureDrawable(PictureDrawable drawable);
    PictureDrawable getPictureDrawable();
}
