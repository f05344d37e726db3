/*
 * Draws an image resource as a textured quad with SimpleShaderProgram, split into resetState,
 * which binds the texture, and updateState, which issues the draw. updateTexture loads the image
 * at a size derived from the layer size and scales the texture coordinates to the part of the
 * texture the image fills. setVertices places the quad and insets its corners. Until setVertices
 * is called the quad uses the INVISIBLE layout, and nothing is drawn before a texture is loaded.
 */
package com.belmevia.sdk.video.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.gl.shapes.VertexShape;
import com.belmevia.sdk.core.video.gl.render.shader.SimpleShaderProgram;
import com.belmevia.sdk.lib.util.device.MathUtil;
import com.belmevia.sdk.lib.util.device.TextureUtil;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlTextureRectangle extends VertexShape {

	private final int resourceId;
	/**
	 * Stays at -1 until the first texture load, and both draw steps skip while it is negative.
	 */
	private int textureId = -1;
	private short[] drawOrder;
	private FloatBuffer textureBuffer;
	private float[] vertexCoords;
	private float[] textureCoords;
	private SimpleShaderProgram shaderProgram;
	private final int maxLayers = 5;
	/**
	 * These start at -1, so the first updateTexture always loads.
	 */
	private int lastWidth = -1;
	private int lastHeight = -1;
	
	public GlTextureRectangle(int resourceId) {
		super();
		this.resourceId = resourceId;
		initBuffers();
	}

	private void initBuffers() {
        // Sized for four corner pairs (8 floats, 32 bytes), then filled from getBuffer().
        textureBuffer = ByteBuffer.allocateDirect(getTextureCoords().length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        
        textureBuffer.position(0);
        textureBuffer.put(getBuffer());
        getBuffer().position(0);
        textureBuffer.position(0);		
	}

	public void setProgram(SimpleShaderProgram prg){
		this.shaderProgram = prg;
	}
	
		
	public void updateTexture(Context context, int width, int height){
		final int texWidth = scaleToWidth(width);
		final int texHeight = scaleToHeight(height);
		if(texWidth == lastWidth && texHeight == lastHeight)
			return;
		
		lastWidth = texWidth; 
		lastHeight = texHeight;
		
		createTexture(context, texWidth, texHeight);
		scaleTextureCoords(texWidth, texHeight);
	}
	
	protected boolean createTexture(Context context, int layerWidth, int layerHeight) {
		textureId = loadTexture(context, layerWidth, layerHeight);
		return false;
	}

	@Override
	protected short[] getIndices() {
		if(drawOrder == null)
			drawOrder = new short[] { 0, 1, 2, 0, 2, 3 }; // order to draw vertices
		return drawOrder;
	}
	
	@Override
	protected float[] getVertices() {
		if(vertexCoords == null)
			vertexCoords = SCVideoCallLayoutFactory.INVISIBLE;
		return vertexCoords;
	}
	

	@Override
	protected void updateState() {
		if (textureId < 0)
			return;
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		getFloatBuffer().position(0);
		// Positions are three floats per corner (12-byte stride) and texture coordinates are two
		// floats (8 bytes).
		GLES20.glVertexAttribPointer(shaderProgram.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 3 * 4, getFloatBuffer());

		textureBuffer.position(0);
		GLES20.glVertexAttribPointer(shaderProgram.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer);

		// Draw the square
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, getShortBuffer());

	}

	@Override
	protected void resetState() {
		if (shaderProgram == null || textureId < 0) {
			Ln.e("fc_video", "* * * Error: GlTextureRectangle.onPrepareDraw() - Program: %s; Texture: %d!", shaderProgram, textureId);
			return;
		}
		
		shaderProgram.useProgram();
		shaderProgram.load();
		// Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture this unit to our local data.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(shaderProgram.getTextureHandle(), 0);
	
	}

	@Override
	protected float[] getTextureCoords() {
		if(null == textureCoords) {
			textureCoords = new float[] {
					// BottomLeftX, BottomLeftY,
					0.0f, 0.0f, 
	                
	                // TopLeftX, TopLeftY,
	                0.0f, 1.0f,

	                // TopRightX, TopRightY,
	                1.0f, 1.0f, 
	                
	                // BottomRightX, BottomRightY
	                1.0f, 0.0f 
			};
		}
		return textureCoords;

	}
	
	public void setVertices(float[] coords, int surfaceWidth, int surfaceHeight){
			vertexCoords = coords;
			// The float buffer is rebuilt from the new coordinates before the inset is applied to
			// it.
			initFloatBuffer();
			adjustVertices(surfaceWidth, surfaceHeight);
	}
	
	protected int loadTexture(Context context, int layerWidth, int layerHeight){
        return TextureUtil.loadTexture(context, resourceId, layerWidth, layerHeight, true);
	}
	
	// moves the rectangle's corners inwards by a few pixels
	private void adjustVertices(int width, int height) {
		// The step is maxLayers divided by the size, so a 1000 px width gives 0.005.
		final float xStep = (1f / width) * maxLayers;
		final float yStep = (1f / height) * maxLayers;
		
		getFloatBuffer().position(0);
		// Each corner holds x, y and z: indices 0 and 3 are the x of the first two corners and are
		// increased, 6 and 9 are decreased, 1 and 10 are y values that are decreased, 4 and 7 are
		// increased, and z is left unchanged.
		for(int i = 0; i < getVertices().length; ++i){
			float f = getFloatBuffer().get(i);
			switch(i){
			case 0:
			case 3:
				f += xStep;
				break;
			case 6:
			case 9:
				f -= xStep;
				break;
			case 1:
			case 10:
				f -= yStep;
				break;
			case 4:
			case 7:
				f += yStep;
				break;				
			}
			// The relative put writes back at index i, because the position starts at 0 and
			// advances by one per put.
			getFloatBuffer().put(f);
		}
		getFloatBuffer().position(0);
	}	
	
	
	private void scaleTextureCoords(int width, int height) {
		// When the texture is padded to a larger size, for example 300 to 512, scaleX = 300/512 ≈
		// 0.586 keeps sampling inside the image.
		final int w2 = (int) MathUtil.nextPowerOfTwo(width);
		final int h2 = (int) MathUtil.nextPowerOfTwo(height);
		final float scaleX = (float) width/w2;
		final float scaleY = (float) height/h2;
		FloatBuffer baseBuffer = getBuffer();
		textureBuffer.rewind();
		// Walks the x, y pairs of the base buffer and writes each scaled pair into textureBuffer
		// from its start.
		for(int i = 0; i < baseBuffer.capacity()-1; i+=2) {
			textureBuffer.put(baseBuffer.get(i) * scaleX);
			textureBuffer.put(baseBuffer.get(i+1) * scaleY);
		}
		textureBuffer.position(0);
	}	
	

}
