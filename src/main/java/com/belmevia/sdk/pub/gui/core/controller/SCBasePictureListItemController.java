/*
 * Base list item controller that shows a picture in the item's ImageView and updates it from
 * bitmaps delivered through the listener it hands out. Remote bitmaps arrive in onPictureLoaded,
 * which skips a URL already shown and then posts the view update to the handler. That update drops
 * a bitmap whose URL differs from the one set through setPreparedPictureUrl. Profile pictures take
 * a separate path: the cached bitmap, else the small image file, else the local profile media
 * file, else a download of the large image, decoded and cached. reset clears the shown URL so the
 * next delivery is applied again, and binding attaches a click handler that calls the overridable
 * onPictureViewClick.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.UriUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public abstract class SCBasePictureListItemController<T, V extends IPictureViewHolder & IListItemViewHolder> 
		extends SCBaseListItemController<T, V> 
		implements IPictureListItemController<T, V> {

	/**
	 * Decoded profile bitmap kept after the first successful load, so later profile callbacks
	 * reuse it without reading the file again; reset does not clear it.
	 */
	private Bitmap _profileBitmap;
	/**
	 * URL of the picture now shown; onPictureLoaded compares against it to skip repeats, and reset
	 * clears it.
	 */
	private String _pictureUrl;
	/**
	 * URL this item expects; when non-null, bitmaps for any other URL are ignored, and while null
	 * every URL is accepted.
	 */
	private String _preparedPictureUrl;
	/**
	 * One listener instance, returned by getRemotePictureListener, that forwards each callback to
	 * overridable methods of this controller, so a subclass that overrides
	 * getDefaultPictureResource changes what the listener reports too.
	 */
	private final SCBitmapManager.IBitmapListener _pictureListener = new SCBitmapManager.IBitmapListener() {

		@Override
		public void onRemoteBitmapLoaded(Bitmap bitmap, String url) {
			onPictureLoaded(bitmap, url);
		}

		@Override
		public void onProfileBitmapLoaded() {			
			onProfilePictureLoaded();
		}
		
		@Override
		public int getDefaultPictureResource() {
			return SCBasePictureListItemController.this.getDefaultPictureResource();
		}		
		
	};
	
	public SCBasePictureListItemController(View view,
			SCViewDescription vd, T data) {
		super(view, vd, data);
	}

	/**
	 * Checks the profile's small image file first, then the profile media file named from the
	 * profile id and the large image's host, and only then downloads; any exception yields null,
	 * which the caller turns into the default picture.
	 */
	private File getOrDownloadUserPicture() {
		try {
			//Try getting existing image file
			final String uri = SCCoreFacade.instance()
											.getProfile().getSmallImage();
			if(!StringUtil2.isEmpty(uri)) {
				final File file = new File(uri);
				if(file.exists()) {
					return file;
				}
			}
			
			//Download image if no image is available
			final String srcUri = SCCoreFacade.instance().getProfile().getLargeImage();		
			
			final String host = UriUtils.getUriHost(srcUri);
			File destFile = MediaUtil.getProfileMediaFile(SCCoreFacade.instance().getProfile().getId(), host);			
			
			if(destFile.exists()) {
				return destFile;
			}
			else {
				// Recomputes the same destination path and passes it to the download manager as
				// the output location.
				return tryDownloadImage();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	private void onBindPicture(final V viewHolder) {
		if(viewHolder.getItemPicture() == null)
			return;
		viewHolder.getItemPicture().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPictureViewClick(v);				
			}
		});
	}	
	
	private File tryDownloadImage() {
		final String srcUri = SCCoreFacade.instance().getProfile().getLargeImage();
		// Without a large image URI there is nothing to download.
		if(StringUtil2.isEmpty(srcUri))
			return null;
		
		final String host = UriUtils.getUriHost(srcUri);
		File destFile = MediaUtil.getProfileMediaFile(SCCoreFacade.instance().getProfile().getId(), host);
		
		final String outFile = SCDownloadManager.instance()
												.startDownload(srcUri, 
																destFile.getAbsolutePath(), 
																SCDownloadType.UserImage, 
																null, 
																false, 
																null);
		// An empty result from startDownload is taken as a failed download.
		if(!StringUtil2.isEmpty(outFile)) {
			return new File(outFile);
		}
		return null;
	}
	
	protected int getDefaultPictureResource() {
		return R.drawable.sc_std_picture_user_src;
	}
	
	@Override
	public SCBitmapManager.IBitmapListener getRemotePictureListener() {
		return _pictureListener;
	}

	@Override
	public void onPictureViewClick(View v) {
	}
	
	protected void onPictureLoaded(final Bitmap bitmap, final String url) {
		
		// Equal URLs, including both null, mean this picture is already displayed, so no UI work
		// is posted.
		if(StringUtil2.equalsNullSafe(_pictureUrl, url)) {
			Ln.d("fc_tmp", " SCBasePictureListItemController--- no need to update picture - url: %s", url);
			return;
		}		
		
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				if(getViewHolder() != null && getViewHolder().getItemPicture() != null) {					
					if(_preparedPictureUrl != null && !_preparedPictureUrl.equals(url)) {
						Ln.w("fc_tmp", "* * * Warning: SCBasePictureListItemController.run() - wrong picture url (not for us): %s / %s", _preparedPictureUrl, url);
						return;
					}
					Bitmap outBitmap = null;
					// A recycled bitmap cannot be drawn, so it is treated like a missing one and
					// the default resource is shown instead.
					outBitmap = (bitmap == null || !bitmap.isRecycled()) ? bitmap : null;
					if(outBitmap != null) {
						getViewHolder().getItemPicture().setImageBitmap(outBitmap);
						SCBaseController.setVisibility(getViewHolder().getItemPicture(), true);
						// Recorded only on success, so after a failed load a later delivery of the
						// same URL is still applied.
						_pictureUrl = url;
					}
					else {
						int res = getDefaultPictureResource();
						getViewHolder().getItemPicture().setImageResource(res);						
					}
				}
			}
			
		});	
	}
	
	protected void onProfilePictureLoaded() {
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				if(getViewHolder() != null && getViewHolder().getItemPicture() != null) {
					try {	
						if(_profileBitmap != null) {
							getViewHolder().getItemPicture().setImageBitmap(_profileBitmap);
							return;
						}
						
						// Runs inside the posted runnable, so any file check or download made here
						// happens on the handler's thread.
						File file = getOrDownloadUserPicture();
						if(file == null) {
							getViewHolder().getItemPicture()
											.setImageDrawable(getApplicationContext()
															  .getResources()
															  .getDrawable(R.drawable.sc_std_picture_user_src));
						}
						else {

							InputStream is = new BufferedInputStream(new FileInputStream(file));
							Bitmap bitmap;
							try {
								bitmap = BitmapFactory.decodeStream(is);
							}
							finally {
								// Closed even when decoding throws; the exception then reaches the
								// outer catch and the view is left unchanged.
								is.close();
							}
							
							// Stays null when decoding fails, which leaves the cache empty so the
							// next profile callback tries the file again.
							_profileBitmap = bitmap == null || !bitmap.isRecycled() 
										   ? bitmap 
										   : null;
							
							if(_profileBitmap != null)
								getViewHolder().getItemPicture().setImageBitmap(_profileBitmap);
							else {
								getViewHolder().getItemPicture()
								.setImageDrawable(getApplicationContext()
												  .getResources()
												  .getDrawable(R.drawable.sc_std_picture_user_src));
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}

	@Override
	public void reset() {
		_pictureUrl = null;
	}	

	@Override
	protected void onBindViewHolder(V viewHolder) {
		super.onBindViewHolder(viewHolder);
		onBindPicture(viewHolder);		
	}

	@Override
	public void setPreparedPictureUrl(String url) {
		_preparedPictureUrl = url;		
	}	
}
