/*
 * Provides texture coordinate tables for the four quad corners, one u,v pair each, under four
 * rotations, plus optional mirroring on either axis. forRotation allocates a fresh array and
 * delegates to fillForRotation, which picks the table for the rotation and writes it, flipped if
 * asked, into the caller's array.
 */
package com.belmevia.sdk.video.source;

import com.belmevia.sdk.lib.util.device.ArrayUtil;
import com.belmevia.sdk.pub.common.SCRotation;

public class TexCoords {
	
	public static final float TEX_NORMAL[] = { 
			0.0f, 1.0f, 
			1.0f, 1.0f, 
			0.0f, 0.0f, 
			1.0f, 0.0f }; 
	
	public static final float TEX_ROT90[] = { 
		1.0f, 1.0f, 
		1.0f, 0.0f, 
		0.0f, 1.0f, 
		0.0f, 0.0f };
	
	public static final float TEX_ROT180[] = { 
		1.0f, 0.0f, 
		0.0f, 0.0f, 
		1.0f, 1.0f, 
		0.0f, 1.0f };
	
	public static final float TEX_ROT270[] = { 
		0.0f, 0.0f, 
		0.0f, 1.0f, 
		1.0f, 0.0f, 
		1.0f, 1.0f }; 
 	 
	/**
	 * Returns the texture coordinates for a given rotation.
	 */
	public static float[] forRotation(SCRotation rotation, boolean flipX, boolean flipY) {
		return fillForRotation(new float[TEX_NORMAL.length], rotation, flipX, flipY);
	}
	
	/**
	 * Fills the given texture coordinates array with texture coordinates for a given rotation.
	 */
	public static float[] fillForRotation(final float[] texCoords, final SCRotation rotation, final boolean flipX, final boolean flipY) {
		float[] src = TEX_NORMAL;
		// Any rotation other than the three listed, such as Rotation_0, keeps TEX_NORMAL. A null
		// rotation throws NullPointerException from the enum switch.
		switch(rotation) {
		case Rotation_90:
			src = TEX_ROT90;
			break;
		case Rotation_180:
			src = TEX_ROT180;
			break;
		case Rotation_270:
			src = TEX_ROT270;
			break;
		}
		
		if(flipX || flipY) {
			//[0.0, 1.0, 1.0, 1.0, 0.0, 0.0, 1.0, 0.0]
			//0.0 -> 1
			//1.0 -> 0
			
			if(flipX) {
				ArrayUtil.copyFloats(texCoords,
						flip(src[0]), src[1],
						flip(src[2]), src[3],
						flip(src[4]), src[5],
						flip(src[6]), src[7]);
				// When both flips are requested, flipY reads the already X-flipped values from
				// texCoords. This works because every argument is read before copyFloats writes.
				// For example, TEX_NORMAL with flipX becomes 1,1, 0,1, 1,0, 0,0.
				src = texCoords;
			}
			if(flipY) {
				ArrayUtil.copyFloats(texCoords,
						src[0], flip(src[1]),
						src[2], flip(src[3]),
						src[4], flip(src[5]),
						src[6], flip(src[7]));
			}
		}
		else {
			// On this path texCoords must hold exactly eight floats, because the copy length is
			// taken from it and the source has eight.
			System.arraycopy(src, 0, texCoords, 0, texCoords.length);
		}
		
		return texCoords;
	}
	
	/**
	 * Maps exactly 0.0 to 1.0 and anything else to 0.0, which inverts the 0/1 values used in these
	 * tables.
	 */
	private static float flip(float f) {
		if(f == 0.0f) {
			return 1.0f;
		}
		return 0.0f;
	}
	
}
