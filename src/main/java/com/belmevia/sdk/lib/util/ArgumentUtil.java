/*
 * Checks whether a varargs argument list has an exact number of arguments of given classes, and
 * whether any element is null.
 */
package com.belmevia.sdk.lib.util;

public class ArgumentUtil {
	public static boolean isSingleInstanceOf(Class<?> cls, Object... args){
		if(args.length != 1)
			return false;
		
		if(ArgumentUtil.hasNull(cls))
			return false;
		
		// A null args[0] also gives false here, because Class.isInstance returns false for null.
		return cls.isInstance(args[0]);
	}

	public static boolean isPairInstanceOf(Class<?> cls1, Class<?> cls2, Object... args){
		if(args.length != 2)
			return false;
		
		if(ArgumentUtil.hasNull(cls1, cls2))
			return false;
		
		return cls1.isInstance(args[0]) && cls2.isInstance(args[1]);
	}
	
	public static boolean hasNull(Object... args){
		for(Object o : args){
			if(o == null)
				return true;
		}
		return false;
	}
}
