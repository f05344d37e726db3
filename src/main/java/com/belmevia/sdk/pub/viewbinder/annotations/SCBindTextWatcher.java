package com.belmevia.sdk.pub.viewbinder.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation allows to specify a target method or field to bind
 * to the TextWatcher of the view with the given resource id.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface SCBindTextWatcher {
	// Resource id of the text view; the annotation may be placed on a field or a method.
	int value();
}
