/*
 * Pairs each constant with the broadcast action string that a receiver filters on; getAction
 * returns that string.
 */
package com.belmevia.sdk.pub.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.media.AudioManager;

/**
 * The Bluetooth broadcasts BluetoothBroadcastReceiver registers for.
 */
public enum BluetoothIntent {
	AdapterStateChanged(BluetoothAdapter.ACTION_STATE_CHANGED),
	AclConnected(BluetoothDevice.ACTION_ACL_CONNECTED),
	AclDisconnected(BluetoothDevice.ACTION_ACL_DISCONNECTED),
	HeadsetConnectionStateChanged(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED),
	HeadsetAudioStateChanged(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED),
	/**
	 * This action comes from AudioManager rather than the Bluetooth classes; it reports changes of
	 * the SCO audio link that headsets use.
	 */
	ScoAudioStateUpdated(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

	private final String action;

	BluetoothIntent(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
