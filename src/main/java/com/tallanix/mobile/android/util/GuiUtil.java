/*
 * Chooses black or white text for a packed RGB background by comparing the background's relative
 * luminance to a fixed threshold.
 */
package com.tallanix.mobile.android.util;

import android.graphics.Color;

public class GuiUtil {
  /**
   * Linearizes one sRGB channel from 0–255 to 0.0–1.0. Small values scale linearly, and larger
   * ones use the 2.4 power curve; 255 gives 1.0.
   */
  public static double getGammaCompensation(final int c) {
    double value = (double)c / 255.0;
    if( value <= 0.03928 ) {
      value = value / 12.92;
    }
    else {
      value = Math.pow(((value + 0.055) / 1.055), 2.4);
    }
    return value;
  }
  /***
   * Picks black or white text depending on the relative luminance of the background color.
   */
  public static int getTextColorForBackground(final int color) {
    final double R = getGammaCompensation((color >> 16) & 0xff);
    final double G = getGammaCompensation((color >>  8) & 0xff);
    final double B = getGammaCompensation((color      ) & 0xff);
    // The weights sum to 1, so L runs from 0 (black) to 1 (white).
    final double L = 0.2126 * R + 0.7152 * G + 0.0722 * B;
    // Example: mid-grey 0x808080 gives 128/255 ≈ 0.502 per channel, which linearizes to ≈ 0.216.
    // Since 0.216 > 0.179, the text is black.
    return L > 0.179 ? Color.BLACK : Color.WHITE;
  }
}
