/*
 * Turns a preferences interface into a live object. create() checks for @SCPrefClass and returns a
 * dynamic proxy that sends every call to invoke(). invoke() derives the key from the method name
 * and the storage type from the argument or return type. The proxy holds only the
 * SharedPreferences, so each call reads or writes it directly, with no cache.
 */
package com.belmevia.sdk.pub.prefutil;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements an @SCPrefClass interface on shared preferences: getX()/isX() read the key "X" (with
 * the @SCPrefDefault value, else false/0/null, while it is unset), setX(v) writes it (a null value
 * removes it).
 */
public class SCPrefAdapter implements InvocationHandler {

	private final SharedPreferences _prefs;

	private SCPrefAdapter(SharedPreferences prefs) {
		_prefs = prefs;
	}

	@SuppressWarnings("unchecked")
	public static <T> T create(SharedPreferences prefs, Class<T> adapter) {
		// SCPrefClass is retained at run time, which lets this check see it; an interface without
		// it fails here instead of at its first call.
		if (adapter.getAnnotation(SCPrefClass.class) == null)
			throw new IllegalArgumentException(adapter.getName() + " is no @SCPrefClass");
		// Proxy accepts interfaces only, so a class carrying @SCPrefClass fails here with
		// IllegalArgumentException.
		return (T) Proxy.newProxyInstance(adapter.getClassLoader(), new Class<?>[] { adapter }, new SCPrefAdapter(prefs));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		// A setter needs exactly one argument. A set method with none or more falls through to the
		// getter branch and throws, because its name starts with neither is nor get. Calls of
		// toString, hashCode or equals on the proxy also come through here and throw for the same
		// reason.
		if (name.startsWith("set") && args != null && args.length == 1) {
			SharedPreferences.Editor editor = _prefs.edit();
			// The key is the name minus its prefix, case kept: setWidth writes "Width", the same
			// key getWidth reads.
			String key = name.substring(3);
			Object v = args[0];
			// The boxed runtime type picks the put call; any other type, such as a Double, is
			// stored as its toString() text.
			if (v == null) editor.remove(key);
			else if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
			else if (v instanceof Integer) editor.putInt(key, (Integer) v);
			else if (v instanceof Long) editor.putLong(key, (Long) v);
			else if (v instanceof Float) editor.putFloat(key, (Float) v);
			else editor.putString(key, v.toString());
			// commit() writes synchronously; apply() updates memory at once and writes to disk in
			// the background.
			if (method.getAnnotation(SCPrefCommit.class) != null) editor.commit();
			else editor.apply();
			return null;
		}
		// A name with neither prefix is rejected; isX and getX read the same key X.
		String key = name.startsWith("is") ? name.substring(2) : name.startsWith("get") ? name.substring(3) : null;
		if (key == null)
			throw new UnsupportedOperationException(name);
		SCPrefDefault d = method.getAnnotation(SCPrefDefault.class);
		// The default stays a string and is parsed per return type. For example,
		// @SCPrefDefault("640") on int getWidth() yields 640 while Width is unset, and an int
		// getter with no default yields 0. A default that does not parse throws
		// NumberFormatException on every read.
		String def = d != null ? d.value() : null;
		Class<?> type = method.getReturnType();
		if (type == boolean.class || type == Boolean.class)
			return _prefs.getBoolean(key, Boolean.parseBoolean(def));
		if (type == int.class || type == Integer.class)
			return _prefs.getInt(key, def != null ? Integer.parseInt(def) : 0);
		if (type == long.class || type == Long.class)
			return _prefs.getLong(key, def != null ? Long.parseLong(def) : 0L);
		if (type == float.class || type == Float.class)
			return _prefs.getFloat(key, def != null ? Float.parseFloat(def) : 0f);
		// Any other return type reads a string, and gets the default text, or null, while the key
		// is unset.
		return _prefs.getString(key, def);
	}
}
