package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The like/dislike button of a timeline item: a two-sided view whose side is its selected state.
 *
 */

public class SCFlipView extends ImageView {

	public SCFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the given side without a click being performed. */
	public void flipSilently(boolean flipped) {
		setSelected(flipped);
	}
}
