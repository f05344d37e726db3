/*
 * Transfer event with its transfer type fixed to Download. Its four constructors chain to the last
 * one, using -1 for a missing progress and null for a missing tag.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;

public class SCDownloadEvent extends SCBaseTransferEvent{

	public SCDownloadEvent(String key, SCDownloadType dlType, String path, SCDownloadState state) {
		this(key, dlType, path, state, -1);
	}

	/**
	 * An int argument picks the progress overload instead, because an exact primitive match wins
	 * over boxing, so (k, t, p, s, 50) sets progress 50.
	 */
	public SCDownloadEvent(String key, SCDownloadType dlType, String path, SCDownloadState state, Object tag) {
		this(key, dlType, path, state, -1, tag);
	}

	public SCDownloadEvent(String key, SCDownloadType dlType, String path, SCDownloadState state, int progress) {
		this(key, dlType, path, state, progress, null);
	}

	public SCDownloadEvent(String key, SCDownloadType dlType, String path, SCDownloadState state, int progress, Object tag) {
		super(SCBaseTransferEvent.TransferType.Download,  key, dlType, path, state, progress, tag);
	}
	
}
