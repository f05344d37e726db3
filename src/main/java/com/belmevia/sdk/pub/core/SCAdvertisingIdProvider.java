package com.belmevia.sdk.pub.core;

import android.content.Context;

import com.belmevia.sdk.lib.util.device.DeviceExtra;

/**
 * The device id that DeviceExtra derives (advertising id where allowed, else a stored random id).
 */
public class SCAdvertisingIdProvider implements IAdvertisingIdProvider {

	@Override
	public String getAdvertisingId(Context activity) {
		return DeviceExtra.getDeviceId(activity);
	}
}
