/*
 * Copies fields marked with SCState between an object, such as an activity, and an Android Bundle,
 * using reflection. saveInstanceState reads each annotated field and stores it under a key built
 * by createKey. restoreInstanceState reads the same key back into the field. Only fields declared
 * by the object's runtime class are visited, not inherited ones. Because the key includes the
 * runtime class name, saving and restoring must use objects of the same class. A failure on one
 * field is printed and the loop goes on with the next field.
 */
package com.belmevia.sdk.pub.gui.videorecord.statehandler;

import android.os.Bundle;
import android.os.Parcelable;

import com.belmevia.lib.androidlog.Ln;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Utility to handle activity's state (onSaveInstanceState, onRestoreInstanceState)
 *
 */
public class SCActivityStateHandler {

    /**
     * The key is the runtime class name, a dot and the field name, for example
     * "com.example.MainActivity.counter", so fields with the same name in different classes do not
     * collide in one Bundle.
     */
    private static String createKey(Object object, Field field) {
        return object.getClass().getName() + "." + field.getName();
    }

    /**
     * Restore state from the bundle for the target object (eg. activity) for all fields that are annotated @SCState.
     */
    public static void restoreInstanceState(Object target, Bundle savedInstanceState) {
        Field[] fields = target.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (f.isAnnotationPresent(SCState.class)) {
                try {
                    String key = createKey(target, f);
                    // Annotated fields are usually private, and get or set would throw
                    // IllegalAccessException without this call.
                    f.setAccessible(true);
                    Object value = savedInstanceState.get(key);

                    Ln.d("tmp", "SCActivityStateHandler.restoreInstanceState() - setting %s -> %s", f.getName(), value);

                    // If the key is absent, value is null; for a primitive field Field.set then
                    // throws IllegalArgumentException, which is caught, and the field keeps its
                    // current value.
                    f.set(target, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Ln.d("tmp", "SCActivityStateHandler.restoreInstanceState() - don't handle field: %s", f.getName());
            }
        }
    }

    /**
     * Save instance state to the bundle for all fields of the target object that are annotated @SCState.
     */
    public static void saveInstanceState(Object target, Bundle outState) {
        Field[] fields = target.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (f.isAnnotationPresent(SCState.class)) {
                try {
                    String key = createKey(target, f);
                    f.setAccessible(true);
                    Object value = f.get(target);
                    // A value that is neither Serializable nor Parcelable, including null, is not
                    // written, so restoring that field later sets it to null or leaves a primitive
                    // unchanged.
                    if (value instanceof Serializable)
                        outState.putSerializable(key, (Serializable) value);
                    else if (Parcelable.class.isInstance(value))
                        outState.putParcelable(key, (Parcelable) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Ln.d("tmp", "SCActivityStateHandler.saveInstanceState() - don't handle field: %s", f.getName());
            }
        }
    }
}
