package com.belmevia.sdk.pub.viewbinder.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This binds a method to the touch listener of the view with the given resource id.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SCBindOnTouch {
	// Resource id of the view whose touches are passed to the method.
	int value();
}
