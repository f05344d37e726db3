/*
 * Camera preview frames are queued to a single-thread executor, run through a queue of filter
 * handlers, and the filtered pixel buffer is uploaded as a texture on the GL thread, where the
 * inner OutputFilter draws it with this renderer's own cube and texture coordinates. The filtered
 * frame is also converted back to YUV into the camera buffer, and while a recording is active it
 * is passed to the video encoder before the buffer goes back to the camera. The muxer and encoders
 * are created by initEncoder and released by stopRecording, and the encode check and stopRecording
 * share _recordLock. adjustImageScaling recomputes the coordinates when the surface, rotation or
 * frame size changes. An InitializedEvent is posted on the event bus after the first filtered
 * frame.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import android.hardware.Camera;
import android.opengl.GLES20;

import com.belmevia.lib.android.nativecodecs.NativeCodecs;
import com.belmevia.sdk.internal.encoder.AudioEncoder;
import com.belmevia.sdk.internal.encoder.BitrateCalculator;
import com.belmevia.sdk.internal.encoder.ContactFormStore;
import com.belmevia.sdk.internal.encoder.Muxer;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.belmevia.lib.androidlog.Ln;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class SCGPUImageRenderer extends GPUImageRenderer {

	public static class InitializedEvent {
		private SCGPUImageRenderer _renderer;

		public InitializedEvent(SCGPUImageRenderer gpuImageRenderer) {
			_renderer = gpuImageRenderer;
		}

		public SCGPUImageRenderer getRenderer() {
			return _renderer;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("InitializedEvent");
			sb.append("{_renderer=").append(_renderer);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Draws the filtered frame's texture with this renderer's own vertex and texture coordinates
	 * in place of those of the superclass.
	 */
	private static class OutputFilter extends GPUImageFilter {
		/**
		 * Both are direct, native-order buffers sized from CUBE.length at 4 bytes per float, and
		 * the texture buffer holds the same number of coordinates as the cube.
		 */
		private final FloatBuffer cube = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		private final FloatBuffer texture = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		private int textureId = OpenGlUtils.NO_TEXTURE;

		/**
		 * Ignores the texture id and buffers passed in by the superclass and draws textureId with
		 * its own buffers, so the scaling written by setCubeBuffer and setTextureBuffer takes
		 * effect.
		 */
		@Override
		public void onDraw(int unused, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
			super.onDraw(textureId, cube, texture);
		}
	}

	private final OutputFilter _output;

	private final SCFilterHandlerQueue _filterQueue;

	private GPUImage.ScaleType _scaleType = GPUImage.ScaleType.CENTER_CROP;

	private int _imageWidth;

	private int _imageHeight;

	private BitrateCalculator _videoEncoder;

	private AudioEncoder _audioEncoder;

	private boolean _isVideoEncoderPrepared;

	private int _width;

	private int _height;

	private Muxer _muxer;

	private final Object _recordLock = new Object();

	private ExecutorService _frameExecutor = Executors.newSingleThreadExecutor();

	private Rotation _rotation = Rotation.NORMAL;

	private boolean _flipHorizontal;

	private boolean _flipVertical;

	private double _bitrateFactor = 0.25;

	private boolean _firstFrameReceived = false;

	private boolean _isRecording;

	/**
	 * Only video encoder events change _isVideoEncoderPrepared; audio encoder events are just
	 * logged. onFilterRawFrame encodes nothing until onPrepared has fired for the video encoder.
	 */
	private final ContactFormStore.EncoderListener _mediaEncoderListener = new ContactFormStore.EncoderListener() {

		@Override
		public void onPrepared(ContactFormStore encoder) {
			Ln.d("tmp", "SCGPUImageRenderer.onPrepared() - encoder: %s", encoder);
			if (encoder instanceof BitrateCalculator) {
				_isVideoEncoderPrepared = true;
			}
		}

		@Override
		public void onStopped(ContactFormStore encoder) {
			Ln.d("tmp", "SCGPUImageRenderer.onStopped() - encoder: %s", encoder);
			if (encoder instanceof BitrateCalculator) {
				_isVideoEncoderPrepared = false;
			}
		}
	};

	public SCGPUImageRenderer(GPUImageFilter filter) {
		// The private constructor lets the same OutputFilter instance be passed to the superclass
		// and kept in _output.
		this(new OutputFilter(), filter);
	}

	private SCGPUImageRenderer(OutputFilter output, GPUImageFilter filter) {
		super(output);
		_output = output;
		// The queue is built with the filter and the count 2; onFilterRawFrame calls inc before it
		// uses cur for each frame.
		_filterQueue = new SCFilterHandlerQueue(filter, 2);
		setCubeBuffer(CUBE);
		setTextureBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
	}

	private static float addDistance(float coordinate, float distance) {
		// A texture coordinate of 0 moves in to distance, and any other value moves to 1 -
		// distance. With distance 0.125, 0 becomes 0.125 and 1 becomes 0.875, so a quarter of that
		// axis is cropped away.
		return coordinate == 0.0f ? distance : 1 - distance;
	}

	/** The superclass constructor sets the rotation before _output is assigned. */
	private void setCubeBuffer(float[] cube) {
		if (_output == null) {
			return;
		}
		_output.cube.clear();
		_output.cube.put(cube).position(0);
	}

	private void setTextureBuffer(float[] textureCords) {
		// Same null guard as setCubeBuffer; clearing, putting and then rewinding to position 0
		// lets GL read the coordinates from the start.
		if (_output == null) {
			return;
		}
		_output.texture.clear();
		_output.texture.put(textureCords).position(0);
	}

	/** Runs on the GL thread: uploads the filtered frame into the texture that is drawn. */
	private void onLoadTexture(IntBuffer buffer, int width, int height) {
		// Passing the current id lets the helper update the existing texture rather than create a
		// new one; the first call starts from NO_TEXTURE.
		_output.textureId = OpenGlUtils.loadTexture(buffer, width, height, _output.textureId);
	}

	/** The scaling is computed again whenever the frame size changes. */
	private void onAdjustScaling(int width, int height) {
		// Comparing sizes first keeps this per-frame call from recomputing the coordinates when
		// nothing has changed.
		if (_imageWidth != width || _imageHeight != height) {
			_imageWidth = width;
			_imageHeight = height;
			adjustImageScaling();
		}
	}

	/**
	 * Filters one preview frame and then, on the GL thread, shows it and gives the buffer back
	 * to the camera.
	 */
	private void filterAndDraw(final byte[] data, final Camera camera) {
		// The preview size is read from the camera parameters for every frame, and the same size
		// is used for filtering, texture upload and scaling.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		onFilterRawFrame(data, size.width, size.height);
		final IntBuffer texture = getTextureData();
		if (texture != null) {
			runOnDraw(new Runnable() {
				@Override
				public void run() {
					onPrepareFrameOnDraw(camera, data, texture, size.width, size.height);
				}
			});
		} else {
			// With no filtered output to draw, the buffer is given back at once so the camera
			// keeps a buffer to fill.
			camera.addCallbackBuffer(data);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		// The surface size feeds getFrameWidth and getFrameHeight, so the coordinates must be
		// computed again.
		adjustImageScaling();
	}

	@Override
	public void setScaleType(GPUImage.ScaleType scaleType) {
		super.setScaleType(scaleType);
		// A copy is kept because adjustImageScaling reads _scaleType.
		_scaleType = scaleType;
	}

	/** Sets the frame size that the next recording is encoded with until frames arrive. */
	public void setInputSize(int width, int height) {
		_width = width;
		_height = height;
	}

	private SCFilterHandlerStruct curFilterHandler() {
		return _filterQueue.cur();
	}

	private int fastNV21toI420SemiPlanar(final byte[] input, int width, int height) {
		// The native result is returned and a non-zero value is logged as a warning.
		int ret = NativeCodecs.instance().swap_bytes(input, width * height);
		if (ret != 0) {
			Ln.w("tmp", "* * * Warning: SCGPUImageRenderer.fastNV21toI420SemiPlanar() - error: %d",
					ret);
		}
		return ret;
	}

	private SCFilterHandlerStruct incFilterHandler() {
		return _filterQueue.inc();
	}

	/**
	 * Stops any earlier recording, then creates the muxer at path with an orientation hint from
	 * the current rotation, a video encoder of width by height using the current bitrate factor,
	 * and an audio encoder on the same muxer. If the Muxer constructor throws, _muxer stays null
	 * after stopRecording, so callers leave _isRecording false.
	 */
	private void initEncoder(String path, int width, int height) {
		Ln.d("tmp", "SCGPUImageRenderer.initEncoder() - rotation: %s, size: %dx%d, flip: %b/%b",
				_rotation, width, height, _flipHorizontal, _flipVertical);

		stopRecording();

		try {
			_muxer = new Muxer(path);
			_muxer.getMediaMuxer().setOrientationHint(_rotation.asInt());
			_videoEncoder = new BitrateCalculator(_muxer, _mediaEncoderListener, width, height);
			_videoEncoder.setBitrateFactor(_bitrateFactor);
			_audioEncoder = new AudioEncoder(_muxer, _mediaEncoderListener);
			_muxer.start();
			_muxer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void resize(int width, int height) {
		// Overwriting _width and _height with the frame size makes the next recording use the size
		// of the frames actually arriving.
		curFilterHandler().resize(width, height);
		_width = width;
		_height = height;
	}

	/**
	 * Example: for a 1080x1920 surface at ROTATION_90 the output becomes 1920x1080; with a 640x480
	 * image ratio1 = 3 and ratio2 = 2.25, so the image grows to 1920x1440, giving ratioWidth 1 and
	 * ratioHeight 1.333. CENTER_CROP then gives distHorizontal 0 and distVertical 0.125, trimming
	 * 12.5% from each vertical end of the texture. The other scale types keep the full texture and
	 * divide the cube's x values by ratioHeight and its y values by ratioWidth.
	 */
	protected void adjustImageScaling() {
		Ln.d("tmp", "SCGPUImageRenderer.adjustImageScaling() - rotation: %s", _rotation);

		float outputWidth = getFrameWidth();
		float outputHeight = getFrameHeight();
		int imageWidthInt = _imageWidth;
		int imageHeightInt = _imageHeight;

		GPUImage.ScaleType scaleType = _scaleType;

		// Output dimensions are swapped for rotations by 90 or 270 degrees
		if (_rotation == Rotation.ROTATION_270 || _rotation == Rotation.ROTATION_90) {
			float tmp = outputWidth;
			outputWidth = outputHeight;
			outputHeight = tmp;
		}

		float imageWidth = imageWidthInt;
		float imageHeight = imageHeightInt;

		float ratio1 = outputWidth / imageWidth;
		float ratio2 = outputHeight / imageHeight;
		float ratioMax = Math.max(ratio1, ratio2);
		int imageWidthNew = Math.round(imageWidth * ratioMax);
		int imageHeightNew = Math.round(imageHeight * ratioMax);

		float ratioWidth = imageWidthNew / outputWidth;
		float ratioHeight = imageHeightNew / outputHeight;

		float[] cube = CUBE;
		// The base coordinates come from the rotation alone; the flip flags stored by setRotation
		// are passed to the filter queue, not applied here.
		float[] textureCords = TextureRotationUtil.getRotation(_rotation, false, false);
		if (scaleType == GPUImage.ScaleType.CENTER_CROP) {
			float distHorizontal = (1 - 1 / ratioWidth) / 2;
			float distVertical = (1 - 1 / ratioHeight) / 2;
			textureCords = new float[] {
					addDistance(textureCords[0], distHorizontal),
					addDistance(textureCords[1], distVertical),
					addDistance(textureCords[2], distHorizontal),
					addDistance(textureCords[3], distVertical),
					addDistance(textureCords[4], distHorizontal),
					addDistance(textureCords[5], distVertical),
					addDistance(textureCords[6], distHorizontal),
					addDistance(textureCords[7], distVertical), };
		} else {
			cube = new float[] {
					CUBE[0] / ratioHeight, CUBE[1] / ratioWidth,
					CUBE[2] / ratioHeight, CUBE[3] / ratioWidth,
					CUBE[4] / ratioHeight, CUBE[5] / ratioWidth,
					CUBE[6] / ratioHeight, CUBE[7] / ratioWidth, };
		}

		setCubeBuffer(cube);
		setTextureBuffer(textureCords);

		Ln.d("tmp", "SCGPUImageRenderer.adjustImageScaling() - image: %dx%d, output: %fx%f",
				imageWidthNew, imageHeightNew, outputWidth, outputHeight);
	}

	public int getBitrate() {
		Ln.d("tmp", "SCGPUImageRenderer.getBitrate() - factor: %f, size: %dx%d", _bitrateFactor,
				_width, _height);

		// While recording, the active encoder's bitrate is returned; otherwise it is computed from
		// the factor and the last known size.
		return _videoEncoder != null ? _videoEncoder.getBitrate() :
				BitrateCalculator.calculateBitrate(_bitrateFactor, _width, _height);
	}

	public double getBitrateFactor() {
		return _bitrateFactor;
	}

	protected IntBuffer getTextureData() {
		if (curFilterHandler().rgba == null) {
			return null;
		}
		// Rewinding makes the int view start at the first pixel. The method returns null until the
		// current handler has filtered output.
		curFilterHandler().rgba.rewind();
		return curFilterHandler().rgba.asIntBuffer();
	}

	public boolean isInitialized() {
		return _firstFrameReceived;
	}

	public boolean isRecording() {
		return _isRecording;
	}

	/**
	 * The executor is shut down first so no more frames are filtered, then recording and the
	 * filter queue are stopped. Texture deletion is queued with runOnDraw because GL calls must
	 * run on the GL thread.
	 */
	public void onDestroy() {
		Ln.d("tmp", "SCGPUImageRenderer.onDestroy()...");
		_frameExecutor.shutdownNow();
		stopRecording();
		_filterQueue.destroy();
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				GLES20.glDeleteTextures(1, new int[] { _output.textureId }, 0);
				_output.textureId = OpenGlUtils.NO_TEXTURE;
			}
		});
		Ln.d("tmp", "SCGPUImageRenderer.onDestroy()... done");
	}

	@Override
	public void onDrawFrame(GL10 glUnused) {
		super.onDrawFrame(glUnused);
	}

	/**
	 * Runs on the frame executor thread. The filtered buffer is converted to YUV and copied back
	 * into data, so the camera buffer itself carries the filtered frame to the encoder. If the
	 * filter returns null, the method returns before encoding or posting the event.
	 */
	protected void onFilterRawFrame(byte[] data, int width, int height) {
		incFilterHandler();

		resize(width, height);
		ByteBuffer argb = curFilterHandler().filterHandler.filter(data, width, height);
		if (argb == null) {
			Ln.w("tmp", "* * * Warning: SCGPUImageRenderer.onFilterRawFrame() - argb buffer is null!");
			return;
		}
		curFilterHandler().rgba = argb;
		NativeCodecs.instance().argb_to_nv12_buffered(curFilterHandler().rgba,
				curFilterHandler().yuv, width, height);

		curFilterHandler().yuv.rewind();
		curFilterHandler().yuv.get(data);
		synchronized (_recordLock) {
			// The check and the encode are made under _recordLock, so stopRecording cannot clear
			// the encoder or muxer while a frame is being encoded.
			if (_videoEncoder != null && _muxer != null && _isVideoEncoderPrepared && _isRecording) {
				fastNV21toI420SemiPlanar(data, width, height);
				_videoEncoder.encodeFrame(data);
				_videoEncoder.encode();
			}
		}

		// isInitialized reports this flag, and the event is posted only once, from the frame
		// executor thread.
		if (!_firstFrameReceived) {
			Ln.d("tmp", "SCGPUImageRenderer.onFilterRawFrame() - initialized");
			_firstFrameReceived = true;
			EventBus.getDefault().post(new InitializedEvent(this));
		}
	}

	public int getMaxCameraBufferCount() {
		return 2;
	}

	protected void onPrepareFrameOnDraw(Camera mCamera, byte[] data, IntBuffer buffer, int width,
			int height) {
		onLoadTexture(buffer, width, height);
		mCamera.addCallbackBuffer(data);
		onAdjustScaling(width, height);
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {

		// The single-thread executor filters frames off the camera callback thread in the order
		// they arrive, and an exception from a frame is printed.
		_frameExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.currentThread().setName("FrameExecutor");
					filterAndDraw(data, camera);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void resume() {
		_filterQueue.resume();
	}

	public void setBitrateFactor(double bitrateFactor) {
		_bitrateFactor = bitrateFactor;
	}

	public void setFilter(GPUImageFilter filter) {
		Ln.d("tmp", "SCGPUImageRenderer.setFilter() - filter: %s (%d)", filter, System.identityHashCode(filter));
		_filterQueue.setFilter(filter);
	}

	@Override
	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		Ln.d("tmp", "SCGPUImageRenderer.setRotation() - rotation: %s, flip: %b / %b", rotation,
				flipHorizontal, flipVertical);
		_rotation = rotation;
		_flipHorizontal = flipHorizontal;
		_flipVertical = flipVertical;
		if (_filterQueue != null) {
			_filterQueue.setRotation(_rotation, _flipHorizontal, _flipVertical);
		}
		adjustImageScaling();
	}

	/**
	 * Encodes at the last frame size, or at the size from setInputSize if no frame has arrived
	 * yet. Recording is reported only if a muxer was created.
	 */
	public void startRecording(String path) {
		Ln.d("tmp", "SCGPUImageRenderer.startRecording()");
		stopRecording();
		initEncoder(path, _width, _height);
		_isRecording = _muxer != null;
	}

	public void stop() {
		_filterQueue.stop();
	}

	public void stopRecording() {
		// Holding _recordLock lets a frame that is being encoded finish before the muxer is
		// stopped and the encoders are dropped.
		synchronized (_recordLock) {
			if (_muxer != null) {
				_muxer.stop();
				_muxer = null;
			}
			_videoEncoder = null;
			_audioEncoder = null;
			_isVideoEncoderPrepared = false;
			_isRecording = false;
		}
	}

	/**
	 * Unlike startRecording, this does not call stopRecording itself, but initEncoder does so
	 * first.
	 */
	public void toggleStartStopRecording(String path) {
		Ln.d("tmp", "SCGPUImageRenderer.toggleStartStopRecording() - isRecording: %b", _isRecording);
		if (_isRecording) {
			stopRecording();
			_isRecording = false;
		}
		else {
			initEncoder(path, _width, _height);
			_isRecording = _muxer != null;
		}

	}

}
