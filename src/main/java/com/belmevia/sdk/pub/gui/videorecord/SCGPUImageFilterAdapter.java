/*
 * An ArrayAdapter of GPUImage filters whose constructors pass straight through to ArrayAdapter.
 * The array and list forms without a layout argument use android.R.layout.simple_list_item_1. No
 * getView override is present, so each row shows the filter's toString() text, not a name given
 * through SCGPUImageFilterFactory.setName.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class SCGPUImageFilterAdapter extends ArrayAdapter<GPUImageFilter> {

	/**
	 * Constructors that take no objects start with an empty list, which is filled later with add
	 * or addAll.
	 */
	public SCGPUImageFilterAdapter(Context context, int resource) {
		super(context, resource);
	}

	public SCGPUImageFilterAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public SCGPUImageFilterAdapter(Context context,
			GPUImageFilter[] objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	public SCGPUImageFilterAdapter(Context context, int resource,
			GPUImageFilter[] objects) {
		super(context, resource, objects);
	}

	public SCGPUImageFilterAdapter(Context context, int resource,
			int textViewResourceId, GPUImageFilter[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public SCGPUImageFilterAdapter(Context context,
			List<GPUImageFilter> objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	public SCGPUImageFilterAdapter(Context context, int resource,
			List<GPUImageFilter> objects) {
		super(context, resource, objects);
	}

	public SCGPUImageFilterAdapter(Context context, int resource,
			int textViewResourceId, List<GPUImageFilter> objects) {
		super(context, resource, textViewResourceId, objects);
	}

}
