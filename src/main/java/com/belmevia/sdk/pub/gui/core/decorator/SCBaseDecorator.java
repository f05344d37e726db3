/*
 * Static, null-tolerant helpers that decorators use to read and change Android views. Each setter
 * returns without doing anything when the view is null. Several also check the view's type
 * (ImageView, TextView, EditText) and quietly ignore views that do not match. Reads fall back to a
 * neutral value for a missing view, so callers can pass view-holder fields without checking them
 * first.
 */
package com.belmevia.sdk.pub.gui.core.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public abstract class SCBaseDecorator<T extends IController<?>> implements IDecorator<T> {
	/**
	 * A null view reads as an empty string, so callers never get null back.
	 */
	public static String getText(TextView tv){
		return tv != null ? tv.getText().toString() : "";
	}
	
	/**
	 * A missing view counts as GONE, so isVisible is false for null.
	 */
	public static int getVisibility(View v) {
		return v != null ? v.getVisibility() : View.GONE; 
	}
	
	public static boolean isVisible(View v){
		return getVisibility(v) == View.VISIBLE;
	}
	
	public static void setBackgroundColor(final View v, final int color) {
		if(v == null)
			return;
		else
			v.setBackgroundColor(color);
	}
	
	public static void setBackgroundResource(final View v, final int res) {
		if(v == null)
			return;
		else
			v.setBackgroundResource(res);
	}

	public static void setChecked(final CompoundButton v, final boolean val) {
		if(v == null)
			return;
		else
			v.setChecked(val);
	}
	
	/**
	 * Enabled is changed along with clickable, so passing false also gives the view its disabled
	 * look and state.
	 */
	public static void setClickable(final View v, final boolean val) {
		if(v == null)
			return;
		else{
			v.setClickable(val);
			v.setEnabled(val);
		}
	}

	public static void setCompoundDrawables(final TextView v, 
			Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if(v == null)
			return;
		v.setCompoundDrawables(left, top, right, bottom);
	}

	
	public static void setEnabled(final View v, final boolean enabled) {
		if(v == null)
			return;
		else
			v.setEnabled(enabled);
	}
	
	/**
	 * Unlike its neighbours this is an instance method, and it acts only on EditText. Turning
	 * editing off also removes focusability in touch mode and clears the selected state.
	 */
	public void setEditable(final TextView v, boolean editable){
		if(v == null || v instanceof EditText == false)
			return;
		((EditText)v).setEnabled(editable);
		v.setFocusable(editable);
		v.setFocusableInTouchMode(editable);
		if(!editable){
			v.setSelected(false);
		}
		
	}
	
	public static void setImageBitmap(final View v, final Bitmap bmp) {
		// Views that are not an ImageView are ignored, not given a background.
		if(v != null && v instanceof ImageView) {
			final ImageView iv = (ImageView)v;
			iv.setImageBitmap(bmp);
		}
	}

	/**
	 * first checks if the view is an image view. If true, the resource is set as image resource,
	 * otherwise the resource is set as background resource.
	 * 
	 * @param v either an image view or view in which background should be set to the resource
	 * @param res the resource id
	 */
	public static void setImageOrBackgroundResource(final View v, final int res) {
		if(v == null)
			return;

		if(v instanceof ImageView) {
			((ImageView)v).setImageResource(res);
		}else {
			v.setBackgroundResource(res);
		}
	}

	public static void setImageResource(final View v, final int res) {
		if(v != null && v instanceof ImageView)
				((ImageView)v).setImageResource(res);
	}

	public static void setProgress(final ProgressBar v, final int val) {
		if(v == null)
			return;
		else
			v.setProgress(val);
	}
	
	/**
	 * Takes any View but sets text only when the view is a TextView; any other type is left
	 * untouched.
	 */
	public static void setText(final View v, final CharSequence text) {
		if(v != null && v instanceof TextView)
			((TextView)v).setText(text);
	}
	
	public static void setTextColor(final TextView v, final int color) {
		if(v != null)
			v.setTextColor(color);
	}
	public static void setTextSize(final TextView v, final float size) {
		if(v != null)
			v.setTextSize(size);
	}
	/**
	 * false maps to GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
	 */
	public static void setVisibility(final View v, final boolean val) {
		if(v == null)
			return;
		if(val)
			setVisibility(v, View.VISIBLE);
		else
			setVisibility(v, View.GONE);
	}
	
	public static void setVisibility(final View v, final int val) {
		if(v == null)
			return;
		else
			v.setVisibility(val);
	}
}
