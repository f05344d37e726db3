/*
 * Controller for a view with a single picture. It forwards picture taps to a hook and receives
 * remote bitmaps through a bitmap listener it exposes to SCBitmapManager. A loaded bitmap is shown
 * on the handler's thread and its URL remembered, so the same URL is not applied twice.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public abstract class SCBasePictureController<V extends IPictureViewHolder>  
	extends SCBaseController<V>
	implements IPictureController<V>  {
	
	/**
	 * The URL of the bitmap currently shown, set only after the image view has actually received
	 * it.
	 */
	public String _pictureUrl;
	
	public SCBasePictureController(View rootView, SCViewDescription vd) {
		super(rootView, vd);
	}
	
	private void onBindPicture(V viewHolder){
		if(viewHolder.getItemPicture() == null)
			return;
		
		viewHolder.getItemPicture().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPictureViewClick(v);
			}
		});
	}

	public int getDefaultPictureResource(){
		// Falls back to a generic user picture; the listener hands this to the bitmap manager.
		return R.drawable.sc_std_picture_user_src;
	}
	
	@Override
	public SCBitmapManager.IBitmapListener getRemotePictureListener(){
		return _pictureListener;
	}
	 /**
	  * One listener per controller, delegating every callback to this controller's overridable
	  * methods.
	  */
	 private final SCBitmapManager.IBitmapListener _pictureListener = new SCBitmapManager.IBitmapListener() {
			
			@Override
			public int getDefaultPictureResource() {
				return SCBasePictureController.this.getDefaultPictureResource();
			}
			
			@Override
			public void onProfileBitmapLoaded() {
				SCBasePictureController.this.onProfilePictureLoaded();
			}
			
			@Override
			public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
				SCBasePictureController.this.onPictureLoaded(bitmap, url);
			}
		};
		
		
		protected void onPictureLoaded(final Bitmap bitmap, final String url){
			// A null-safe comparison: a second load for the URL already shown is ignored; a first
			// load with a null URL also matches the initial null and is skipped.
			if(StringUtil2.equalsNullSafe(_pictureUrl, url)){
				Ln.d("fc_tmp", " BasePictureMediator--- no need to update picture - ", url);
				return;
			}
			
			// The view update is posted to the handler, and the view holder is looked up again
			// when it runs because it may have been unbound meanwhile.
			getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					if(getViewHolder() == null)
						return;
					
					ImageView view = getViewHolder().getItemPicture();
					
					if(view != null){
						view.setVisibility(View.VISIBLE);
						view.setImageBitmap(bitmap);
						_pictureUrl = url;
					}
				}
			});
		}
		
		
		
	protected void onProfilePictureLoaded(){
			
	}
	
	@Override
	public void onPictureViewClick(View view){
		
	}

	
	@Override
	protected void onBindViewHolder(V viewHolder) {
		onBindPicture(viewHolder);
	}
	
}
