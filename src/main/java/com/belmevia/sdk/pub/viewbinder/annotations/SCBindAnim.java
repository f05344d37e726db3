package com.belmevia.sdk.pub.viewbinder.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for binding an animation resource, given by its resource id, to the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SCBindAnim {
	// Animation resource id, kept at runtime so reflection can read it.
	int value();
}
