/*
 * Shrinks the edit text's font size on each text change until the text fits the view's width
 * inside its padding.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.belmevia.sdk.R;

/**
 * This view accepts a text and resizes it depending on its length.<br>
 * 
 * 
 */
public class SmartEditText extends EditText {
    /**
     * Pixel floor for the shrink loop in onTextChanged.
     */
    private final float _minSize = 20;
    
	public SmartEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmartEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartEditText(Context context) {
		super(context);
	}
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// In the layout editor preview, the text size is not touched.
		if (isInEditMode()){
            return;
        }
        // Empty text keeps its current size.
        if (text.length() == 0){
			super.onTextChanged(text, start, lengthBefore, lengthAfter);
			return;
		}
		
		// Each change starts again from the maximum size in the dimension resource, so deleting
		// characters lets the text grow back.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.view_dialpad_number_max_height));
        
        float size = getTextSize();
        
	
	    // Each pass shrinks the size by 2%: 100px becomes 98, then 96.04, until the text fits. The
	    // check runs before each shrink, so the final size can fall just under 20, e.g. 20.3 times
	    // 0.98 gives 19.894. Before layout, getWidth() is 0, nothing fits, and the loop runs down
	    // to that floor.
	    while (size > _minSize){
	    	float width = getPaint().measureText(text.toString());
	    	if (width <= (getWidth() - this.getPaddingLeft() - this.getPaddingRight())){
	    		break;
	    	}
	    	size *= 0.98f;
	    	
	    	setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	    	
	    }
	    
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

}
