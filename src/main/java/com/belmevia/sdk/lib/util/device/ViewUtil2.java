/*
 * View helpers for dimming disabled views, moving and swapping views between parents, and dumping
 * a view tree as indented text for debugging. Alpha changes choose an API by SDK level:
 * View.setAlpha from Honeycomb on, and before that the ImageView or background drawable alpha on a
 * 0..255 scale. replaceView relies on getParentGroup and removeFromParent to put the new view at
 * the old one's index.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewUtil2
{
	public static void setViewEnabledAlpha(View v, boolean enabled)
	{
		if (v == null)
			return;
		
		// Disabled views get half opacity; on the pre-Honeycomb path that becomes (int)(0.5 * 255)
		// = 127.
		float alpha = enabled ? 1.0f : 0.5f;
				
		if(DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
		{
			v.setAlpha(alpha);
		}
		else
		{
			if (v instanceof ImageView)
			{
				setImageAlpha((ImageView)v, (int) (alpha*255f));
			}
			else
			{
				if (v.getBackground() != null)
					v.getBackground().setAlpha((int) (alpha*255f));
			}
		}		
	}
	
	public static void removeFromParent(View v)
	{
		ViewGroup p = getParentGroup(v);
		if (p != null)
			p.removeView(v);
	}
	
	public static String describeViewTree(View v)
	{
		return describeViewHierarchy(v, 0);
	}
	
	private static String describeView(View v)
	{
		String id = null;
		if(v.getId() != View.NO_ID)
		{
			try
			{
				id = v.getContext().getResources().getResourceEntryName(v.getId());
			}
			catch (Resources.NotFoundException e)
			{
				id = null;
			}
		}
		
		// Prints the id in hex and its resource entry name, or null when the view has no id or the
		// name can't be resolved, e.g. "[0x7f0a0012] Button (ok_button)".
		return String.format("[0x%s] %s (%s)", Integer.toHexString(v.getId()), v.getClass().getSimpleName(), id);
	}
	
	public static void setImageAlpha(ImageView iv, int alpha)
	{
		if (iv == null)
			return;
		
		if (iv.getDrawable() != null)
		{
			// ImageView.setImageAlpha exists from Jelly Bean on; before that, setAlpha(int)
			// applies the same 0..255 value to the image.
			if (DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
				iv.setImageAlpha(alpha);
			else
				iv.setAlpha(alpha);

		}

		if (iv.getBackground() != null)
			iv.getBackground().setAlpha(alpha);
	}
	
	/**
	 * Lists each child with 2 * level spaces of indent and recurses into child groups at level +
	 * 1. The root itself is never printed, and a root that is not a group gives just its own
	 * description.
	 */
	private static String describeViewHierarchy(View v, int level)
	{
		if (!(v instanceof ViewGroup))
		{
			return describeView(v);
		}
		
		ViewGroup g = (ViewGroup) v;
		StringBuilder	sb = new StringBuilder();
		
		for(int i = 0; i < g.getChildCount(); ++i)
		{
			View c = g.getChildAt(i);
			sb.append(repeatString("  ", level) + describeView(c));
			sb.append("\n");
			if(c instanceof ViewGroup)
			{
				sb.append(describeViewHierarchy(c, level + 1));
			}			
		}
		return sb.toString();
	}
	
	private static String repeatString(String str, int count)
	{
		StringBuilder sb = new StringBuilder(str.length() * count);
		for(int i = 0; i < count; ++i)
			sb.append(str);
		return sb.toString();
	}

	public static ViewGroup getParentGroup(View v) {
		return (ViewGroup) v.getParent();
	}

	public static void replaceView(View old, View _new) {
		ViewGroup p = getParentGroup(old);
		if(p == null) {
			return;
		}
		
		// The index is read before removal, so _new takes the old view's slot. _new is detached
		// from any current parent first, because addView rejects a view that already has a parent.
		int pos = p.indexOfChild(old);
		
		removeFromParent(old);
		removeFromParent(_new);
		p.addView(_new, pos);
	}
}
