package com.belmevia.sdk.pub.viewbinder.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * This is almost the same as the {@link SCBindView} but targets
 * views that are created dynamically.
 * 
 * Instead of a resource id, this annotation takes a string reference
 * that specifies the root id of these views.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SCBindViewDynamic {
	// String reference to the root id of the dynamic views, not a resource id.
	String value();
}
