/*
 * Binds rows of maps keyed title, summary and image to the views Title, Summary and Image, and
 * pairs row i with action i, which getItem returns instead of the row map.
 */
package com.belmevia.sdk.cache.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RunnableListAdapter extends SimpleAdapter{

	final private List<Runnable> actions;
	
	public RunnableListAdapter(Context context, int layout, ArrayList<HashMap<String, Object>> data, List<Runnable> actions) {
		super(context, data, layout, new String[]{
				"title",
				"summary",
				"image"
		}, new int[]{R.id.Title, R.id.Summary, R.id.Image});
		this.actions = actions;
	}
	
	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null: with three actions, position 3 fails because 3 > 2.
		if(this.actions == null || position > this.actions.size() - 1)
			return null;
		
		return (this.actions.get(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
	@Override
	public void setViewImage(ImageView v, int value) {
		// Image value 0 hides the view; visibility is set both ways because recycled views keep
		// the previous setting.
		if(value == 0){
			v.setVisibility(View.GONE);
		}
		else{
			v.setVisibility(View.VISIBLE);
			super.setViewImage(v, value);
		}
	}
	
	@Override
	public void setViewText(TextView v, String text) {
		// Empty text hides the view in the same way.
		if(StringUtil2.isEmpty(text))
			v.setVisibility(View.GONE);
		
		else{
			v.setVisibility(View.VISIBLE);
			super.setViewText(v, text);
		}
	}
	
}
