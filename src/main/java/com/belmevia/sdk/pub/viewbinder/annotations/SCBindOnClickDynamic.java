package com.belmevia.sdk.pub.viewbinder.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This binds a method to the click listener of dynamically created views.
 * The value is a string reference to the root id of these views.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SCBindOnClickDynamic {
	// String reference to the root id, not a numeric resource id.
	String value();
}
