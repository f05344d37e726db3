/*
 * Runs raw camera frames through a GPUImage filter off screen and writes the result back into the
 * caller's frame array. On each frame the outer handler advances a SCFilterHandlerQueue and passes
 * the frame to the current entry's Worker. The Worker owns an OffscreenRenderer and returns an
 * ARGB buffer, which NativeCodecs turns into NV12 before it is copied over the input. init() must
 * run before any other queue call, because _filterQueue stays null until then. Filtering is
 * refused unless the affiliate account grants the GPUImage feature.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.lib.android.nativecodecs.NativeCodecs;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AccountType;
import com.belmevia.sdk.affiliate2.Feature;
import com.belmevia.sdk.video.gl.OffscreenRenderer;
import com.belmevia.sdk.pub.gui.videorecord.SCFilterHandlerQueue;
import com.belmevia.sdk.pub.gui.videorecord.SCFilterHandlerStruct;

import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class SCGPUImageVideoFilterHandler implements IVideoFilterHandler<GPUImageFilter>{
	/**
	 * Keeps the filter, rotation and flip settings even while no renderer exists, so values set
	 * before the first frame are applied when filter() builds the renderer.
	 */
	public static class Worker{
		private OffscreenRenderer _renderer;
		private GPUImageFilter _filter;
		private Rotation _rotation = Rotation.NORMAL;
		private boolean _flipHorizontal;
		private boolean _flipVertical;
		private int _width;
		private int _height;
		
		public GPUImageFilter createDefaultFilter(){
			return new GPUImageFilter();
		}		

		public void destroy(){
			if(_renderer != null){
				try{
					_renderer.release();
				}catch(Exception e){
					e.printStackTrace();
				}
				_renderer = null;
			}
			// Zeroing the size along with nulling the renderer makes the next filter() call build
			// a fresh renderer.
			_width = 0;
			_height = 0;
		}	
		
		public ByteBuffer filter(byte[] data, int width, int height){
			// A new renderer is needed on first use and whenever the frame size changes
			boolean resetRenderer = _renderer == null || width != _width || height != _height;

			if(resetRenderer){
				if(_renderer != null){
					Ln.d("fc_tmp", "SCVideoFilterHandler.filter() - destroy renderer");
					_renderer.release();
				}								
				Ln.d("fc_tmp", "SCVideoFilterHandler.filter() - resetting renderer");					
				// The renderer takes the stored rotation and flips when it is constructed, so
				// settings changed earlier carry over to the rebuilt one.
				_renderer = new OffscreenRenderer(_rotation, _flipHorizontal, _flipVertical);
				if(_filter == null){
					_filter = createDefaultFilter();
				}
				if(_filter != null){
					_renderer.setFilter(_filter);
				}
			}		
			// Sizes are recorded after the check, so frames of 640x480 followed by 1280x720
			// rebuild once, and further 1280x720 frames reuse that renderer.
			_width = width;
			_height = height;
			return _renderer.draw(data, width, height);
		}

		public void resume() {
			if(_renderer != null){
				_renderer.resume();
			}
		}

		public void setFilter(GPUImageFilter filter) {
			Ln.d("fc_tmp", "SCVideoFilterHandler.setFilter() - filter: %s (%s@%s), renderer: %s, this: %s", 
					filter, filter.getClass(), Integer.toHexString(System.identityHashCode(filter)), _renderer, this);
			_filter = filter;
			if(_renderer == null){
				return;
			}
			_renderer.setFilter(filter);
		}

		public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
			Ln.d("fc_tmp", "Worker.setRotation() - rotation: %s, flipH: %b, flipV: %b", rotation, flipHorizontal, flipVertical);
			_rotation = rotation;
			_flipHorizontal = flipHorizontal;
			_flipVertical = flipVertical;
			if(_renderer != null){
				_renderer.setRotation(rotation, _flipHorizontal, _flipVertical);
			}			
		}

		public void stop() {
			if(_renderer != null){
				_renderer.stop();
			}
		}		
	}

	private SCFilterHandlerQueue _filterQueue;

	/**
	 * Null until the affiliate manager has answered once; after that the cached answer is
	 * returned.
	 */
	private Boolean _isSupported = null;
	private int _bufferSize = 1;
	
	private synchronized SCFilterHandlerStruct curFilterHandler(){
		return _filterQueue.cur();
	}
	private synchronized SCFilterHandlerStruct incFilterHandler(){
		return _filterQueue.inc();
	}
			
	public boolean checkSupported(){
		if(_isSupported != null){
			return _isSupported.booleanValue();
		}else{
			if(AffiliateManager.getInstance().getAffiliate() != null){
				_isSupported = Boolean.valueOf(AffiliateManager.getInstance().ensureAccountLevel(AccountType.AT_ENTERPRISE, Feature.GPUImage));
				Ln.d("fc_tmp", "SCGPUImageVideoFilterHandler.checkSupported() - supported: %b", _isSupported);
				return _isSupported.booleanValue();
			}else{
				Ln.w("fc_tmp", "* * * Warning: SCGPUImageVideoFilterHandler.checkSupported() - AffiliateManager is not initialized.");
				return false;
			}
		}		
	} 

	@Override
	public synchronized void destroy() {
		Ln.d("fc_tmp", "SCGPUImageVideoFilterHandler.destroy()");
		if(_filterQueue != null){
			_filterQueue.destroy();
		}
	}	

	@Override
	public synchronized boolean filter(byte[] data, int width, int height) {
		if(!checkSupported()){
			Ln.w("fc_tmp", "* * * Warning: SCGPUImageVideoFilterHandler.filter() - GPUImage not supported");
			return false;			
		}
		
		// Advancing before use gives each frame the next queue entry, and every later
		// curFilterHandler() call in this method returns that same entry while the lock is held.
		incFilterHandler();
		resize(width, height);
		ByteBuffer argb = curFilterHandler().filterHandler.filter(data, width, height);

		// On a null buffer, data is left unchanged and false tells the caller that no filtered
		// frame was produced.
		if(argb == null){
			Ln.w("tmp", "* * * Warning: MyGPUImageRenderer.onFilterRawFrame() - argb buffer is null!");
			return false;
		}
		curFilterHandler().rgba = argb;			
		final NativeCodecs codecs = NativeCodecs.instance();
		// Convert the filtered ARGB frame back to NV12 and copy it into the input array
		codecs.argb_to_nv12_buffered(curFilterHandler().rgba, curFilterHandler().yuv, width, height);
		// Rewinding first makes get() read from the start. get(data) fills all of data, so yuv
		// must hold at least data.length bytes or a BufferUnderflowException is thrown. The second
		// rewind leaves the buffer ready for the next frame.
		curFilterHandler().yuv.rewind();
		curFilterHandler().yuv.get(data);
		curFilterHandler().yuv.rewind();
		
		return true;
	}
			
	public int getBufferSize(){
		return _bufferSize;
	}

	@Override
	public GPUImageFilter createDefaultFilter() {
		return new GPUImageFilter();
	}
	
	@Override
	public synchronized void init() {
		Ln.d("fc_tmp", "SCGPUImageVideoFilterHandler.init()... - buffer size: %d", _bufferSize);
		// A non-positive size falls back to two entries.
		if(_bufferSize <= 0)
			_bufferSize = 2;
		
		// Calling init() again first destroys the current queue, then builds a new one with a
		// fresh default filter, so any filter set earlier is dropped.
		destroy();
		GPUImageFilter filter = createDefaultFilter();
		_filterQueue = new SCFilterHandlerQueue(filter, _bufferSize);		
		Ln.d("tmp", "SCGPUImageVideoFilterHandler.init()... - done.");		
	}

	public void resize(int width, int height){
		_filterQueue.resize(width, height);
	}	
	
	public synchronized void resume() {
		_filterQueue.resume();
	}

	/**
	 * Leaves _bufferSize unchanged and only returns this for chaining.
	 */
	public SCGPUImageVideoFilterHandler setBufferSize(int bufferSize) {
		Ln.w("fc_tmp", "* * * Warning: SCGPUImageVideoFilterHandler.setBufferSize() - this method is obsolete!");
		return this;
	}
	@Override
	public synchronized void setFilter(GPUImageFilter filter) {
		_filterQueue.setFilter(filter);
	}
	
	@Override
	public synchronized void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		_filterQueue.setRotation(rotation, flipHorizontal, flipVertical);
	}
	
	public synchronized void stop() {
		_filterQueue.stop();
	}		
	
}
