/*
 * Base for the reflector classes: it finds public methods and fields and invokes or reads them,
 * turning exceptions into a null or false result plus a log line. Subclasses can therefore cache
 * members that may be null and call them without checks.
 */
package com.belmevia.sdk.reflect;

import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
	 /**
	  * getMethod sees only public methods, including inherited ones.
	  */
	 protected static Method findMethod(Class<?> cls, String methodName, Class<?>... paramTypes) {
		try{
			return cls.getMethod(methodName, paramTypes);
		} catch(Exception e) {
			logDebug("Invalid value in initMethod");
			e.printStackTrace();
			return null;
		}
	}
	
	 /**
	  * A null method, a null result or a failure gives false; a non-null result is cast to
	  * Boolean.
	  */
	 protected static boolean invokeBooleanMethod(Method m, Object obj, Object... args ) {
		if(m == null)
			return false;
		
		try {
			Object result = invokeMethod(m, obj, args);
			return result != null ? (Boolean)result : false;
	    } catch (Exception e) {		
	    	e.printStackTrace();
	    	return false;
	    }		
	 }
		
	 protected static Field findField(Class<?> cls, String fieldName) {
		try{
			return cls.getField(fieldName);
		} catch(Exception e) {
			logDebug("Invalid value in initField");
			e.printStackTrace();
			return null;
		}
	}
	
	 /**
	  * With a null o, only a static field can be read; for an instance field the exception is
	  * caught and null returned.
	  */
	 protected static Object getFieldValue(Object o, Field field) {		
		if(field == null){ logDebug("Invalid value in invokeMethodString"); return null; }			
		
		try {
			return field.get(o);
	    } catch (Exception e) {		
	    	logDebug("Invalid value in getFieldValue");
	    	e.printStackTrace();
	    	return null;
	    }		
	 }
	
	 protected static Object invokeMethod(Method m, Object obj, Object... args ) {		
		if(m == null){ logDebug("Invalid value in invokeMethod"); return null; }			
		
		try {
			return m.invoke(obj, args);
	    } catch (Exception e) {		
	    	e.printStackTrace();
	    	return null;
	    }		
	 }
	
	 private static void logDebug(Object...args){
		Ln.d("fc_backward", args);
	 }
}
