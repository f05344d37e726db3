/*
 * Caps the grid's measured height at a pixel size read from the SCGridView maxHeight XML
 * attribute. The constructors read that attribute once into a final field, and onMeasure rewrites
 * the height spec before GridView measures itself.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.belmevia.sdk.R;

/**
 * Custom GridView that supports max height measure.
 *
 */
public class SCGridView extends GridView {
    private final int maxHeight;

    public SCGridView(Context context) {
        this(context, null);
    }


    public SCGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a;
        if (attrs != null){
            a = getContext().obtainStyledAttributes(attrs, R.styleable.SCGridView);
            // If attrs are given but maxHeight is not set, the default Integer.MAX_VALUE means no
            // spec size can exceed it, so the cap never applies.
            maxHeight = a.getDimensionPixelSize(R.styleable.SCGridView_maxHeight, Integer.MAX_VALUE);
            a.recycle();
        } else {
            // Zero turns the cap off, because onMeasure requires 0 < maxHeight.
            maxHeight = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int curHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // With maxHeight 300px and an AT_MOST 800 spec, the spec becomes AT_MOST 300. A 200 spec
        // stays unchanged. The parent's mode is kept, so EXACTLY stays EXACTLY at the capped size.
        if (0 < maxHeight && maxHeight < curHeightSize) {
            int max = View.MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, max);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
