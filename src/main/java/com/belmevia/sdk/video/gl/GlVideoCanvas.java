/*
 * Positions a textured quad that shows a decoded YUV video frame inside its view according to a
 * ScaleMethod, and keeps the GL textures sized to the incoming frames. updateFrame regenerates
 * textures when the frame size changes. applyScaleMethod then rewrites the vertex float buffer
 * from the base vertices through fillScreen, fitFrame or centerFrame, and fillScreen may instead
 * crop through the scaled texture coordinates. The vertex array is read as four vertices of x, y,
 * z, and every placement step starts again from getVertices, so repeated calls don't compound.
 * releaseYuvData hands the Y buffer held by getYuvData back to its owner.
 */
package com.belmevia.sdk.video.gl;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.ScaleMethod;
import com.belmevia.sdk.pub.video.VideoDecodingBufferDepot;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.nio.FloatBuffer;

public class GlVideoCanvas extends GlYuvRectangle{
	private float[] vertexCoords = null;
	private float[] textureCoords = null;
	private short[] indices = null;
	/**
	 * Inset used by insetTextureCoords, divided by the view size; 8 with w = 800 moves each edge
	 * by 0.01.
	 */
	private final int margin = 8;
	private boolean initialized = false;
	/**
	 * Gates the camera front-facing check in resetState; false until setEnabled2(true).
	 */
	private boolean enabled2 = false;

	/**
	 * Facing seen at the last check; it starts false, so a front camera logs a change on the first
	 * enabled reset.
	 */
	private boolean wasFrontFacing;
	
	private ScaleMethod scaleMethod = ScaleMethod.getDefault();
	
	/**
	 * Returns the Y buffer to the decoding depot when it came without a native context, otherwise
	 * to that context; does nothing when there is no data or no Y plane.
	 */
	protected void releaseYuvData(){
		
		YuvTextureData yuvData = getYuvData();
		if(yuvData != null && yuvData.y != null){
			
			NativeRtpContext nativeCtx = yuvData.nativeContext;
			if(nativeCtx == null)
				VideoDecodingBufferDepot.instance().deposit(yuvData.y);
			else 
				nativeCtx.releaseByteBuffer(yuvData.y);
		}
	}
	
	/**
	 * Stores the array itself; getVertices returns it, and every placement step reads it as the
	 * base quad.
	 */
	public void setVertexCoords(float[] vertexCoords){
		this.vertexCoords = vertexCoords;
	}
	
	public void setEnabled2(boolean enable){
		this.enabled2 = enable;
	}
	
	@Override
	protected short[] getIndices(){
		// Two triangles, 0-1-2 and 0-2-3, that together cover the four-vertex quad drawn with six
		// indices.
		if (indices == null) {
			indices = new short[]{0, 1, 2, 0, 2, 3};
		}
		return indices;
	}

	@Override
	protected float[] getVertices(){
		// Until setVertexCoords is called the quad uses SCVideoCallLayoutFactory.INVISIBLE.
		if (vertexCoords == null) {
			vertexCoords = SCVideoCallLayoutFactory.INVISIBLE;
		}

		return vertexCoords;
	}

	@Override
	protected void resetState(){
		// The superclass loads the shader and uploads the textures before the camera check runs.
		super.resetState();
		
		if(!enabled2)
			return;
		
		boolean frontFacing = GlobalCam.getInstance().getRotation().isFrontFacing;
		SCRotation rotation = SCRotation.create(GlobalCam.getInstance().getCamToDeviceRotation());
		
		// Only a change of facing is handled; the rotation is read just for the log, and
		// wasFrontFacing is updated so the message fires once per change.
		if(wasFrontFacing != frontFacing){
			Ln.d("fc_tmp", "GlVideoCanvas.onPrepareDraw() - cam front-facing changed: %b -> %b (%s -> %s)", wasFrontFacing, frontFacing, getRotation(), rotation);
			
			getTextureCoords();
			wasFrontFacing = frontFacing;
		}
	}

	@Override
	protected float[] getTextureCoords(){
		Ln.d("fc_tmp", "GlPreviewCanvas.getTextureCoordData()");
		// Created lazily because the superclass constructor calls this through initBuffers before
		// this class's field initializers run; 0.005 and 0.995 keep sampling half a percent inside
		// each texture edge, listed as corners 0 to 3 for the rotation tables.
		if (textureCoords == null) {
			textureCoords = new float[]{
					0.005f, 0.005f,
					0.005f, 0.995f,
					0.995f, 0.995f,
					0.995f, 0.005f
			};
		}
		return textureCoords;
	}
	
	
	/**
	 * Shrinks the quad so the frame shows at its own pixel size, centred: each axis loses (c - c *
	 * frame / view) / 2 per side. Example: a 320-wide frame in a 640-wide view with cw = 2 gives
	 * ratio 0.5 and margin 0.5, so the quad spans half its width.
	 */
	private void centerFrame(final FrameData frame
			, float screenRatio
			, int w
			, int h){
		
		int frameWidth = frame.info.getWidth();
		int frameHeight = frame.info.getHeight(); 
		// Orientations 1 and 3 swap the frame's width and height before they are compared with the
		// view.
		if(frame.orientation == 1 || frame.orientation == 3){
			frameWidth = frame.info.getHeight();
			frameHeight = frame.info.getWidth(); 
		}

		final float scrXRatio = frameWidth / (float) w; 
		final float scrYRatio = frameHeight / (float) h;
		final float ch = getHeight();
		final float cw = getWidth();
		
		final float marginHorizontal = (cw - (cw * scrXRatio)) / 2; 
		final float marginVertical = (ch - (ch * scrYRatio)) / 2; 

		// Vertices 0 and 1 form the left edge and 2 and 3 the right, vertices 0 and 3 the top and
		// 1 and 2 the bottom; each third value (z) is copied unchanged.
		getFloatBuffer().position(0);
		for (int i = 0; i < getVertices().length; i++) {
			float v = getVertices()[i];
			switch(i){
			case 0: v += marginHorizontal; break;
			case 1: v -= marginVertical; break;
			case 3: v += marginHorizontal; break;
			case 4: v += marginVertical; break;
			case 6: v -= marginHorizontal; break;
			case 7: v += marginVertical; break;
			case 9: v -= marginHorizontal; break;
			case 10: v -= marginVertical; break;
			case 2: 
			case 5: 
			case 8: 
			case 11: break;
			}
			
			getFloatBuffer().put(v);
		}
		
		// Rewound so the draw reads from the first vertex.
		getFloatBuffer().position(0);
	}
	
	/**
	 * Only a different enum constant does anything; it re-derives the scaled texture coordinates,
	 * dropping any crop fillScreen made, while vertex positions change on the next
	 * applyScaleMethod.
	 */
	public void setScaleMethod(ScaleMethod scaleMethod){
		if(scaleMethod == this.scaleMethod)
			return;
		
		this.scaleMethod = scaleMethod;
		updateVertexBuffer();
	}
	
	/**
	 * Picks the placement for the current scaleMethod; a null frame or null frame info leaves the
	 * buffer as it was.
	 */
	public void applyScaleMethod(final FrameData frame
			, final int pw
			, final int ph){
		
		if(frame == null || frame.info == null){
			return;
		}
		
		final int w = scaleToWidth(pw);
		final int h = scaleToHeight(ph);
		final float scrRatio = (float) frame.info.getWidth() / frame.info.getHeight();
		
		boolean hasPaddingWidth = false;
		boolean hasPaddingHeight = false;
		
		float ratio = scrRatio;

		final int _margin = 8;

		// For orientations 1 and 3 the aspect ratio is inverted and the padding tests use swapped
		// frame sides. Example: a 320x240 frame at orientation 0 with w = 640 and ph = 480 gives
		// 632 > 320 and 472 > 240, so Original centres it. The height test uses ph rather than the
		// scaled h.
		if(frame.orientation == 1 || frame.orientation == 3){
			ratio = 1 / ratio; 
			hasPaddingWidth = w - _margin > frame.info.getHeight();
			hasPaddingHeight = ph - _margin > frame.info.getWidth();
		}
		else{
			hasPaddingWidth = w - _margin > frame.info.getWidth();
			hasPaddingHeight = ph - _margin > frame.info.getHeight();
		}
		
		// the frame fits into the view with a margin on both axes
		final boolean hasPadding = hasPaddingWidth && hasPaddingHeight;
		
		// FillScreen crops to fill the view; FillRatio and any other value letterbox through
		// fitFrame; Original shows the frame at pixel size only when it fits with margin on both
		// axes, else letterboxes.
		switch(scaleMethod){
			case FillScreen:
				fillScreen(frame, ratio, w, h);
				break;
			case FillRatio:
				fitFrame(ratio, w, h);
				break;
			case Original:
				if(hasPadding){
					centerFrame(frame, ratio, w, h);
				}
				else{
					fitFrame(ratio, w, h);
				}
				break;
			default:
				fitFrame(ratio, w, h);
				break;
		
		}
	}
	
	/**
	 * Pulls each edge of the vertex float buffer inward by margin / w horizontally and margin / h
	 * vertically, acting on whatever placement was just written. get(i) is absolute and leaves the
	 * position alone while put(v) is relative, so each value goes back into the slot it was read
	 * from.
	 */
	private void insetTextureCoords(int w, int h){
		
		final float insertWidth = (1f / w) * margin;
		final float insertHeight = (1f / h) * margin;
		getFloatBuffer().position(0);

		for (int i = 0; i < getVertices().length; i++) {
			float v = getFloatBuffer().get(i);
			
			switch(i){
			case 0: 
			case 3: 
				v += insertWidth; break; // left
			case 6:
			case 9:	
				v -= insertWidth; break; // right

			case 1: 
			case 10: 
				v -= insertHeight; break; // top
			case 4:
			case 7: 
				v += insertHeight; break; // bottom
				
			case 2: 
			case 5: 
			case 8: 
			case 11: break;
			}
			
			getFloatBuffer().put(v);
		}
		
		getFloatBuffer().position(0);
	}
	
	/**
	 * Fills the view and crops the overflow. ratio is frame aspect over view aspect: above 1 the x
	 * values (i % 3 == 0) are multiplied, otherwise the y values (i % 3 == 1) are divided.
	 * Example: a 16:9 frame on a 4:3 view gives ratio about 1.33, so the quad becomes a third
	 * wider than the view.
	 */
	private void fillScreen(final FrameData frame, float frameRatio, int w, int h){
		float screenRatio = (float)w/h;
		final float ratio =  frameRatio / screenRatio;
		getFloatBuffer().position(0);
		
		// When scaleToWidth(w) is below w - 1 the base vertices are kept and the crop is done in
		// texture space by adjustTextureRotation instead.
		if(scaleToWidth(w) < w - 1){
			getFloatBuffer().put(getVertices());
			int frameWidth = frame.info.getWidth();
			int frameHeight = frame.info.getHeight(); 
			if(frame.orientation == 1 || frame.orientation == 3){
				frameWidth = frame.info.getHeight();
				frameHeight = frame.info.getWidth(); 
			}

			adjustTextureRotation(frameWidth, frameHeight, w, h);			
		}
		else{
			for (int i = 0; i < getVertices().length; i++) {
				float v = getVertices()[i];

				if(ratio > 1){
					if((i % 3) == 0){
						v *= ratio;
					}
				}
				else {
					if((i+2) % 3 == 0){
						v /= ratio;
					}
				}

				getFloatBuffer().put(v);
			}
		}
		
		getFloatBuffer().position(0);
		
		insetTextureCoords(w, h);

	}

	/**
	 * Crops the texture so a video of one aspect fills a quad of another. It cuts (1 - 1/ratio) /
	 * 2 from each side when the video is wider and (1 - ratio) / 2 otherwise. Example: ratio 1.33
	 * gives 0.125 per side, which is then scaled by the texture set's scaled range. Returns early
	 * when there is no texture set.
	 */
	private void adjustTextureRotation(int videoWidth, int videoHeight, int uiWidth, int uiHeight) {

		if (getTextureSet() == null) {
			return;
		}

		final float videoAspectRatio = ((float) videoWidth / videoHeight);
		final float uiAspectRatio = (float) uiWidth / uiHeight;
		final float ratio = videoAspectRatio / uiAspectRatio;

		// rotatedIndices[i] names the original corner now in slot i, so the correction follows the
		// corner after rotation.
		final int[] rotatedIndices = getRotationIndices();

		// Starts from freshly scaled coordinates so corrections don't add up across calls.
		updateVertexBuffer();

		if (ratio > 1) {
			float correction;
			float  center = 1f -(1f/ratio);
			center /= 2f;

			// Rotations 0 and 180 move x and 90 and 270 move y; corners 0 and 1 gain the
			// correction and 2 and 3 lose it at 0/180, while corners 0 and 3 gain it at 90/270.
			correction = center * (getRotation() == SCRotation.Rotation_0 || getRotation() == SCRotation.Rotation_180 ? getTextureSet().getScaledHeightRange() : getTextureSet().getScaledWidthRange());

			FloatBuffer buffer = getTextureSet().scaledCoords;
			for (int i = 0; i < rotatedIndices.length; i++) {
				int xi = 2 * i;
				int yi = 2 * i + 1;
				switch (getRotation()) {
					case Rotation_0:
					case Rotation_180:
						switch (rotatedIndices[i]) {
							case 0:
								buffer.put(xi, buffer.get(xi) + correction);
								break;
							case 1:
								buffer.put(xi, buffer.get(xi) + correction);
								break;
							case 2:
								buffer.put(xi, buffer.get(xi) - correction);
								break;
							case 3:
								buffer.put(xi, buffer.get(xi) - correction);
								break;
						}
						break;
					case Rotation_90:
					case Rotation_270:
						switch (rotatedIndices[i]) {
							case 0:
								buffer.put(yi, buffer.get(yi) + correction);
								break;
							case 1:
								buffer.put(yi, buffer.get(yi) - correction);
								break;
							case 2:
								buffer.put(yi, buffer.get(yi) - correction);
								break;
							case 3:
								buffer.put(yi, buffer.get(yi) + correction);
								break;
						}
						break;
				}
			}
			// Absolute puts leave the position alone; the rewind still guarantees position 0 for
			// the attribute pointer.
			buffer.rewind();
		} else {

			float correction;
			float  center = 1f - ratio;
			center /= 2f;

			// The taller-video case swaps the axes: y moves at 0 and 180 and x at 90 and 270,
			// scaled by the other range.
			correction = center * (getRotation() == SCRotation.Rotation_0 || getRotation() == SCRotation.Rotation_180 ? getTextureSet().getScaledWidthRange() : getTextureSet().getScaledHeightRange());

			FloatBuffer buffer = getTextureSet().scaledCoords;
			for (int i = 0; i < rotatedIndices.length; i++) {
				int xi = 2 * i;
				int yi = 2 * i + 1;
				switch (getRotation()) {
					case Rotation_0:
					case Rotation_180:
						switch (rotatedIndices[i]) {
							case 0:
								buffer.put(yi, buffer.get(yi) + correction);
								break;
							case 1:
								buffer.put(yi, buffer.get(yi) - correction);
								break;
							case 2:
								buffer.put(yi, buffer.get(yi) - correction);
								break;
							case 3:
								buffer.put(yi, buffer.get(yi) + correction);
								break;
						}
						break;
					case Rotation_90:
					case Rotation_270:
						switch (rotatedIndices[i]) {
							case 0:
								buffer.put(xi, buffer.get(xi) + correction);
								break;
							case 1:
								buffer.put(xi, buffer.get(xi) + correction);
								break;
							case 2:
								buffer.put(xi, buffer.get(xi) - correction);
								break;
							case 3:
								buffer.put(xi, buffer.get(xi) - correction);
								break;
						}
						break;
				}
			}
			buffer.rewind();
		}
	}

	/**
	 * Letterboxes the frame. A ratio above 1 means the frame is relatively wider, so top and
	 * bottom each lose (ch - ch / ratio) / 2; otherwise left and right each lose (cw - cw * ratio)
	 * / 2. Example: ch = 2 and ratio 1.33 gives 0.25 per side, leaving a quad 1.5 high.
	 */
	private void fitFrame(float frameRatio, int w, int h){
		
			float screenRatio = (float)w/h;			
			final float ratio = frameRatio / screenRatio;
		final float ch = getHeight();
		final float cw = getWidth();
		
		float marginHorizontal = 0f;
		float marginVertical = 0f;

		if(ratio > 1){ // width (horizontal) fill
			marginVertical = (ch - ((ch / ratio))) / 2; 
		}
		else{
			marginHorizontal = (cw - (cw * ratio)) / 2; 
		}
		getFloatBuffer().position(0);
		for (int i = 0; i < getVertices().length; i++) {
			float v = getVertices()[i];
			
			if(ratio > 1){
				switch(i){
				case 1: 
				case 10: v -= marginVertical; break;
				case 4: 
				case 7: v += marginVertical; break;
				}				
			}
			else{
				switch(i){
				case 0: 
				case 3: v += marginHorizontal; break;
				case 6: 
				case 9: v -= marginHorizontal; break;
				}				
			}
			
			getFloatBuffer().put(v);
		}
		
		getFloatBuffer().position(0);
		insetTextureCoords(w, h);
	}
	
	/**
	 * Returns true without work when the textures already match the frame size and the last frame
	 * was drawn. Otherwise, given frame info, it stores the new size and regenerates the textures,
	 * which issues GL calls and needs a current GL context; without frame info it returns false.
	 */
	public boolean updateFrame(final FrameData frame) {
		try {
			if (initialized && frame.info != null && getTextureSet().width == frame.info.getWidth() && getTextureSet().height == frame.info.getHeight() && isFrameReady()) {
				return true;
			}
			if (frame.info != null) {
				Ln.d("fc_video", "GlVideoCanvas.update() - %s -- %dx%d / %dx%d - %b", this, getTextureSet().width, getTextureSet().height, frame.info.getWidth(), frame.info.getHeight(), isFrameReady());
				getTextureSet().width = frame.info.getWidth();
				getTextureSet().height = frame.info.getHeight();
				Ln.d("fc_video", "Texture: %dx%d", frame.info.getWidth(), frame.info.getHeight());
				regenerateTextures();
				return true;
			}
			Ln.d("fc_video", "* * * FrameInfo is null!");
		} finally {
			// Set even on a missing info or an exception, so only the first call always goes past
			// the size check.
			initialized = true;
		}
		return false;
	}
}
