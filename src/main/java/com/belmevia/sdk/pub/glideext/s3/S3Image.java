/*
 * Turns a media key into an image InputStream for Glide. getStream classifies the key by
 * rich-message type and dispatches. Images, user images, and thumbnails of videos and broadcasts
 * come from a local media file when one exists; otherwise they come from the S3 object, which is
 * first copied into that file. Full videos and broadcasts get a preview frame from the media link,
 * and locations get a map bitmap from GooglePlaces sized _width by _height. The fetched S3Object
 * is kept in a field so cancel can close it.
 */
package com.belmevia.sdk.pub.glideext.s3;

import android.graphics.Bitmap;

import com.amazonaws.services.s3.model.S3Object;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class S3Image {

	private final String _key;
	private S3Object _s3Object;
	/**
	 * Default is 120 by 120; only the location preview reads these sizes.
	 */
	private int _width = 120;
	private int _height = 120;
	/**
	 * When true, S3 lookups and local paths use the thumbnail variant of the key.
	 */
	private boolean useThumbnail = false;
	
	public S3Image(final String key){
		_key = key;
	}

	public S3Image(final String key, int width, int height){
		_key = key;
		_width = width;
		_height = height;
	}
	public S3Image(final String key, boolean thumb){
		_key = key;
		useThumbnail = thumb;
	}

	public S3Image(final String key, int width, int height, boolean thumb){
		_key = key;
		_width = width;
		_height = height;
		useThumbnail = thumb;
	}


	
	private InputStream getImageStream() throws InterruptedException{
	
		// The local path comes from MediaUtil and may be null; a file already present there is
		// returned without contacting S3.
		String filePath = MediaUtil.getMediaPathForKey(_key, useThumbnail);
		File f = null;
		if (filePath != null) {
			f = new File(filePath);
			if (f.exists()) {
				try {
					return new FileInputStream(f);
				} catch (Exception e) {
					Ln.e("fc_tmp", "getImageStream()", e);
				}
			}
		}

		try {
			// InterruptedException propagates to the caller; any other Throwable is printed and
			// leaves _s3Object unchanged.
			_s3Object = (S3Object) AwsHandler.instance().getS3Object(useThumbnail ? thumbnailKey(_key) : _key);
		} catch (InterruptedException e) {
			throw e;
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		if (_s3Object == null) {
			Ln.e("fc_error", "* * * Warning S3Image.getImageStream() - Unable to get S3Object for: %s", _key);
			return null;
		}

		InputStream data = new BufferedInputStream(_s3Object.getObjectContent());
		// With a local path, the content is copied to the file in 10,000-byte chunks, then the
		// file is reopened and returned, so the next request takes the local-file branch above.
		if (f != null) {
			File parent = f.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				int kByte = 1000 * 10;

				byte[] b = new byte[kByte];
				int readLen = 0;
				while ((readLen = data.read(b, 0, kByte)) > 0) {
					out.write(b, 0, readLen);
				}
				out.flush();
				out.close();
				data.close();
				data = null;

				try {
					return new FileInputStream(f);
				} catch (Exception e) {
					Ln.e("fc_tmp", "getImageStream()", e);
				}

			} catch (Exception e) {
				Ln.e("fc_tmp", "getImageStream()", e);
				try {
					if (out != null) out.close();
				} catch (Exception e2) {
					Ln.e("fc_tmp", "getImageStream()", e2);
				}
				try {
					if (data != null) data.close();
				} catch (Exception e2) {
					Ln.e("fc_tmp", "getImageStream()", e2);
				}
				// On any copy failure both streams are closed and the partial file is deleted, so
				// a truncated file is not left for the local-file branch to return.
				f.delete();
				return null;
			}
		}

		return new BufferedInputStream(_s3Object.getObjectContent());
	}	


	private InputStream getImageStreamOld() throws InterruptedException{
	
		try {
			_s3Object = (S3Object) AwsHandler.instance().getS3Object(useThumbnail ? thumbnailKey(_key) : _key);
		} catch (InterruptedException e) {
			throw e;
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		if(_s3Object == null){
			Ln.e("fc_error", "* * * Warning S3Image.getImageStream() - Unable to get S3Object for: %s", _key);
			return null;
		}
	
		
		return new BufferedInputStream(_s3Object.getObjectContent());
	}

	
	private InputStream getInputStream(final Bitmap bmp){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 has no effect; the whole encoded image is
		// held in memory.
		bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
		byte[] byteArray = stream.toByteArray();
		return new ByteArrayInputStream(byteArray);
	}	
	
	private InputStream getLocationPreviewStream(){
		InputStream is = null;
		try{
			// When the key holds no location, extractLocation gives null, the stream stays null,
			// and Glide gets no data.
			final SCStringLocation location = SCRichMessagingManager.extractLocation(_key);
			if(location == null){
				Ln.d("fc_tmp", "S3Image.getLocationPreviewStream() - unable to extract location from: %s", _key);
			}else{
			
				Out<String> urlRet = new Out<String>();
				Bitmap bmp = GooglePlaces.getLocationBitmap(location, _width, _height, urlRet);
				Ln.d("fc_tmp", "S3Image.getLocationPreviewStream() - location url: %s", urlRet);
				is = getInputStream(bmp);
			}
		}catch(Throwable t){
			t.printStackTrace();
		
			
			if(_s3Object == null){
				Ln.e("fc_error", "* * * Warning S3Image.getImageStream() - Unable to get S3Object for: %s", _key);
				return null;
			}
		
			return new BufferedInputStream(_s3Object.getObjectContent());
		
		}		
		return is;
	}
	

	
	private InputStream getvideoPreviewStream() throws InterruptedException{
		InputStream is = null;
	
		// The preview frame is taken from the remote media at this link; a null bitmap yields a
		// null stream.
		String url = SCRichMessagingManager.generateMediaLink(_key);
		Ln.d("fc_tmp", "S3Image.getvideoPreviewStream() - url: %s", url);
		Bitmap bmp = MediaUtil.createRemoteVideoPreview(url);
		
		if(bmp == null){
			Ln.w("fc_tmp", "* * * Warning: S3Image.getvideoPreviewStream() - bitmap is null!");
		}else{
			is = getInputStream(bmp);
		}			
		
		return is;
	}

	
	/**
	 * Closes the S3 object fetched by getImageStream, if any; the loader calls this on both
	 * cleanup and cancel.
	 */
	public void cancel(){
		try{
		
			if(_s3Object != null)
				_s3Object.close();
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getKey(){
		return _key;
	}

	public InputStream getStream() throws InterruptedException{
		Ln.d("c2app", "S3Image.getImageStream() - key: %s", _key);
		// A key that SCRichMessageType cannot classify makes this return null.
		SCRichMessageType type = SCRichMessageType.create(_key);
		if(type == null){
			Ln.w("fc_tmp", "* * * Warning: S3Image.getImageStream() - unsupported media key: %s", _key);
			return null;
		}
		switch(type){
		case Video:
			return useThumbnail ? getImageStream() :  getvideoPreviewStream();
		case Broadcast:
			return useThumbnail ? getImageStream() :  getvideoPreviewStream();
		case Image:
			return getImageStream();
		case UserImage:
			return getImageStream();
		case Location:
			return getLocationPreviewStream();
		default:
			Ln.w("fc_tmp", "* * * Warning: S3Image.getStream() - unhandled media type: %s", type);
			return null;
		}
		
	}
	
	
	protected String thumbnailKey(String key){
		if(key == null)
			return key;
		
		int pos = key.indexOf("://") + 3;
		return key.substring(0, pos) + "thumb-" + key.substring(pos);
		
	}

	@Override
	public String toString() {
		return "S3Image{" +
				"_key='" + _key + '\'' +
				", _s3Object=" + _s3Object +
				'}';
	}
}
