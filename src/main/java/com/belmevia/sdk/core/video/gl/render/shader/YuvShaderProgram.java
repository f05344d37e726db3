package com.belmevia.sdk.core.video.gl.render.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.sdk.video.gl.YuvTextureHandle;

/**
 * The YUV to RGB program: a SimpleShaderProgram whose samplers are yTexture, uTexture and
 * vTexture.
 */
public class YuvShaderProgram extends SimpleShaderProgram {
	private YuvTextureHandle handles;

	public YuvShaderProgram(Context context, int vertexRes, int fragmentRes) {
		super(context, vertexRes, fragmentRes);
	}

	@Override
	protected void onLoaded() {
		YuvTextureHandle h = new YuvTextureHandle();
		h.y = GLES20.glGetUniformLocation(program, "yTexture");
		h.u = GLES20.glGetUniformLocation(program, "uTexture");
		h.v = GLES20.glGetUniformLocation(program, "vTexture");
		handles = h;
	}

	/**
	 * The sampler locations; null until load().
	 */
	public YuvTextureHandle getHandles() {
		return handles;
	}

	public int getPositionLocation() {
		return getPositionHandle();
	}

	public int getTexCoordLocation() {
		return getTexCoordHandle();
	}
}
