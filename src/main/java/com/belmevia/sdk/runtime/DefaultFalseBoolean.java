/*
 * Boolean data provider whose instance initializer stores false as its starting data.
 */
package com.belmevia.sdk.runtime;

import com.belmevia.sdk.cache.AbstractDataProvider;

public class DefaultFalseBoolean extends AbstractDataProvider<Boolean>{

	{
		storeData(false);
	}
}
