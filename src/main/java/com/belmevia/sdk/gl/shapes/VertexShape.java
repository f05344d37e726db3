package com.belmevia.sdk.gl.shapes;

import com.belmevia.sdk.video.gl.AnimationBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class VertexShape extends AnimationBase {

	private FloatBuffer floatBuffer2;
		
	/**
	 * This runs after the AnimationBase constructor but before subclass field initializers, so
	 * getVertices2 must not rely on subclass fields.
	 */
	public VertexShape() {
		initBuffer();
	}	
	
	private void initBuffer() {
		this.floatBuffer2 = ByteBuffer.allocateDirect(getVertices2().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.floatBuffer2.put(getVertices2()).position(0);		
	}
	
	
	protected abstract float[] getVertices2();
		
	public FloatBuffer getBuffer() {
		return this.floatBuffer2;
	}
}
