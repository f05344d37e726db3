/*
 * Lays out children as a RelativeLayout does, but measures itself as tall as it is wide.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A view that keeps squared sizes.<br>
 *
 */

public class SCSquareView extends RelativeLayout {

	public SCSquareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SCSquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCSquareView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sizes. A 240px EXACTLY width therefore yields a 240 by
        // 240 box, and the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }

}
