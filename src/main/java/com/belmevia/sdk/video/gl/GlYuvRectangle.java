/*
 * Draws a YUV frame as three luminance textures mapped onto a quad, with texture coordinates
 * rotated in quarter turns and scaled to power-of-two texture sizes. regenerateTextures allocates
 * the textures for textureSet's width and height, setYuvData supplies the planes, resetState loads
 * the shader and uploads them, and updateState binds the vertex and texture buffers and draws six
 * indices. coords holds the rotated unit coordinates and scaledCoords the copy the shader reads;
 * size and rotation changes end in updateVertexBuffer to keep the two in step.
 */
package com.belmevia.sdk.video.gl;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.MathUtil;
import com.belmevia.sdk.lib.util.device.MemoryUtil;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.video.YuvTextureData;
import com.belmevia.sdk.core.video.gl.render.shader.YuvShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class GlYuvRectangle extends AnimationBase {
	/**
	 * Slot i takes corner ROTATION_x[i] of getTextureCoords, so each quarter turn shifts the
	 * corners by one; at 90 degrees slot 0 gets corner 1.
	 */
	protected final static int[] ROTATION_0_INDICES = {0, 1, 2, 3};
	protected final static int[] ROTATION_90_INDICES = {1, 2, 3, 0};
	protected final static int[] ROTATION_180_INDICES = {2, 3, 0, 1};
	protected final static int[] ROTATION_270_INDICES = {3, 0, 1, 2};
	
	private YuvShaderProgram shader;
	private YuvTextureData yuvData = null;
	/**
	 * Texture units 0, 1 and 2 hold Y, U and V; drawTextures binds the sampler uniforms to the
	 * same numbers.
	 */
	private final YuvTexture textureSet = new YuvTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2);
	private SCRotation rotation = SCRotation.Rotation_0;
	/**
	 * Cleared by setYuvData(null); while false, getYuvData returns null and uploadTexture skips
	 * the pixel upload.
	 */
	private boolean hasYuvData = true;
	/**
	 * Set after each draw; GlVideoCanvas.updateFrame reads it to decide whether textures can be
	 * kept.
	 */
	private boolean frameReady = true;

	protected abstract float[] getTextureCoords();

	/**
	 * initBuffers calls the abstract getTextureCoords here, before subclass fields are
	 * initialized.
	 */
	public GlYuvRectangle() {
		super();
		initBuffers();
	}

	private void drawTextures() {
		// Draws nothing until the textures, frame data and shader handles all exist.
		if(textureSet == null 
			|| textureSet.scaledHandles == null
			|| textureSet.data == null
			|| shader == null 
			|| shader.getHandles() == null) {
			return;
		}		

		final int width = textureSet.width;
		final int height = textureSet.height;
		final YuvTextureHandle handles = shader.getHandles();
		
		GLES20.glActiveTexture(textureSet.handles.y);
		// Y is uploaded at full size and U and V at half width and half height, each into its own
		// unit.
		uploadTexture(textureSet.scaledHandles.y, width, height, textureSet.data.y);
		
		GLES20.glUniform1i(handles.y, 0);
		textureSet.data.u.rewind();

		GLES20.glActiveTexture(textureSet.handles.u);
		uploadTexture(textureSet.scaledHandles.u, width / 2, height / 2, textureSet.data.u);
		
		GLES20.glUniform1i(handles.u, 1);
		textureSet.data.v.rewind();

		GLES20.glActiveTexture(textureSet.handles.v);
		uploadTexture(textureSet.scaledHandles.v, width / 2, height / 2, textureSet.data.v);

		GLES20.glUniform1i(handles.v, 2);
	}

	/**
	 * Only the top-left w x h of each power-of-two texture holds video, so each x is scaled by w /
	 * nw and each y by h / nh. Example: w = 640 gives nw = 1024 and sw = 0.625, so 0.995 becomes
	 * about 0.622. Values are written in the same interleaved x, y corner order as coords.
	 */
	protected void updateVertexBuffer(){
		final int w = textureSet.width;
		final int h = textureSet.height;
		final long nw = MathUtil.nextPowerOfTwo(w);
		final long nh = MathUtil.nextPowerOfTwo(h);
		final float sw = w / (float)nw;
		final float sh = h / (float)nh;
		
		FloatBuffer coords = textureSet.coords;
		
		final float margin = 0f;
		
		final float bl0 = sw * coords.get(0) + margin; 
		final float bl1 = sw * coords.get(2) + margin;
		final float br0 = sw * coords.get(4) - margin;
		final float br1 = sw * coords.get(6) - margin;
		final float tl0 = sh * coords.get(1) + margin;; 
		final float tl1 = sh * coords.get(3) - margin;
		final float tr0 = sh * coords.get(5) - margin;
		final float tr1 = sh * coords.get(7) + margin;
		
		textureSet.scaledCoords.rewind();
		textureSet.scaledCoords
		.put(bl0)
		.put(tl0)
		.put(bl1)
		.put(tl1)
		.put(br0)
		.put(tr0)
		.put(br1)
		.put(tr1)
		;
		
		textureSet.scaledCoords.rewind();
	}
	
	protected void markFrameReady(){
		frameReady = true;
	}
	
	public void setShader(final YuvShaderProgram shader) {
		this.shader = shader;
	}

	public void setRotation(final SCRotation rotation) {
		applyRotation(rotation, false);
	}

	@Override
	protected void updateState() {
		getFloatBuffer().position(0);
		// Positions are three floats per vertex (12-byte stride) and texture coordinates two (8
		// bytes); the shader must be set before this runs.
		GLES20.glVertexAttribPointer(shader.getPositionLocation(), 3, GLES20.GL_FLOAT, false, 12, getFloatBuffer());

		textureSet.scaledCoords.position(0);
		GLES20.glVertexAttribPointer(shader.getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 8, textureSet.scaledCoords);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, getShortBuffer());
		
		markFrameReady();
	}

	@Override
	protected void resetState() {
		if(shader != null)
			shader.load();
		drawTextures();
	}

	/**
	 * Drops the old textures, allocates Y, U and V each at the full frame size rounded up to
	 * powers of two, then rescales the coordinates to the new sizes.
	 */
	protected void regenerateTextures(){
		deleteTextures();
		
		final int w = textureSet.width;
		final int h = textureSet.height;

		textureSet.scaledHandles.y = genTexture(textureSet.handles.y, w, h);
		textureSet.scaledHandles.u = genTexture(textureSet.handles.u, w, h);
		textureSet.scaledHandles.v = genTexture(textureSet.handles.v, w, h);

		updateVertexBuffer();
	}
	
	protected void deleteTextures(){
		// A negative Y handle means nothing is allocated, including genTexture's -1 on oversize
		// input; exceptions here are printed and swallowed.
		if(textureSet.scaledHandles.y < 0)
			return;
		Ln.d("fc_video", "Deleting old textures");
		try {
			final IntBuffer buff = textureSet.scaledHandles.toBuffer(); 
			buff.rewind();
			GLES20.glDeleteTextures(buff.capacity(), buff);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public SCRotation getRotation() {
		return rotation;
	}

	public YuvTextureData getYuvData() {
		if (!hasYuvData)
			return null;
		return yuvData;

	}

	protected YuvTexture getTextureSet() {
		return textureSet;
	}

	protected int[] getRotationIndices(){
		return indicesFor(this.rotation);
	}

	protected void initBuffers() {
		// Direct buffers in native order, 4 bytes per float, as GL client arrays need;
		// scaledCoords stays zero until updateVertexBuffer fills it.
		textureSet.coords = ByteBuffer.allocateDirect(getTextureCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureSet.scaledCoords = ByteBuffer.allocateDirect(getTextureCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureSet.coords.put(getTextureCoords()).position(0);
	}

	public boolean isFrameReady(){
		return frameReady;
	}
	
	public void applyRotation(final SCRotation r, boolean force) {
		// The same rotation is a no-op unless forced.
		if(!force && r == this.rotation)
			return;
		
		Ln.d("fc_tmp", "GlYuvRectangle.rotate() - r: %s, force: %b", r, force);
		
		if(textureSet == null || textureSet.coords == null){
			Ln.w("fc_tmp", "* * * Warning: GlYuvRectangle.rotate() - invalid texture: %s", textureSet);
			return;
		}

		rotation = r;
		final int[] rotationIndices = indicesFor(r);
		
		updateTextureIndices(rotationIndices);

	}

	protected int[] indicesFor(SCRotation r) {
		// A null or unlisted rotation maps to the unrotated order.
		if(r == null){
			return ROTATION_0_INDICES;
		}
		
		switch (r) {
			case Rotation_0:
				return ROTATION_0_INDICES;
			case Rotation_90:
				return ROTATION_90_INDICES;
			case Rotation_180:
				return ROTATION_180_INDICES;
			case Rotation_270:
				return ROTATION_270_INDICES;
			default:
				return ROTATION_0_INDICES;
		}
	}
	
	public void setYuvData(final YuvTextureData data) {
		// yuvData takes the planes current before this call, so getYuvData returns the previous
		// frame's data while textureSet.data holds the new one. A null argument leaves both
		// unchanged but hides them from getYuvData and stops uploads.
		hasYuvData = false;

		if (data == null) {
			return;
		}

        yuvData = textureSet.data;
        if (textureSet != null) {
            textureSet.data = data;
            hasYuvData = true;
        }
	}

	private int genTexture(int unit, int w, int h) {
		// Allocates a zero-filled pw x ph luminance texture at one byte per pixel; 640 x 480
		// rounds to 1024 x 512, or 524288 bytes. Returns -1 when the product exceeds int range.
		final long pw = MathUtil.nextPowerOfTwo(w);
		final long ph = MathUtil.nextPowerOfTwo(h);
		long s = pw * ph;
		if(s > Integer.MAX_VALUE){
			Log.e("error", "Texture dimension is too large: " + w + "x" + h);
			return -1;
		}
		
		int size = (int)s;
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int textureId = textures[0];
		
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - Dimen: %dx%d", pw, ph);
		MemoryUtil.isMemoryAvailable(size);

		Ln.d("fc_video", "GLYuvRectangle.genTexture() - allocating: %d", size);
		final ByteBuffer bb = ByteBuffer.allocateDirect(size);
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - allocating done.");

		Ln.d("fc_video", "GLYuvRectangle.genTexture() - activate...");
		GLES20.glActiveTexture(unit);
		Ln.d("fc_video", "GLYuvRectangle.genTexture() - bind..., id: %d, size: %dx%d", textureId, pw, ph);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, (int)pw, (int)ph, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, bb);

		// Linear filtering without mipmaps keeps these single-level textures complete.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		Ln.d("fc_video", "GLYuvRectangle.genTexture() - done.");

		return textureId;
	}

	/**
	 * Rewrites coords with corner indices[i]'s pair in slot i, so ROTATION_90 puts corner 1's pair
	 * first, then rescales into scaledCoords.
	 */
	protected void updateTextureIndices(int[] indices) {
		textureSet.coords.position(0);
		
		for (int i = 0; i < indices.length; i++) {
			final int index = indices[i];
			final int n = 2 * index;
			final float x = getTextureCoords()[n];
			final float y = getTextureCoords()[n + 1];
			textureSet.coords.put(x);
			textureSet.coords.put(y);
		}
		
		updateVertexBuffer();

		Ln.d("fc_video", "GlYuvRectangle.updateTextureIndices() - texture: %s", this.textureSet);
	}

	// Uploads one luminance plane into the given texture.
	private synchronized void uploadTexture(int textureId, int w, int h, ByteBuffer data) {
		// Synchronized on this object; glTexSubImage2D fills only the top-left w x h, matching the
		// scaled coordinates, and the duplicate leaves the caller's buffer position untouched.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		if(hasYuvData){
    		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data.duplicate().rewind());
		}
	}

	/**
	 * Converts the quad's clip-space edges (x from vertices 0 and 2, y from vertices 0 and 1) to a
	 * top-left-origin pixel rectangle as (v + 1) * size / 2, with y negated first. Example: left x
	 * of -0.5 with w = 1000 gives 250.
	 */
	public Rect getRect(final int w, final int h){
		float vx0 = getVertices()[0];
		float vx1 = getVertices()[6];
		float vy0 = getVertices()[1] * -1;
		float vy1 = getVertices()[4] * -1;
		
		vx0 += 1.0f;
		vx1 += 1.0f;
		vy0 += 1.0f;
		vy1 += 1.0f;
		Ln.d("fc_video", "getRect: %f, %f, %f, %f - %dx%d", vx0, vy0, vx1, vy1, w, h);
		Rect r = new Rect((int)(vx0*w / 2f), (int)(vy0*h / 2f), (int)(vx1*w / 2f), (int)(vy1*h / 2f));
		
		return r;
	}
}
