/*
 * Small static helpers for arrays: copying into a list, copying floats up to the shorter length,
 * and joining elements into a string.
 */
package com.belmevia.sdk.lib.util.device;

import java.util.ArrayList;

public class ArrayUtil {

	/**
	 * Returns null for a null array; otherwise a new list in array order, null elements included.
	 */
	public static <T> ArrayList<T> toList(T[] ar) {
		if(ar == null)
			return null;
		ArrayList<T> res = new ArrayList<T>(ar.length);
		for(T el : ar)
			res.add(el);
		return res;
	}
	
	/**
	 * Copies as many values from source into dest as both arrays hold.
	 * @param dest - target array
	 * @param source - values to copy
	 */
	public static void copyFloats(float[] dest, float ... source) {
		if(dest == null || source == null)
			return;
		int num = Math.min(dest.length, source.length);
		for(int i = 0; i < num; ++i) {
			dest[i] = source[i];
		}
	}
	
	 /**
	  * Only entries of list are wrapped in backticks; extra entries are appended bare after one
	  * more separator. Example: join(["a","b"], ", ", "c") gives `a`, `b`, c. A null list yields
	  * an empty string even when extras are given.
	  */
	 public static <T> String join(T[] list, String separator, T ... extra) {
	        if(list == null) return "";
	        	
            StringBuilder sb = new StringBuilder();
            
            for(int i = 0; i < list.length; ++i){
            	T el = list[i];
            	sb.append("`").append(el).append("`");
            	if( i < list.length - 1)
            		sb.append(separator);
            }

            if(extra != null && extra.length > 0){
            	sb.append(separator);
            	for(int i = 0; i < extra.length; ++i){
            		T el = extra[i];
            		sb.append(el);
            		if( i < extra.length - 1)
            			sb.append(separator);
            	}	
            }            
            
            return sb.toString();
    }
	
}
