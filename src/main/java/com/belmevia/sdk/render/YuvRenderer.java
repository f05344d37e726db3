/*
 * Draws a YUV frame as a textured quad. The fragment shader samples a full-size Y plane and
 * half-size U and V planes and converts them to RGB. initialize builds the program and index
 * buffer on the GL thread and must come before draw, which otherwise returns without drawing. Each
 * draw runs queued tasks, sets the attribute pointers, uploads the three planes and draws a
 * four-vertex triangle strip.
 */
package com.belmevia.sdk.render;

import android.opengl.GLES20;

import com.belmevia.sdk.internal.opengl.egl.GlUtil;
import com.belmevia.sdk.program.YuvProgram;
import com.belmevia.sdk.video.gl.YuvTexture;
import com.belmevia.sdk.video.gl.YuvTextureHandle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YuvRenderer {

	public static float VERTICES[] = {
		-1, 1, 0, // Position 0
		-1, -1,  0, // Position 1
		1, -1, 0, // Position 2
		1, 1,  0, // Position 3
	};

	private boolean initialized;
    private YuvProgram program;
    private ShortBuffer indexBuffer;
	private final Map<Object, LinkedList<Runnable>> pendingByKey = new ConcurrentHashMap<Object, LinkedList<Runnable>>();
	private int textureTarget = GLES20.GL_TEXTURE_2D;
    private short[] indices = {0, 1, 2, 0, 2, 3};
	private final String vertexShaderSource;
	private final String fragmentShaderSource;
	private final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

	public YuvRenderer() {
		// The default fragment shader reads U and V at half the Y coordinate, offsets and scales
		// luma, and centres chroma on 0.5. A luma sample of 0.0625 with both chroma samples at 0.5
		// comes out black.
		this("attribute vec4 a_position;   \nattribute vec2 a_texCoord;   \nvarying vec2 v_texCoord;     \nvarying vec2 v_texCoordUV;     \nvoid main()                  \n{                            \n   gl_Position = a_position; \n   v_texCoord = a_texCoord;  \n   v_texCoordUV = vec2(a_position.x/2.0, a_position.y/2.0);\n}                         ",
				"uniform sampler2D videoTex_y;\nuniform sampler2D videoTex_u;\nuniform sampler2D videoTex_v;\nmediump int imageWidth;\nmediump int imageHeight;\nvarying mediump vec2 v_texCoord;\nvarying mediump vec2 v_texCoordUV; \nvoid main()\n{            \n    mediump vec2 uvCoord = v_texCoord/2.0;\n    mediump float  y = texture2D(videoTex_y, v_texCoord).x;\n    mediump float  u = texture2D(videoTex_u, uvCoord).x;\n    mediump float  v = texture2D(videoTex_v, uvCoord).x;\n    y = 1.1643 * (y - 0.0625);\n    u = u - 0.5;\n    v = v - 0.5;\n    mediump float r = y + 1.5958 * v;\n    mediump float g = y - 0.39173 * u - 0.81290 * v;\n    mediump float b = y + 2.017 * u;\n    gl_FragColor = vec4(r, g, b, 1.0);\n}");
	}

	public void initialize() {
		createResources();
        initialized = true;
        onInitialized();
	}

    public void createResources(){
        program = new YuvProgram(vertexShaderSource, fragmentShaderSource);
        // Two bytes per short index, in native byte order for GL. The position is reset to 0 so
        // reads start at the first index.
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).position(0);
        initialized = true;
    }

	public YuvRenderer(String vs, String ps) {
		this.vertexShaderSource = vs;
		this.fragmentShaderSource = ps;
	}

	public void draw(final YuvTexture texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
		draw(texture, vertexBuffer, textureBuffer, null);
	}

	/**
	 * Pending tasks run right after the program is made current, so they see it bound.
	 * vertexBuffer must hold x,y float pairs with an 8-byte stride, read from its current
	 * position. textureBuffer is rewound here.
	 */
	public void draw(final YuvTexture texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, Object key) {
        if(!initialized)
            return;
        program.use();
		runPending(key);

		GLES20.glVertexAttribPointer(program.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
		GlUtil.checkGlError("glUseProgram");
		textureBuffer.position(0);
		GLES20.glVertexAttribPointer(program.getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer);
		GlUtil.checkGlError("glVertexAttribPointer");
		
		program.enableAttribs();
		GlUtil.checkGlError("enableVertexAttribArrays");
		bindTextures(texture);

        onBeforeDraw();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GlUtil.checkGlError("glDrawElements");

		program.disableAttribs();
	}

	protected void onBeforeDraw() {
    }

    private void bindTextures(final YuvTexture texture) {
		// When the frame, its handles or planes, or the program's uniforms are missing, nothing is
		// uploaded and the draw uses whatever the textures last held.
		if(texture == null || texture.scaledHandles == null || texture.data == null)
			return;
		if(program == null || program.getUniforms() == null)
			return;

		final int width = texture.width;
		final int height = texture.height;

		final YuvTextureHandle uniforms = program.getUniforms();
		// The unit selected by handles.y must be unit 0, which the sampler is pointed at below.
		// Likewise U and V must select units 1 and 2.
		GLES20.glActiveTexture(texture.handles.y);
		GlUtil.checkGlError("glActiveTexture");
		uploadPlane(texture.scaledHandles.y, width, height, texture.data.y);
		GLES20.glUniform1i(uniforms.y, 0);
		GlUtil.checkGlError("glUniform1i");

		texture.data.u.rewind();
				
		GLES20.glActiveTexture(texture.handles.u);
		GlUtil.checkGlError("glActiveTexture");
		// chroma planes have half the width and height of the luma plane
		uploadPlane(texture.scaledHandles.u, width / 2, height / 2, texture.data.u);
		GLES20.glUniform1i(uniforms.u, 1);
		GlUtil.checkGlError("glUniform1i");
		
		texture.data.v.rewind();
		GLES20.glActiveTexture(texture.handles.v);
		GlUtil.checkGlError("checkGlError");
		uploadPlane(texture.scaledHandles.v, width / 2, height / 2, texture.data.v);
		GLES20.glUniform1i(uniforms.v, 2);
		GlUtil.checkGlError("glUniform1i");

	}

	/**
	 * Binds the texture and uploads one luminance plane into it.
	 *
	 * @param textureHandle the previously created texture name.
	 * @param width the width of the uploaded region.
	 * @param height the height of the uploaded region.
	 * @param data the plane's pixel data.
	 */
	private synchronized void uploadPlane(int textureHandle, int width, int height, ByteBuffer data) {
		// glTexSubImage2D only replaces texels, so the texture must already be allocated at least
		// width x height. GL_LUMINANCE takes one byte per pixel. Uploading a rewound duplicate
		// leaves the caller's buffer position untouched.
		GLES20.glBindTexture(textureTarget, textureHandle);
		
		GlUtil.checkGlError("glBindTexture");
		GLES20.glTexSubImage2D(
	          textureTarget, 0, 0, 0, width, height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data.duplicate().rewind());

	}
    
    /**
     * Runs the list registered for key if there is one, otherwise the general list. Each task is
     * removed before it runs, so it runs once, and tasks added to the same list meanwhile also run
     * in this pass.
     */
    protected void runPending(Object key) {
		LinkedList<Runnable> tasks = this.pendingTasks;
		if(key != null) {
			LinkedList<Runnable> pending = this.pendingByKey.get(key);
			if(pending != null)
				tasks = pending;
		} 
		while(!tasks.isEmpty()) {
			tasks.removeFirst().run();
		}
	}

	public void onInitialized(){}

}
