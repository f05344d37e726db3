/*
 * Upload or download transfer event keyed by a string. The three constructors chain down to the
 * full one, filling progress with -1 and tag with null when omitted, and the source is always APP.
 * Callers adjust state, progress, path or tag through setters and send the instance with post(),
 * while the transfer type has no setter and stays as constructed.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCBaseTransferEvent extends SCBaseEvent {
	public enum TransferType
	{
		Download,
		Upload
	};
	
	/**
	 * These initial values are overwritten by the full constructor, which every other constructor
	 * reaches.
	 */
	private String 					_key 				= null;
	private String 					_path 				= null;
	private SCDownloadState			_state 				= null;
	private int 				 	_progress 			= -1;
	private SCDownloadType 			_downloadType 		= null;
	private Object					_tag				= null;
	private TransferType			_transferType		= TransferType.Download;

	public SCBaseTransferEvent(TransferType transferType, String key, SCDownloadType dlType, String path, SCDownloadState state) {
		this(transferType, key, dlType, path, state, -1);
	}

	public SCBaseTransferEvent(TransferType transferType, String key, SCDownloadType dlType, String path, SCDownloadState state, int progress) {
		this(transferType, key, dlType, path, state, progress, null);
	}
	public SCBaseTransferEvent(TransferType transferType, String key, SCDownloadType dlType, String path, SCDownloadState state, int progress, Object tag) {
		super(SCEventSource.APP);
		_key 	 		= key;
		_path 	 		= path;
		_state	 		= state;
		_progress 		= progress;
		_downloadType 	= dlType;
		_transferType	= transferType;
		_tag			= tag;
	}
	
	
	
	
	public SCDownloadType getDownloadType() {
		return _downloadType;
	}
	
	public String getKey() {
		return _key;
	}
	
	public String getPath() {
		return _path;
	}
	
	public int getProgress() {
		return _progress;
	}
	
	public SCDownloadState getState() {
		return _state;
	}

	public Object getTag() {
		return _tag;
	}

	public TransferType getTransferType() {
		return _transferType;
	}

	public boolean isThumbEvent()
	{
		return _key != null && _key.contains("://thumb-");
		
	}

	/**
	 * Delegates the comparison of the given key with this event's key to SCRichMessageType.
	 */
	public boolean isThumbEvent(String thumbKey)
	{
		return SCRichMessageType.isThumbKey(thumbKey, _key);
	}
	
	/**
	 * Posts this very instance on the default EventBus, so set state and progress before calling
	 * it.
	 */
	public void post() {
        EventBus.getDefault().post(this);
	}
	
	public void setDownloadType(SCDownloadType downloadType) {
		_downloadType = downloadType;
	}
	
	public void setKey(String key) {
		_key = key;
	}
	public void setPath(String path) {
		_path = path;
	}
	public void setProgress(int progress) {
		_progress = progress;
	}
	public void setState(SCDownloadState state) {
		_state = state;
	}

	public void setTag(Object tag) {
		_tag = tag;
	}

	/**
	 * Uses the runtime canonical class name, so subclasses print their own name; tag, transfer
	 * type and source are left out.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer(getClass().getCanonicalName() + "{");
		sb.append("_key='").append(_key).append('\'');
		sb.append(", _path='").append(_path).append('\'');
		sb.append(", _state=").append(_state);
		sb.append(", _progress=").append(_progress);
		sb.append(", _downloadType=").append(_downloadType);
		sb.append('}');
		return sb.toString();
	}
}
