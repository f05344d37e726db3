/*
 * Reads both shader sources from raw resources in the constructor. The first load() builds the
 * program and stores the locations of aPosition, aTexCoord and sTexture. Every load() enables the
 * two vertex attribute arrays, and unbind() disables them again; useProgram() makes the program
 * current. Subclasses read further locations in onLoaded, which runs right after the program is
 * linked.
 */
package com.belmevia.sdk.core.video.gl.render.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.sdk.internal.opengl.egl.GlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * A shader program built from two raw resources, with the attribute aPosition (xyz), the
 * attribute aTexCoord (uv) and the sampler sTexture. load() builds it once on the GL thread and
 * enables the attributes.
 */
public class SimpleShaderProgram {
	private final String vertexSource, fragmentSource;
	protected int program = 0;
	private int positionHandle = -1, texCoordHandle = -1, textureHandle = -1;

	public SimpleShaderProgram(Context context, int vertexRes, int fragmentRes) {
		vertexSource = readRaw(context, vertexRes);
		fragmentSource = readRaw(context, fragmentRes);
	}

	public void load() {
		// Zero marks the program as not yet built; createProgram throws on a failed link before
		// the assignment, so program stays zero and the next load() tries again.
		if (program == 0) {
			program = GlUtil.createProgram(vertexSource, fragmentSource);
			positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
			texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
			textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
			onLoaded();
		}
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
	}

	protected void onLoaded() {
	}

	public void useProgram() {
		GLES20.glUseProgram(program);
		GlUtil.checkGlError("glUseProgram");
	}

	public void unbind() {
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
	}

	public int getPositionHandle() {
		return positionHandle;
	}

	public int getTexCoordHandle() {
		return texCoordHandle;
	}

	public int getTextureHandle() {
		return textureHandle;
	}

	private static String readRaw(Context context, int res) {
		InputStream in = context.getResources().openRawResource(res);
		try {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// resource; an empty resource gives "".
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
