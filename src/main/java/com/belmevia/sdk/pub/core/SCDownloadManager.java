/*
 * Fetches objects from S3 by key into local files, either on a four-thread pool or on the caller's
 * thread. startDownload() skips keys already pending, registers the listener, marks the key
 * pending at 0 and runs a DownloadFile task. The task streams the object to disk, updates
 * _pendingDownloads with a percentage and posts progress events, then decrypts the file if it is
 * encrypted and reports Finished. On failure the pending entry is removed and the listener gets
 * Error with an error code. _pendingDownloads is shared by tasks, getPendingTransfer() callers and
 * startDownload()'s duplicate check.
 */
package com.belmevia.sdk.pub.core;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3Object;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.storage.Cache;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SCDownloadManager {

	/**
	 * Async downloads run here, so at most four transfer at once and further ones queue.
	 */
	private final ExecutorService _executor = Executors.newFixedThreadPool(4);
	
	private static final SCDownloadManager __instance = new SCDownloadManager();
	public static SCDownloadManager instance() { return __instance; }
	
	private final Cache<String, String> _cache = new Cache<String, String>(500);
	/**
	 * Key-to-listener and listener-to-key maps, kept in step by addListener() and
	 * removeListener().
	 */
	private final Map<String, IDownloadListener> _keyToListenerMap = Collections.synchronizedMap(new HashMap<String, IDownloadListener>());
	private final Map<IDownloadListener, String> _liistenerToUrlKey = Collections.synchronizedMap(new HashMap<IDownloadListener, String>());
	/**
	 * Maps a media key to a progress percent (0-100) for downloads in flight; a key's presence
	 * makes startDownload() treat it as already running.
	 */
	private final Map<String, Integer> _pendingDownloads = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Overwrites any earlier listener under the same key; returns false and stores nothing when
	 * either argument is null.
	 */
	public synchronized boolean addListener(IDownloadListener listener, String key) {
		if(listener != null && key != null) {
			_keyToListenerMap.put(key, listener);
			_liistenerToUrlKey.put(listener, key);
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the S3 object's content directly, with no file, pending entry or events. Returns null
	 * when AWS is unavailable, the object is missing or anything is thrown. The caller owns the
	 * stream and must close it.
	 */
	public synchronized InputStream getInputStream(String key) {
		if(!AwsHandler.isAvailable("SCDownloadManager.getInputStream()")) { 
			Ln.e("fc_error", "* * * Error - AWS not available for downloading : %s", key);
			return null;
		}		
		{
			
			try {
				S3Object obj = (S3Object) AwsHandler.instance().getS3Object(key);
				if(obj == null) {
					Ln.e("fc_error", "* * * Warning DownloadManager.download() - Unable to get S3Object for: %s", key);
					return null;
				}
				
				Ln.d("sc_aws", "getInputStream(): %s", key);
				InputStream is = new BufferedInputStream(obj.getObjectContent());
				
				return is;
			}
			catch(Throwable thr) {
				Ln.e("sc_aws", "getInputStream", thr);
				return null;
			}				
		}		
	}
	
	private void onError(String mediaKey) {
		_pendingDownloads.remove(mediaKey);
	}
	
	/**
	 * Returns null for an empty key or for a key with no download in progress.
	 */
	public Integer getPendingTransfer(String key) {
		if(StringUtil2.isEmpty(key)) return null;
		return _pendingDownloads.get(key);
	}

	public synchronized boolean removeListener(IDownloadListener listener) {
		if(listener == null) return false;
		String key = _liistenerToUrlKey.remove(listener);
		if(key != null) {
			_keyToListenerMap.remove(key);
			return true;
		}
		return false;
	}
	
	public void setPendingTransfer(String key, Integer value) {
		if(StringUtil2.isEmpty(key)) return;
		if(value == null) {
			_pendingDownloads.remove(key);
		}
		else {
			_pendingDownloads.put(key, value);
		}
	}
	
	private class DownloadFile implements Runnable {
		
		private final String 			_key;
		private final String 			_destination;
		private final SCDownloadType 	_downloadType;
		private final Object 			_arg;
		private final IDownloadListener 	_listener;
		/**
		 * 0 while nothing failed; -1 for general failures, -100 for S3 clock-skew rejections.
		 */
		private int _error;
		private final String _senderId;

		public DownloadFile(String key, String destination, String senderId, SCDownloadType downloadType, IDownloadListener listener, Object arg) {
			_key = key;
			_destination = destination;
			_senderId = senderId;
			_listener = listener;
			_downloadType = downloadType;
			_arg = arg;
		}

		/**
		 * Wraps the error code in a one-element array, which takes the place of _arg in Error
		 * notifications.
		 */
		private Object[] getErrorArgs(int error) {
			Object[] loc = new Object[1];
			loc[0] = error;
			return loc;
		}
		
		/**
		 * Calls the task's own listener directly on the download thread, then posts the same
		 * status on the default event bus for other subscribers.
		 */
		private void notifyDownloadStatus(String key, String destination, SCDownloadState status, SCDownloadType downloadType, Object arg) {
			Ln.d("fc_tmp", "SCDownloadManager.notifyDownloadStatus() - key: %s, status: %s, subcsribers: %d", key, status, EventBus.getDefault().getSubscribers(SCDownloadEvent.class));
			{
				IDownloadListener l = _listener;
				
				if(l != null) {
					l.onDownloadStatus(key, destination, status, downloadType, arg);
				}
				EventBus.getDefault().post(new SCDownloadEvent(key, downloadType, destination, status));
			}
			Ln.d("fc_tmp", "SCDownloadManager.notifyDownloadStatus() - done.");
		}
		

		public int getError() {
			return _error;
		}
		
		/**
		 * Uses the account private key by default. If the sender id resolves to a group contact
		 * with a stored key pair, the group's private key is used instead. With no key or no file
		 * it does nothing. A null result from decryptFile is taken to mean the file is not
		 * encrypted, and the file is left as is; otherwise the decrypted copy overwrites the
		 * downloaded file. Exceptions are printed and swallowed, so the download still reports
		 * Finished.
		 */
		public void handleDecryption(String destination) {
			PrivateKey key = SCSecurityFacade.instance().getPrivateKey();
			
			if(!StringUtil2.isEmpty(_senderId)) {
				try {
					SCFriendData friend = SCFriendData.dao().queryForId(_senderId);
					Ln.d("fc_tmp", "DownloadFile.handleDecryption() - Resolved Sender: %s", friend);
					
					if(friend != null && friend.getManager().isGroup()) {
						final KeyPair kp = SCFriendGroup.loadKeyPair(C2CallSdk.context(), _senderId);
						Ln.d("fc_tmp", "DownloadFile.handleDecryption() - loaded group key: %s", kp);
						if(kp != null) {
							key = kp.getPrivate();
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			
			Ln.d("fc_tmp", "SCDownloadManager.handleDecryption() - file: %s - prvkey: %s", destination, key);
			
			if(key == null) return;

			try {
				final File f = new File(destination);
				if(!f.exists()) {
					Ln.w("fc_tmp", "* * * Warning SCDownloadManager.handleDecryption() - file does not exist: %s", destination);
					return;
				}
				
				final String d = C2SecurityManager.decryptFile(C2CallSdk.context(), destination, key);
				
				if(d == null) {
					Ln.w("fc_tmp", "SCDownloadManager.handleDecryption() - this file is not encrypted");
					return;
				}
				
				Ln.d("fc_tmp", "SCDownloadManager.handleDecryption() - decrypted file to: %s", d);
				
				FileUtil2.copyFile(d, destination);

				Ln.d("fc_tmp", "SCDownloadManager.handleDecryption() - done.");
				
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Progress goes out only as a Pending event and never to the listener.
		 */
		protected void notifyDownloadProgress(String key, String destination, int progress, SCDownloadType downloadType) {
			final SCDownloadEvent evt = new SCDownloadEvent(key, downloadType, destination, SCDownloadState.Pending, progress);
			EventBus.getDefault().post(evt);
		}

		/**
		 * Fails the download with error -1: the pending entry is cleared and the listener, if any,
		 * gets Error.
		 */
		private void reportError() {
			_error = -1;
			onError(_key);
			if(_listener != null) {
				Object[] loc = getErrorArgs(_error);
				_listener.onDownloadStatus(_key, _destination, SCDownloadState.Error, _downloadType, loc);
			}
		}

		@Override
		public void run() {
			if(!AwsHandler.isAvailable("SCDownloadManager.run()")) { 
				reportError();
				return;
			}
			
			try {
				S3Object obj = (S3Object) AwsHandler.instance().getS3Object(_key);
				if(obj == null) {
					Ln.e("fc_error", "* * * Warning SCDownloadManager.run() - Unable to get S3Object for: %s", _key);
					reportError();
					return;
				}
			
				Ln.d("fc_downloadmanager", "SCDownloadManager.run() - DOWNLOAD: %s / %s / %s, arg: %s", _key, _downloadType, _destination, _arg);
				notifyDownloadStatus(_key, _destination, SCDownloadState.Started, _downloadType, _arg);
				final long total = obj.getObjectMetadata().getContentLength();
				final InputStream s3is = new BufferedInputStream(obj.getObjectContent());			
							
				try {
				final OutputStream os = new FileOutputStream(_destination);
				try {
				byte data[] = new byte[1024];
				long count = 0;
				int c=0;
				
				while ((c = s3is.read(data)) != -1){
					count += c;
					os.write(data, 0, c);
					// count is a long, so count * 100 cannot overflow for large files; for
					// example, a total of 2048 gives 50 after the first 1024-byte chunk and 100
					// after the second.
					int progress = (int)(count * 100 / total);
					_pendingDownloads.put(_key, progress);
					notifyDownloadProgress(_key, _destination, progress, _downloadType);
				}
				os.flush();
				}
				finally {
					os.close();
				}
				}
				finally {
					s3is.close();
				}
				
				// Runs after both streams are closed, so the whole file is on disk before it is
				// decrypted in place.
				handleDecryption(_destination);
								
				Ln.d("fc_downloadmanager", "SCDownloadManager.run() - Download finished: %s / %s / %s, arg: %s, listener: %s", _key, _downloadType, _destination, _arg, _listener);
				notifyDownloadStatus(_key, _destination, SCDownloadState.Finished, _downloadType, _arg);
				// Removed only after Finished has been delivered, so a startDownload() for the
				// same key during notification is still skipped.
				_pendingDownloads.remove(_key);
			}
			catch(AmazonS3Exception e) {
				e.printStackTrace();
				_error = -1;
				onError(_key);
				// Without a listener, _error still holds -1, which synchronous callers read.
				if(_listener != null) {								
					// S3 rejects a request whose timestamp is too far from server time with 403
					// RequestTimeTooSkewed; -100 lets the listener tell this case apart.
					if(e.getStatusCode() == 403  && "RequestTimeTooSkewed".equals(e.getErrorCode())) {
						_error = -100;
					}						
					Object[] loc = getErrorArgs(_error);
					_listener.onDownloadStatus(_key, _destination, SCDownloadState.Error, _downloadType, loc);
				}
			}
			catch(Throwable th) {	
				th.printStackTrace();
				reportError();
			}
			finally {		
				// Runs on success and on failure, so even a partly written file becomes readable
				// by all apps when public media files are configured.
				File f = new File(_destination);
				if(f.exists()) {
					if(SCConfig.global().getUsePublicMediaFiles()) {
						try {
							Ln.d("fc_downloadmanager", "DownloadFile.run() - make file readable: %s", _destination);
							f.setReadable(true, false);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same as the overload below with no sender id, so decryption uses the account key.
	 */
	public synchronized String startDownload(String mediaKey, String filePath, SCDownloadType downloadType, IDownloadListener listener, boolean async, Object downloadArgs) {
		return startDownload(mediaKey, filePath, null, downloadType, listener, async, downloadArgs);
	}

	public synchronized String startDownload(String mediaKey, String filePath, String senderId, SCDownloadType downloadType, IDownloadListener listener, boolean async, Object downloadArgs) {
		try {		
			Ln.d("fc_downloadmanager", "SCDownloadManager.startDownload() - %s / %s", mediaKey, filePath);
			if(mediaKey == null) return null;			
			// A second request for a running key returns the path at once, without registering the
			// new listener and without waiting.
			if(_pendingDownloads.containsKey(mediaKey)) {
				Ln.d("fc_downloadmanager", "SCDownloadManager.startDownload() - download already starded: %s", mediaKey);
				return filePath;
			}
			final DownloadFile downloadrunnable = new DownloadFile(mediaKey, filePath, senderId, downloadType, listener, downloadArgs);
			
			// Removing first drops the listener's previous key mapping before binding it to this
			// key.
			removeListener(listener);
			addListener(listener, mediaKey);
			
			// Marked before the task starts, so a concurrent call sees the key as pending.
			_pendingDownloads.put(mediaKey, 0);
			
			if(async) {
				// This thread only submits to the executor, so the caller gets the path back at
				// once, before the file exists.
				Thread t = new Thread() {
					@Override
					public void run() {
						_executor.execute(downloadrunnable);					
					}
				};
				t.start();
			}
			else {
				// Runs on the calling thread while this method's monitor is held, so other
				// synchronized calls on the manager wait until the download ends.
				downloadrunnable.run();
				// _error is non-zero when run() failed.
				if(downloadrunnable.getError() != 0) {
					Ln.w("fc_downloadmanager", "* * * Warning: SCDownloadManager.run() - Download failed with error: %d (mediaKey: %s)", downloadrunnable.getError(), mediaKey);
					filePath = null;
				}			
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// An exception here clears the pending mark so the key can be requested again.
			onError(mediaKey);
			filePath = null;
		}	
		return filePath;
	}
}
