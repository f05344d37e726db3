/*
 * Holds one YUV frame's GL texture ids, coordinate buffers and data, as a plain set and a scaled
 * set, and measures how far the scaled coordinates extend.
 */
package com.belmevia.sdk.video.gl;

import android.opengl.GLES20;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.video.YuvTextureData;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class YuvTexture {
      
	public int width = 0;
	public int height = 0;
	public YuvTextureHandle handles = new YuvTextureHandle();
	public YuvTextureHandle scaledHandles = new YuvTextureHandle();
	public FloatBuffer coords = null;
	public FloatBuffer scaledCoords = null;
	public YuvTextureData data = null; 
	
	public YuvTexture(int textureIdY, int textureIdU, int textureIdV){
		handles.y = textureIdY;
		handles.u = textureIdU;
		handles.v = textureIdV;
	}

	/**
	 * Only scaledHandles are deleted, and nothing happens while its y id is still -1. toBuffer
	 * leaves the position at 3, so the rewind lets glDeleteTextures read all three ids. Exceptions
	 * are printed and swallowed.
	 */
	public void deleteTextures() {
		if(scaledHandles.y < 0) //Simple check if handle is valid
			return;
		
		try{
			IntBuffer buffer = scaledHandles.toBuffer();
			buffer.rewind();
			GLES20.glDeleteTextures(buffer.capacity(), buffer);			
		}catch(Exception ex){
			ex.printStackTrace();			
		}
		
	}

	/**
	 * Reads the y values at odd indices of the interleaved (x, y) pairs and returns max minus min,
	 * or 0 for a null or empty buffer; for example, y values 0.2, 0.2, 0.8 and 0.8 give 0.6.
	 */
	public float getScaledHeightRange() {
		if(scaledCoords == null)
			return 0f;
		int coordIndex = 0;
		float y1 = -1;
		float y2 = -1;
		
		while(coordIndex < (scaledCoords.limit() - 1)){
			float y = scaledCoords.get(coordIndex+1); //y component of each (x, y) pair
			if(y1 < 0){
				y1 = y;
				y2 = y;
			}else{
				if(y < y1)
					y1 = y;
				if(y > y2)
					y2 = y;
			}			
			coordIndex += 2;
		}
		return y2 - y1;
	}
	
	/**
	 * Runs the same scan over the x values at even indices.
	 */
	public float getScaledWidthRange() {
		if(scaledCoords == null)
			return 0f;
		int coordIndex = 0;
		float x1 = -1;
		float x2 = -1;
		
		while(coordIndex < (scaledCoords.limit() - 1)){
			float x = scaledCoords.get(coordIndex); //x component of each (x, y) pair
			if(x1 < 0){
				x1 = x;
				x2 = x;
			}else{
				if(x < x1)
					x1 = x;
				if(x > x2)
					x2 = x;
			}			
			coordIndex += 2;
		}
		 
		return x2 - x1;
	}

	@Override
	public String toString() {
		return "YuvTexture{width=" + width + ", height=" + height
				+ ", coords=" + StringUtil2.bufferToString(coords)
				+ ", scaledCoords=" + StringUtil2.bufferToString(scaledCoords) + "}";
	}
	

}
