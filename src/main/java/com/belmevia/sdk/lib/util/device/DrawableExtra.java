/*
 * Resolves and sizes country-flag drawables for display beside text. Flag resource IDs are found
 * by reflection on the generated drawable resource class, using a field name built from the
 * country code. getFlagDrawable uses the caller's default resource only when no country is given.
 * applyCountryFlag places the result as the left compound drawable of a TextView, or clears all
 * its compound drawables when none resolves.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.util.SCCountry;

import java.lang.reflect.Field;

public class DrawableExtra {

	/**
	 * Keeps the aspect ratio by scaling the width by the same factor as the height. For example,
	 * an intrinsic size of 30×20 with a target height of 40 gives scale 2.0 and bounds 60×40.
	 */
	public static void scaleDrawableHeight(Drawable drawable, int height) {
		if(drawable == null)
			return;
		
		float scale = (float)height / (float)drawable.getIntrinsicHeight();
		
		int width = Math.round((drawable.getIntrinsicWidth() * scale));
		
        drawable.setBounds(0, 0, width, height);
	}
	
	/**
	 * Reads the static int field whose name is the prefix plus the country code, e.g. code "de"
	 * looks up sc_flagde. A missing field is caught and gives 0.
	 */
	public static int getFlagResourceId(SCCountry country){
		if(country == null)
			return 0;

		final String name = "sc_flag" + country.getCode();
		try{
			Field f = R.drawable.class.getField(name);
			return f.getInt(null);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static boolean applyCountryFlag(Context context, TextView textView, SCCountry country, int defaultFlagResId){
		if(textView == null)
			return false;

		// When a country is given but has no matching flag, the default resource is not used and
		// the result is null.
		final Drawable d = getFlagDrawable(context, country, defaultFlagResId);
		if(d == null){
			textView.setCompoundDrawables(null, null, null, null);
			return false;
		}else{
			// setCompoundDrawables draws nothing unless bounds are set. Scaling to the drawable's
			// own intrinsic height gives it its intrinsic bounds.
			scaleDrawableHeight(d, d.getIntrinsicHeight());
			textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.std_inner_padding_small));
			textView.setCompoundDrawables(d, null, null, null);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}

		return true;
	}

	public static Drawable getFlagDrawable(Context context, SCCountry country, int defaultFlagResId){
		Ln.d("sc_tmp", "DrawableExtra.getFlagDrawable() - conutry: %s", country);

		if(country != null)
			defaultFlagResId = getFlagResourceId(country);

		if(defaultFlagResId == 0)
			return null;

		return context.getResources().getDrawable(defaultFlagResId);

	}
}
