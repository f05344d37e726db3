/*
 * Runtime-retained method annotation for event subscribers. By default a subscriber is sticky, has
 * no single-run guard, does not consume and runs on the posting thread.
 */
package com.belmevia.sdk.pub.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SCEventCallback {
	boolean enableSingleRunGuard() default false;
	boolean isSticky() default true;
	boolean consume() default false;
	SCThreadMode threadMode() default SCThreadMode.PostThread;
}
