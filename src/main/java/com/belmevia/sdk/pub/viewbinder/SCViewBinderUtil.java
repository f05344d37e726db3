/*
 * Reflection helpers for an annotation-driven view binder: they collect fields or methods that
 * carry a given annotation, optionally walking up the superclass chain, and they invoke methods
 * only after checking that the supplied arguments fit the parameter list. Both checkParameters and
 * invoke rely on isAssignable, which compares runtime argument classes against declared parameter
 * types, unboxing or boxing where needed and then applying primitive widening. The two static maps
 * are filled during class initialization, and the wrapper-to-primitive map is derived from the
 * first, so both are ready before any method runs.
 */
package com.belmevia.sdk.pub.viewbinder;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.util.Validate;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SCViewBinderUtil{
	
	/**
	 * Delegates to the array overload using the method's declared parameter types; that overload
	 * logs the reason for any mismatch.
	 */
	public static boolean checkParameters(Method method, Object...params){
		return checkParameters(method.getParameterTypes(), params);		
	}	
	
	/**
	 * Hands the check to Validate.isTrue with a message naming the declaring class, the field and
	 * both types; a field declared as a subtype of neededType is accepted.
	 */
	public static void ensureFieldType(Field f, Class<?> neededType){
		String message = String.format("Field %s.%s must be of type %s, but is: %s", 
				f.getDeclaringClass().getName(), 
				f.getName(), 
				neededType.getName(), 
				f.getType());	
		Validate.isTrue(neededType.isAssignableFrom(f.getType()), message);		
	}
	
	/**
	 * Collects fields declared directly on clazz, including private ones. With superClasses set,
	 * it also collects those of each ancestor up to but excluding Object, listed from the subclass
	 * outward.
	 */
	public static  List<SCItemAndAnnotation<Field>> getFieldsAnnotatedWith(Class<?> clazz, Class<? extends Annotation> annClass, boolean superClasses){
		List<SCItemAndAnnotation<Field>> result = new ArrayList<SCItemAndAnnotation<Field>>();
		while(clazz != Object.class){
			for (Field f : clazz.getDeclaredFields()){
				if(f.isAnnotationPresent(annClass)){
					Annotation annotation = f.getAnnotation(annClass);
					result.add(new SCItemAndAnnotation<Field>(f, annotation));			
				}				
			}
			if(!superClasses)
				break;
			
			clazz = clazz.getSuperclass();
		}
		
		return result;
	}
	
	/**
	 * Same walk as getFieldsAnnotatedWith, but over declared methods.
	 */
	public static  List<SCItemAndAnnotation<Method>> getMethodsAnnotatedWith(Class<?> clazz, Class<? extends Annotation> annClass, boolean superClasses){
		List<SCItemAndAnnotation<Method>> result = new ArrayList<SCItemAndAnnotation<Method>>();		
		while(clazz != Object.class){
			for (Method f : clazz.getDeclaredMethods()){
				if(f.isAnnotationPresent(annClass)){
					Annotation annotation = f.getAnnotation(annClass);
					result.add(new SCItemAndAnnotation<Method>(f, annotation));
				}
			}
			if(!superClasses)
				break;
			
			clazz = clazz.getSuperclass();
		}
		return result;		
	}
	
	public static Object invoke(Method method, Object target,  Object...params){		
		try{
			// Made accessible so that private annotated handlers can be called.
			method.setAccessible(true);
			Class<?>[] types = method.getParameterTypes();
			// A method with no parameters is called without arguments, so any params supplied here
			// are ignored.
			if(types.length == 0){
				return method.invoke(target);
			}
			else{
				// A mismatch is logged and yields null instead of letting Method.invoke reject the
				// arguments.
				if(!checkParameters(types, params)){
					 Ln.w("c2app", "* * * Warning: SCViewBinderUtil.invoke() - cannot invoke method %s on %s: Parameters mismatch!", method.getName(), target.getClass().getName());
					 return null;
				}
				return method.invoke(target, params);
			}			
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
		
	
	public static boolean checkParameters(Class<?>[] sigParamTypes, Object... paramValues){
		
		if(sigParamTypes.length == 0){
			// For a parameterless signature, both a null array and an empty array count as a
			// match.
			boolean val = paramValues == null || paramValues.length == 0;
			if(!val){
				Ln.w("c2app", "* * * Warning: SCViewBinderUtil.checkParameters() - invalid parameters: %s -> %s", Arrays.toString(sigParamTypes), Arrays.toString(paramValues));
			}
			return val;
		}		
		
		
		if (sigParamTypes.length != paramValues.length) {
			Ln.w("c2app", "* * * Warning: SCViewBinderUtil.checkParameters() - invalid parameters (length): %s -> %s", Arrays.toString(sigParamTypes), Arrays.toString(paramValues));
		    return false;
		  }
		for (int i = 0; i < sigParamTypes.length; i++) {
			Class<?> target = sigParamTypes[i];
			// Each value's runtime class is checked with boxing on, so an Integer argument fits an
			// int, long, float or double parameter.
			if(!isAssignable(paramValues[i].getClass(), target, true)){
				Ln.w("c2app", "* * * Warning: SCViewBinderUtil.checkParameters() - parameter %d (%s) cannot be assigned from %s", i, target, paramValues[i].getClass());
				return false;
			}			
		}
		
		return true;		
	}
	
	/**
	 * Checks if a type is assignable to another target. Optionally boxing and unboxing can be used to assign
	 * primitive types to wrapper types and vice versa.
	 */
	public static boolean isAssignable(Class type, Class target, boolean boxing){
		if(target == null){
			return false;
		}
		else if(type == null){
			// A null type is treated like a null value: it fits any reference target but no
			// primitive.
			return !target.isPrimitive();
		}
		else if(boxing){
			// Converts whichever side is primitive so both sides are compared as the same kind:
			// int against Number becomes Integer and then passes isAssignableFrom, and Integer
			// against long becomes int and then widens.
			if (type.isPrimitive() && !target.isPrimitive()) {
				type = primitiveToWrapper(type);
				if(type == null)
					return false;
			}
			
			if(target.isPrimitive() && !type.isPrimitive()){
				type = wrapperToPrimitive(type);
				// A class that is not a wrapper, such as String, has no primitive form, so it
				// cannot reach a primitive target.
				if(type == null)
					return false;
			}			
		}
		if(type.equals(target))
			return true;
		
		// Primitive widening table; a primitive only meets a reference target here when boxing is
		// off, and that always fails.
		if (type.isPrimitive()) {
			if (!target.isPrimitive()) {
				return false;
			}
			
			if(int.class.equals(type)){
				return long.class.equals(target) ||
					 	   float.class.equals(target) ||
					 	   double.class.equals(target);
			}
			if(long.class.equals(type)){
				return float.class.equals(target) ||
					 	   double.class.equals(target);					 	 
			}
			if(boolean.class.equals(type)){
				return false;
			}
			if(double.class.equals(type)){
				return false;
			}
			if(float.class.equals(type)){
				return double.class.equals(target);
			}
			if(char.class.equals(type)){
				return int.class.equals(target) ||
					   long.class.equals(target) ||
					   float.class.equals(target) ||
					   double.class.equals(target);					   
			}
			if(short.class.equals(type)){
				return int.class.equals(target) ||
					   long.class.equals(target) ||
					   float.class.equals(target) ||
					   double.class.equals(target);
			}
			// byte widens to short and to the wider types, but not to char.
			if(byte.class.equals(type)){
				return short.class.equals(target) ||
					   int.class.equals(target) ||
					   long.class.equals(target) ||
					   float.class.equals(target) ||
					   double.class.equals(target);
			}
			return false;
		}
		else{
			// Reference types follow ordinary subclass and interface assignability.
			return target.isAssignableFrom(type);
		}		
	}

	
	private static final Map<Class<?>, Class<?>> __primitiveWrapperMap = new HashMap<Class<?>, Class<?>>();
	static 
	{
		__primitiveWrapperMap.put(Boolean.TYPE, Boolean.class);
		__primitiveWrapperMap.put(Byte.TYPE, Byte.class);
		__primitiveWrapperMap.put(Character.TYPE, Character.class);
		__primitiveWrapperMap.put(Short.TYPE, Short.class);
		__primitiveWrapperMap.put(Integer.TYPE, Integer.class);
		__primitiveWrapperMap.put(Long.TYPE, Long.class);
		__primitiveWrapperMap.put(Double.TYPE, Double.class);
		__primitiveWrapperMap.put(Float.TYPE, Float.class);
		// void maps to itself, so primitiveToWrapper(void.class) returns void.class.
		__primitiveWrapperMap.put(Void.TYPE, Void.TYPE);
	}

	public static Class primitiveToWrapper(Class cls)
	{
		Class convertedClass = cls;
		// Null and non-primitive classes are returned unchanged.
		if (cls == null || cls.isPrimitive() == false)
		{
			return cls;
		}
		convertedClass = (Class) __primitiveWrapperMap.get(cls);
		return convertedClass;
	}

	
	private static final Map<Class<?>, Class<?>> wrapperPrimitiveMap = new HashMap<Class<?>, Class<?>>();
	static 
	{
		for (Class<?> primitiveClass : __primitiveWrapperMap.keySet())
		{
			Class<?> wrapperClass = __primitiveWrapperMap.get(primitiveClass);
			// Skips the void entry, whose key equals its value, so wrapperToPrimitive(Void.class)
			// finds nothing.
			if (!primitiveClass.equals(wrapperClass)) 
			{
				wrapperPrimitiveMap.put(wrapperClass, primitiveClass);
			}
		}
	}

	public static Class wrapperToPrimitive(Class cls)
	{
		// Returns null for any class other than the eight wrappers.
		return (Class) wrapperPrimitiveMap.get(cls);
	}
}
