/*
 * Uploads bitmaps as OpenGL ES 2.0 2D textures with linear filtering and returns the generated
 * texture name; the GL calls need a current context on the calling thread.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUtil {

	public static int	loadTexture(final Context this_C, int drawable, int width, int height, boolean scaleTexture) {

		Bitmap bitmap = BitmapExtra.drawableToBitmap(this_C, drawable, width, height, scaleTexture);		
		int tid = createTexture(bitmap);		
		// texImage2D has already copied the pixels into GL memory, so the bitmap can be recycled
		// right away.
		bitmap.recycle();
		return tid;
	}
	

	public	static int	createTexture(Bitmap bitmap) {
		int[]	texture = new int[1];
		// Create Texture
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		return texture[0];
	}	
	
	/**
	 * Scales a 24-bit value to 0..1, e.g. 0xFFFFFF gives 1.0 and 0x800000 about 0.5.
	 */
	public static float toUnitFloat(int i) {
		return (float) i / (float)0xFFFFFF;
		
	}
	
}
