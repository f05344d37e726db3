/*
 * Upload event built on SCBaseTransferEvent with TransferType.Upload. The four constructors all
 * funnel into the six-argument one, filling gaps with -1 for progressPercent and null for data.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;

public class SCUploadEvent extends SCBaseTransferEvent {

	public SCUploadEvent(
	        String id,
	        SCDownloadType downloadType,
	        String url,
	        SCDownloadState state) {
		// -1 is an int literal, so Java picks the progressPercent overload over the Object one,
		// and that overload then adds null data.
		this(id, downloadType, url, state, -1);
	}

	public SCUploadEvent(
	        String id,
	        SCDownloadType downloadType,
	        String url,
	        SCDownloadState state,
	        Object data) {
		this(id, downloadType, url, state, -1, data);
	}

	public SCUploadEvent(
	        String id,
	        SCDownloadType downloadType,
	        String url,
	        SCDownloadState state,
	        int progressPercent) {
		this(id, downloadType, url, state, progressPercent, null);
	}

	public SCUploadEvent(
	        String id,
	        SCDownloadType downloadType,
	        String url,
	        SCDownloadState state,
	        int progressPercent,
	        Object data) {
		// Only this constructor reaches the superclass, and the transfer type is fixed to Upload
		// here.
		super(TransferType.Upload, id, downloadType, url, state, progressPercent, data);

	}

}
