package com.belmevia.sdk.pub.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belmevia.lib.android.nativecodecs.NativeCodecs;
import com.belmevia.sdk.lib.util.pool.ByteBufferPool;

import java.nio.ByteBuffer;

/**
 * Class is used to capture a given view into a buffer formated for video
 * transmission.
 * <p>
 * Class makes use of a raw presented bitmap of the given view. This bitmap will
 * be prepared to fit the video capturing/sending criteria (like width and
 * height must be divisible by 16).
 */
public class CaptureView {
	// ------------------------------------------------------------------------
	// Public Enumerations
	// ------------------------------------------------------------------------

	/**
	 * Supported Capture Output formats.
	 *
	 */
	public static enum OutputFormat {
		NV12,
		NV21,
		i420,
		j420
	}
	// ------------------------------------------------------------------------
	// Private Members
	// ------------------------------------------------------------------------
	private Bitmap _bitmap;
	private Canvas _canvas;
	private int _width = 0;
	private int _height = 0;
	private int _bitmapSize = 0;
	private int _yuvSize = 0;
	
	// ------------------------------------------------------------------------
	// Public Methods
	// ------------------------------------------------------------------------
	/**
	 * Capture and encode the content of a view and return it as a buffer.
	 * @param view View to be encoded.
	 * @param format Output format.
	 * @return ByteBuffer containing the encoded view (format as defined by /p format).
	 */
	public ByteBuffer capture(final View view, OutputFormat format) {
		// Capture is redrawn from scratch on every call, so the view's size may change between
		// calls.
		if(view == null) {
			throw new IllegalArgumentException("View must not be null");
		}
		
		// The bitmap, canvas and buffer sizes are rebuilt whenever the view's size differs from
		// the stored size.
		if(_bitmap == null || _canvas == null || _width != view.getWidth() || _height != view.getHeight()) {
			ensureInit(view);
		}
				
		// The canvas can be smaller than the view, so content past the rounded-down size is cut
		// off on the right and bottom.
		view.draw(_canvas);

		final ByteBuffer buffer = ByteBufferPool.getInstance().acquire(_bitmapSize);
		final ByteBuffer yuv = ByteBufferPool.getInstance().acquire(_yuvSize);
		// Pooled buffers may keep an old position, and copyPixelsToBuffer writes from the current
		// position.
		buffer.rewind();
		yuv.rewind();
		
		_bitmap.copyPixelsToBuffer(buffer);
		
		int result = -1;
		// A null format throws NullPointerException here. A value without a case leaves result at
		// -1, which throws below.
		switch(format) {
		case i420:
			result = NativeCodecs.instance().argb_to_i420_buffered(buffer, yuv, _width, _height);
			break;
		case j420:
			result = NativeCodecs.instance().argb_to_j420_buffered(buffer, yuv, _width, _height);
			break;			
		case NV12:
			result = NativeCodecs.instance().argb_to_nv12_buffered(buffer, yuv, _width, _height);
			break;
		case NV21:
			result = NativeCodecs.instance().argb_to_nv21_buffered(buffer, yuv, _width, _height);
			break;
		}
		
		
		if(result != 0) {
			throw new IllegalStateException("argb_to_nv21_buffered() returned: " + result);
		}
		// Only the ARGB buffer goes back to the pool. The caller owns the returned YUV buffer.
		ByteBufferPool.getInstance().release(buffer);
		return yuv;
		
	}
	
	/**
	 * Return the height of the captured image
	 * @return Height
	 */
	public int getHeight() {
		// Gives the rounded-down size, not the view's size. Valid only after the first capture().
		return _bitmap.getHeight();
	}

	/**
	 * Return the width of the captured image
	 * @return Width
	 */
	public int getWidth() {
		return _bitmap.getWidth();
	}

	
	// ------------------------------------------------------------------------
	// Private Methods
	// ------------------------------------------------------------------------
	private void ensureInit(final View view) {
		// Rounds both sides down to a multiple of 16, e.g. 1080x1920 becomes 1072x1920. A side
		// under 16 becomes 0, and createBitmap then throws.
		_width = view.getWidth();
		_height = view.getHeight();
		final int remW = _width % 16;
		final int remH = _height %16;
		if(remW != 0 || remH != 0) {
			_width -= remW;
			_height -= remH;
		}
		_bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_bitmap);
		// ARGB_8888 uses 4 bytes per pixel, e.g. 1072x1920 gives 8,232,960 bytes.
		_bitmapSize = _bitmap.getByteCount();
		// 4:2:0 YUV needs 1.5 bytes per pixel, e.g. 1072*1920*3/2 = 3,087,360 bytes.
		_yuvSize = (_bitmap.getWidth() * _bitmap.getHeight() * 3) / 2;
	}
}
