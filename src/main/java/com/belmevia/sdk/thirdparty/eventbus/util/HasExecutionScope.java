/*
 * Lets an object expose and replace an untyped execution-scope value through a getter and setter.
 */
package com.belmevia.sdk.thirdparty.eventbus.util;

public interface HasExecutionScope {

	Object getExecutionScope();

	void setExecutionScope(Object executionScope);

}
