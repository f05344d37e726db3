package com.belmevia.sdk.pub.viewbinder.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for binding view members to the view with the given resource id.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SCBindView {
	// Resource id of the view assigned to the annotated field.
	int value();
}
