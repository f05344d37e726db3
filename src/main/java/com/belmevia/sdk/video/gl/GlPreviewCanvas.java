/*
 * Draws the local camera preview as a small rectangle on the GL surface, fitted to the camera's
 * aspect ratio inside the box set by setLayout. updateFrame wraps each captured YV12 buffer in a
 * reused FrameData and passes it to the base canvas, then applyScaleMethod and scaleTo rebuild the
 * quad in device coordinates. While the inherited animation runs, the box grows from half the
 * surface size toward the canvas size and slides toward the top-left margin, and finish() is
 * called once it passes its end point. Size changes are sent to the video slave and posted on the
 * event bus.
 */
package com.belmevia.sdk.video.gl;

import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.pub.eventbus.events.SCCamPreviewSizeChangedEvent;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.RawFrame;
import com.belmevia.sdk.pub.video.YuvTextureData;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.nio.ByteBuffer;

public class GlPreviewCanvas extends GlVideoCanvas {

	private FrameData 	_currentFrame;
	/**
	 * Current box size in surface pixels that the video is fitted into; it is zero until the first
	 * scaleTo seeds it and the start point with half the surface size.
	 */
	private float 		_posX;
	private float 		_posY;
	private float 		_centerX;
	private float 		_centerY;
	
	private int 		_rotation = 0;
	
	private float 		_offsetX = 0f;
	private float 		_offsetY = 0f;
	
	private float 		_canvasHeight = 144f;
	private float 		_canvasWidth = 144f;
	
	private int 		_marginTop = 10;
	private int 		_marginLeft = 10;
	
	/**
	 * Last quad size in device coordinates that was reported to the slave, so a report is sent
	 * only when the size changes.
	 */
	private float 		_lastScaleWidth;
	private float 		_lastScaleHeight;
	
	private boolean 	_bufferValid = true;
	
	public GlPreviewCanvas() {
		super.setEnabled2(true);
	}

	private void updatePosition() {
		
		if(isRunning()){
			float f = getElapsedTime();
			// Fraction of the animation, where 1500 elapsed reaches the canvas size; for example,
			// a centre of 360 and a canvas of 144 give 360 - 0.5 * 216 = 252 halfway.
			f = f / 1500f;
			_posY = _centerY - f * (_centerY - _canvasHeight);
			_posX = _centerX - f * (_centerX - _canvasWidth);
		}else if(!isEnabled() || isFinished()){
			_posX = _canvasWidth;
			_posY = _canvasHeight;
		}
	}

	@Override
	public void applyScaleMethod(FrameData frame, int width, int height) {
		if(frame == null|| frame.info == null)
			return;

		// The orientation is overwritten with the current camera-to-device rotation, so the quad
		// and the renderer's setRotation use the same value.
		frame.orientation = GlobalCam.getInstance().getCamToDeviceRotation();
		// For example, 640x480 gives 1.333, and a quarter turn (1 or 3) inverts it to 0.75.
		final float videoRatio = (float)frame.info.getWidth() / frame.info.getHeight();
		float ratio = videoRatio;
		// orientations 1 and 3 are 90 and 270 degrees
		if(frame.orientation == 1 || frame.orientation == 3)
			ratio = 1f/ratio;
		
		scaleTo(ratio, width, height);
	}

	public void setLayout(int left, int top, int width, int height){
		_marginLeft = left;
		_marginTop = top;
		_canvasWidth = width;
		_canvasHeight = height;
	}

	public void setRotation(int rotation){
		if(rotation == _rotation)
			return;
		
		_rotation = rotation;
		switch(_rotation){
		case 1: updateTextureIndices(ROTATION_90_INDICES); break;
		case 2: updateTextureIndices(ROTATION_180_INDICES); break;
		case 3: updateTextureIndices(ROTATION_270_INDICES); break;
		default:
			updateTextureIndices(ROTATION_0_INDICES);
			break;
		}
	}

	@Override
	protected void updateState() {
		if(!_bufferValid){
			Ln.w("fc_tmp", "* * * Warning: GlPreviewCanvas.onDraw() - buffer not valid!");
			return;
		}
		super.updateState();
	}

	private void scaleTo(float videoRatio, int width, int height) {
		// These factors turn pixels into device coordinates, where the surface spans 2 units; a
		// 720 px width gives 2/720 per pixel.
		final float widthHalf 	= 2f / width;
		final float heightHalf 	= 2f / height;
		
		if(_posX == 0){
			_posX = _centerX = width / 2f;
			_posY = _centerY = height / 2f;
		}
		
		updatePosition();
		
		float w; 
		float h;
		
		
		// Fit inside the box: a ratio wider than the box is limited by width, otherwise by height;
		// for example, a 144x144 box with ratio 0.75 gives h = 144 and w = 108.
		if (videoRatio > _posX / _posY) {
			w = _posX;
			h = _posX / videoRatio;
		} else {
			h = _posY;
			w = _posY * videoRatio;
		}
		
		// Half of the unused box space goes into the padding to centre the video, so 36 px left
		// over gives 18 px on each side.
		float wDiff = _posX - w;
		float hDiff = _posY - h;
		
		w *= widthHalf;
		h *= heightHalf;
		
		float paddingLeft = (_marginLeft * widthHalf);
		float paddingTop = (_marginTop * heightHalf);
		
		float right = _canvasWidth * widthHalf;
		float bottom = _canvasHeight * heightHalf;
		
		float translateX = (wDiff / 2) * widthHalf;
		float translateY = (hDiff / 2) * heightHalf;

		paddingLeft += translateX;
		paddingTop  += translateY;
		
		updateOffset(w, h, right, bottom, paddingTop, paddingLeft);

		// With the final offsets, the top-left corner sits at (-1 + paddingLeft, 1 - paddingTop),
		// and the corners are written top-left, bottom-left, bottom-right, top-right, each with z
		// = 0.
		float x = w/2 + _offsetX;
		float y = h/2 + _offsetY;
	
		getFloatBuffer().position(0);
		getFloatBuffer()
			.put(x - w).put(y).put(0f).put(x - w).put(y - h).put(0f)
			.put(x).put(y - h).put(0f).put(x).put(y).put(0f);
		getFloatBuffer().position(0);
	    
		// The size is converted back to pixels for the slave, and the last size is stored only
		// when a slave exists, so without one the report is retried on the next frame.
		if((_lastScaleWidth != w || _lastScaleHeight != h)){
			IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
            Ln.d("fc_tmp", "GlPreviewCanvas.scale() - %fx%f -- slave: %s", w, h, slave);
			if(slave != null){
				int sw = (int) (w / widthHalf);
				int sh = (int) (h / heightHalf);
				slave.setPreviewDimen(new Dimension(sw, sh));
				EventBus.getDefault().post(new SCCamPreviewSizeChangedEvent(new Dimension(sw, sh)));
				_lastScaleWidth = w;
				_lastScaleHeight = h;
			}
		}
		
	}

	/**
	 * While running, both offsets move by elapsed / 1500, X toward the left edge and Y toward the
	 * top edge, and the animation ends once either
	 * threshold is passed. When disabled or finished, the top-left corner is pinned at the
	 * padding, measured from -1 (left edge) and +1 (top edge).
	 */
	private void updateOffset(float w, float h, float right, float bottom, float paddingTop, float paddingLeft) {
		if(isRunning()){
			float duration = getElapsedTime();
			_offsetX = -duration / 1500f;
			_offsetY = -_offsetX;
			// The animation ends once either offset passes half the canvas size inside the
			// padding.
			if(_offsetX < -1f + paddingLeft + right / 2 || _offsetY > 1f - paddingTop - bottom / 2)
				finish();			
		}else if(!isEnabled() || isFinished()){
			_offsetX = -1f + paddingLeft + w/2;
			_offsetY = 1f -  paddingTop  - h/2;
		}
		
	}


	public void updateFrame(RawFrame videoFrame, int width, int height) {
		if(videoFrame == null)
			return;
		
		int w = videoFrame.width;
		int h = videoFrame.height;
		
			// The frame info is rebuilt for the first frame, when the frame size changes, or when
			// the buffer is invalid.
			if(_currentFrame == null || _currentFrame.info.getWidth() != w || _currentFrame.info.getHeight() != h || !_bufferValid){
			ColorModel cf = ColorModel.YV12;
			// YV12 holds a full-size luma plane plus two quarter-size chroma planes, so 640x480
			// needs 460800 bytes; a shorter buffer is only logged.
			int initialBufferSize = (int) (w*h*1.5);
			FrameInfo info = new FrameInfo(0, w, h, cf, initialBufferSize, 0, 0);

			if(videoFrame.data.length < initialBufferSize)
				Ln.w("fc_tmp", "* * * Warning: GlPreviewCanvas.updateFrame() - wrong buffer size: %d / %d", 
						videoFrame.data.length, initialBufferSize);
				
			if(null == _currentFrame)
				_currentFrame = new FrameData(videoFrame.data, info, 0);
			else
				_currentFrame.info = info;


			_bufferValid = true;
		}
		
		_currentFrame.data = ByteBuffer.wrap(videoFrame.data);

		
		setYuvData(new YuvTextureData(_currentFrame));
		super.updateFrame(_currentFrame);
		if(null != _currentFrame){
			applyScaleMethod(_currentFrame, width, height);
		}
	}
}
