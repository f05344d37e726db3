package com.belmevia.sdk.gl.shapes;

import com.belmevia.sdk.video.gl.AnimationBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class VertexShape extends AnimationBase {

	private FloatBuffer textureCoordBuffer;
		
	/**
	 * This runs after the AnimationBase constructor but before subclass field initializers, so
	 * getTextureCoords must not rely on subclass fields.
	 */
	public VertexShape() {
		initBuffer();
	}	
	
	private void initBuffer() {
		this.textureCoordBuffer = ByteBuffer.allocateDirect(getTextureCoords().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.textureCoordBuffer.put(getTextureCoords()).position(0);		
	}
	
	
	protected abstract float[] getTextureCoords();
		
	public FloatBuffer getBuffer() {
		return this.textureCoordBuffer;
	}
}
