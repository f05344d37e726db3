package com.belmevia.sdk.service.mediator;

import android.graphics.Bitmap;
import android.os.Build;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.media.ThumbnailReflector;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStartEvent;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStopEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.storage.SCContentLoader;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class AwsUploadWorker implements Runnable{
	
	/**
	 * Codes passed to onError and kept for getError; run also reports -100 for a 403
	 * "RequestTimeTooSkewed" and -103 for a canceled upload.
	 */
	public static final int ERROR_CREATING_AWS_REQUEST_FAILED	= -1;
	public static final int ERROR_FILE_NOT_FOUND				= -2;
	
	/**
	 * userids[0] is passed as the recipient when encrypting, so the array needs at least one
	 * element once a public key is set.
	 */
	public AwsUploadWorker(final SCRichMessagingManager manager, final String[] userids, final String path, final AwsBucket bucket, IDownloadListener downloadListener){
		_manager 			= manager;
		_path 				= path;
		_bucket 			= bucket;
		_userid				= userids;
		_directDownloadListener = downloadListener;
	}
	
	public AwsUploadWorker(final SCRichMessagingManager manager, final String[] userids, final String path, final AwsBucket bucket, Bitmap thumb, IDownloadListener downloadListener){
		_manager 			= manager;
		_path 				= path;
		_bucket 			= bucket;
		_userid				= userids;
		this.predefinedThumb= thumb;
		_directDownloadListener = downloadListener;
	}
	
	
	/**
	 * Only sets the flag and does not abort a running putObject; the progress listener detaches
	 * itself on its next event and run reports -103 once submitFile returns.
	 */
	public void cancel(){
		Ln.d("tmp", "AwsUploadWorker.cancel() - file: %s", this._path);
		this._canceled = true;
	}
	
	public AwsBucket getBucket() {
		return _bucket;
	}

	public int getError() {
		return _error;
	}
	
	public SCRichMessagingManager getManager() {
		return _manager;
	}

	public String getPath() {
		return _path;
	}
	
	public String getPredefinedKey() {
		return _predefinedKey;
	}
	
	public Bitmap getPredefinedThumb() {
		return this.predefinedThumb;
	}

	public String getPublicKey() {
		return _publicKey;
	}

	public String[] getUserids() {
		return _userid;
	}
	
	/**
	 * encrypt file before upload
	 * @return the 'encrypted path', same as the initial path when no public key is set, or null when encryption fails
	 */
	public String handleEncryptFile(){
		Ln.d("fc_tmp", "AwsUploadWorker.handleEncryptFile() - publicKey: %s", _publicKey);
		String encryptedPath = _path;
		if(_publicKey != null){
			try{
				// The stop event is posted in finally, so each start event is matched by a stop
				// event even when encryption throws.
				EventBus.getDefault().post(new SCEncryptFileStartEvent(this._path));
				encryptedPath = SCSecurityFacade.instance().encryptFile(C2CallSdk.context(), this._path, _publicKey, _userid[0]);
			}
			catch(Exception ex){
				ex.printStackTrace();
				encryptedPath = null;
			}
			finally{
				EventBus.getDefault().post(new SCEncryptFileStopEvent(this._path));
			}
		}
		return encryptedPath;
	}
	
	
	public boolean isCanceled() {
		return _canceled;
	}

	@Override
	public void run() {
		final Out<String> sccid			= new Out<String>();
		final Out<String> thumbSccid	= new Out<String>();
		final Out<String> outMetaKey	= new Out<String>();
		// The key is computed before the try so the catch blocks and the finally can use mKey.key;
		// it is derived from _path before any move.
		final MediaKey	mKey			= onCreateMediaKey();
		SCRichMessageType type			= null;
		try{

			// Returns with no error status when AWS is not available, though the finally still
			// clears the pending transfer.
			if(!AwsHandler.isAvailable("AwsUploadWorker.run()"))
				return;
			File file = new File(this._path);
			// Stays -1 only on the missing-file branch, which does not use it.
			long fileSize = -1;
			
			if(file.exists() && file.isFile()){
				fileSize = file.length();
				final String destPath = MediaUtil.getMediaPathForKey(mKey.key, false);
				if(destPath != null && !destPath.equals(_path)){
					Ln.d("sc_aws", "Moving media file to media destination: " + _path + " / " + destPath);
					// Rename is tried first; if it fails the file is copied and the source
					// deleted.
					if(!FileUtil2.renameFile(_path, destPath)){
						FileUtil2.copyFile(_path, destPath);
						new File(_path).delete();
					}
					// Handle thumb
					final File srcFile = new File(_path);
					final String thumbPath = MediaUtil.getMediaPath(SCDownloadType.Thumb, "thumb-"+srcFile.getName());
					final File thumbFile = thumbPath != null ? new File(thumbPath) : null;
					if(thumbFile != null && thumbFile.exists()){
						final String destThumb = MediaUtil.getMediaPath(SCDownloadType.Thumb, "thumb-"+new File(destPath).getName());
						if(!FileUtil2.renameFile(thumbPath, destThumb)){
							FileUtil2.copyFile(thumbPath, destThumb);
							thumbFile.delete();
						}
					}
					_path = destPath;
				}
				if(mKey.key.startsWith("file://")){
					final File movedFile = new File(_path);
					final HashMap<String, Object> meta = new HashMap<String, Object>();
					// file still points at the original path, so the stored name is the original
					// file name while the size is read from the moved file.
					meta.put("name", file.getName());
					meta.put("size", new Integer((int)movedFile.length()));
					final String metaKey = mKey.key.replaceAll("://", "://meta-");
					final String metaUrl = "meta-" + mKey.url;
					final String metaPath = MediaUtil.getMediaPathForKey(metaKey, false);
					if(SCContentLoader.Companion.instance().writeMetaInfo(meta, new File(metaPath))){
						PutObjectRequest putReq = (PutObjectRequest)AwsHandler.instance().createPutRequest(metaPath, _bucket, false, metaUrl, outMetaKey);
						final String metaSccid = outMetaKey.value;
						// Upload the meta info file without progress tracking
						((AmazonS3Client)AwsHandler.instance().getS3client()).putObject(putReq);
					}
				}	
				type = SCRichMessageType.create(mKey.key);
				// The thumb is built from the unencrypted file, before encryption, under the name
				// "thumb-" plus the media url.
				final String thumbPath = createThumb(this._path, "thumb-"+mKey.url, type);
				final File thumbFile = thumbPath != null ? new File(thumbPath) : null;
				onPostCreateThumb(mKey.key, thumbPath);
				final String encryptedPath = handleEncryptFile();
				// A null path means encryption threw; the upload stops with error -1.
				if(encryptedPath == null){
					Ln.e("fc_error", "* * * Error: AwsUploadWorker.run() - encryption of file failed: %s", this._path);
					onError(-1, mKey.key, _path, type != null ? type.getDownloadType() : null);
					return;
				}
				final PutObjectRequest request = (PutObjectRequest)AwsHandler.instance().createPutRequest(encryptedPath, _bucket, false, mKey.url, sccid);
				// Mark the transfer as pending with 0% progress
				SCDownloadManager.instance().setPendingTransfer(sccid.value, 0);
				if(request == null){
					Ln.e("fc_error", "* * * Error: AwsUploadWorker.run() - creation of request failed: %s / %s", this._path, this._bucket);
					onError(ERROR_CREATING_AWS_REQUEST_FAILED, mKey.key, _path, type != null ? type.getDownloadType() : null);
					return;
				}
				this.onPostCreateOrigReguest(request, sccid.value);
				Ln.d("fc_tmp", "AwsUploadWorker.run() - request created  %s (enc: %s) // %s", this._path, encryptedPath, sccid.value);
				final String scc = sccid.value;
				PutObjectRequest thumbRequest = null;
				// The thumb is uploaded before the file, keyed off the main request's key with the
				// thumb flag set. It is reported Finished before its upload, and submitFile then
				// reports Started; passing -1 as size means no progress listener is attached.
				if(thumbFile != null && thumbFile.exists()){
					thumbRequest = (PutObjectRequest)AwsHandler.instance().createPutRequest(thumbPath, _bucket, true, request.getKey(), thumbSccid);
					final String thumbScc = thumbSccid.value;
					this.onPostCreateThumbRequst(thumbRequest, thumbScc);
					notifyDownloadStatus(thumbScc, thumbPath, SCDownloadState.Finished, SCDownloadType.Thumb, null, false);
					submitFile(thumbRequest, thumbScc, -1, type);
					this.onPostSubmitThumb(thumbRequest, thumbScc);
				}
				// Blocks in putObject until the upload completes or throws.
				submitFile(request, scc, fileSize, type);	
				
				// Cancellation is checked only after the upload returns, and the error is reported
				// under scc rather than mKey.key.
				if(_canceled){
					SCDownloadType dlType = type != null ? type.getDownloadType() : null;
					onError(-103, scc, _path, dlType);
					return;
				}
				else{
					this.onPostSubmitFile(request, scc);
					notifyDownloadStatus(scc, _path, SCDownloadState.Finished, type.getDownloadType(), null, false);
					onFinishedUpload(request, scc);
				}
			}
			else{
				Ln.d("fc_error", "* * * Error: AwsUploadWorker.run() - error reading file: %s", _path);
				onError(ERROR_FILE_NOT_FOUND, mKey.key, _path, null);
			}
		}
		catch(AmazonS3Exception ex){
			ex.printStackTrace();
			onError(ex.getStatusCode() == 403 && ex.getErrorCode().equals("RequestTimeTooSkewed") ? -100 : -1, mKey.key, _path, type != null ? type.getDownloadType() : null);
			return;	
		}						
		catch(Exception ex){
			ex.printStackTrace();
			SCDownloadType dlType = type != null ? type.getDownloadType() : null;
			onError(-1, mKey.key, _path, dlType);
			return;
		}
		finally{
			// Runs on every exit path, including the early returns, and clears the pending
			// transfer stored under mKey.key.
			SCDownloadManager.instance().setPendingTransfer(mKey.key, null);
		}
	}

	void setDirectDownloadListener(IDownloadListener listener) {
		this._directDownloadListener = listener;
		
	}
	public void setPredefinedKey(String key) {
		this._predefinedKey = key;
	}
	public void setPredefinedThumb(Bitmap thumb) {
		this.predefinedThumb = thumb;
		
	}
	public void setPublicKey(String publicKey) {
		this._publicKey = publicKey;
	}
	/**
	 * Progress goes to the direct listener if set, then to the manager's listener, then to the
	 * EventBus as a Pending event carrying the percentage.
	 */
	protected void notifyDownloadProgress(String key, String path, int progress, SCDownloadType type){
		if(_directDownloadListener != null)
			_directDownloadListener.onDownloadProgress(key, progress, type);
		
		_manager.getDownloadListener().onDownloadProgress(key, progress, type);
		EventBus.getDefault().post(new SCUploadEvent(key, type, path, SCDownloadState.Pending, progress));
	}

	/**
	 * Gets the key and url from AwsHandler.createKey using the current _path and _predefinedKey,
	 * then passes both to the onMediaUrlCreated hook.
	 */
	protected MediaKey onCreateMediaKey() {
		final Out<String> outUrl	= new Out<String>();
		String sccid	= AwsHandler.createKey(_path, _bucket, _predefinedKey, outUrl, false);
		onMediaUrlCreated(sccid, outUrl.value);
		return new MediaKey(sccid, outUrl.value);	}
	
	protected void onError(int error){
		Ln.e("fc_error", "* * * Error: AwsUploadWorker.onError(): %d", error);
		onError(error, null, null, null);
	}
	
	/**
	 * Stores the code for getError and sends an Error status with the code as errorData; key, path
	 * and type may be null.
	 */
	protected void onError(int error, String key, String path, SCDownloadType dlType){
		Ln.e("fc_error", "* * * Error: AwsUploadWorker.onError(): %d", error);
		this._error = error;
		notifyDownloadStatus(key, path, SCDownloadState.Error, dlType, error, false);
	}
	
	/**
	 * This and the empty hooks below do nothing here and exist for subclasses to override at the
	 * matching step of run.
	 */
	protected void onFinishedUpload(PutObjectRequest request, String key) {
		
	}
	
	protected void onMediaUrlCreated(String key, String mediaUrl) {
		
		
	}
	
	protected void onPostCreateOrigReguest(PutObjectRequest putReq, String sccid){}
	
	protected void onPostCreateThumb(String key, String path){
		
	}

	/**
	 * Called after the upload request for the thumb was created
	 */
	protected void onPostCreateThumbRequst(PutObjectRequest putReq, String sccid){
		
	}
	
	/**
	 * After upload, moves the uploaded file (the encrypted one when a public key was set) to the
	 * media path for sccid; nothing happens when it is already there.
	 */
	protected void onPostSubmitFile(PutObjectRequest putReq, String sccid){
		final String dest = MediaUtil.getMediaPathForKey(sccid, false);
		final File src  = putReq.getFile();
		final File dst = new File(dest);
		if(src.equals(dst))
			return;
		Ln.d("sc_aws", "onPostSubmitFile: Move to: " + dst);
		src.renameTo(dst);
	}	

	protected void onPostSubmitThumb(PutObjectRequest putReq, String scc){
		final String dest = MediaUtil.getMediaPathForKey(scc, false);
		final File src  = putReq.getFile();
		final File dst = new File(dest);
		if(src.equals(dst))
			return;
		Ln.d("sc_aws", "onPostSubmitThumb: Move to: " + dst);
		src.renameTo(dst);
	}
	
	/**
	 * Writes no bitmap and only returns the Thumb path for destKey; run uploads it only if a file
	 * already exists there.
	 */
	private String createFileThumb(String path, String destKey){
		final SCDownloadType type = SCDownloadType.Thumb;
		return MediaUtil.getMediaPath(type, destKey);
	}
	/**
	 * A predefined thumb takes precedence over decoding. Otherwise the file is decoded sampled to
	 * the type's thumb size, blurred with radius 40 when a public key is set, and saved; any
	 * exception gives null.
	 */
	private String createImageThumb(String path, String destKey, SCRichMessageType sccType){
		if(StringUtil2.isEmpty(path))
			return null;
		try{
			final int wdt = sccType.getThumbWidth();
			final int hgt = sccType.getThumbHeight();
			Bitmap bmp = predefinedThumb;
			if(bmp == null)				
				bmp = BitmapExtra.decodeFileSampled(path, wdt, hgt);
			return saveThumb(destKey, _publicKey != null ? BitmapExtra.blurBitmap(bmp, 40) : bmp);
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Create the thumb of a media
	 * @param path path of the original media
	 * @param destKey name of the destination media
	 * @param sccType the SCRichMessageType
	 * @return the thumbnail path
	 */
	private String createThumb(String path, String destKey, SCRichMessageType sccType){
		// Types that report no thumbnail get null, so run uploads only the main file.
		if(!sccType.isThumbAvailable())
			return null;

		String thumbPath = null;

		switch(sccType){
		case Image:
		case UserImage:
			thumbPath = this.createImageThumb(path, destKey, sccType);
			break;
		case Video:
			thumbPath = this.createVideoThumb(path, destKey);
			break;
		case File:
			thumbPath = this.createFileThumb(path, destKey);
			break;
		default:
			Ln.e("fc_tmp", "AwsHandler.createImageThumb() - thumb not handled for file: %s / %s", path, sccType);
		}

		return thumbPath;
	}

	private String createVideoThumb(String path, String destKey) {

		if(StringUtil2.isEmpty(path))
			return null;

		// Video thumbnails need API level 8 (Froyo) or later; older devices get null.
		if(DeviceExtra.getSdkVersion() < Build.VERSION_CODES.FROYO)
			return null;

		try{
			Bitmap bmp = null;
			if(predefinedThumb == null){
				Ln.e("fc_tmp", "AwsUploadWorker.createVideoThumb() - %s / %s", path, destKey);
				bmp = ThumbnailReflector.createVideoThumbnail(path, 2);
			}
			else{
				Ln.e("fc_tmp", "AwsUploadWorker - Use predefined Thumb - %s / %s", path, destKey);
				bmp = predefinedThumb;
			}

			Ln.e("fc_tmp", "AwsUploadWorker.createVideoThumb() - %s", bmp);
			String thumbPath = saveThumb(destKey, _publicKey != null ? BitmapExtra.blurBitmap(bmp, 40) : bmp);
			Ln.e("fc_tmp", "AwsUploadWorker.createVideoThumb() - %s", thumbPath);
			return thumbPath;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * Status goes to the direct listener if set, then to the manager's listener, then to the
	 * EventBus.
	 */
	private void notifyDownloadStatus(String sccid, String path, SCDownloadState status, SCDownloadType type, Object errorData, boolean requestRetry){
		if(this._directDownloadListener != null)
			 _directDownloadListener.onDownloadStatus(sccid, path, status, type, errorData, requestRetry);
		_manager.getDownloadListener().onDownloadStatus(sccid, path, status, type, errorData, requestRetry);
		EventBus.getDefault().post(new SCUploadEvent(sccid, type, path, status));
	}
	
	/**
	 * Returns null for a null bitmap, for example when decoding failed.
	 */
	private String saveThumb(String key, Bitmap bitmap) throws FileNotFoundException, IOException{
		if(bitmap == null){
			Ln.d("fc_error", "* * * Error: AwsUploadWorker.saveThumb() - error creating thumbnail!");
			return null;
		}
		final String thumbPath = MediaUtil.getMediaPath(SCDownloadType.Thumb, key, true);
		OutputStream os = new BufferedOutputStream(new FileOutputStream(thumbPath));
		// PNG is lossless, so the quality value 90 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
		os.close();
		// The bitmap is recycled after writing, so a predefined thumb saved without blurring can
		// no longer be drawn afterwards.
		bitmap.recycle();
		return thumbPath;
	}

	/**
	 * Uploads the request and reports the progress to the listeners
	 */
	private void submitFile(final PutObjectRequest request, final String sccid, final long fileSize, final SCRichMessageType type){
		Ln.d("fc_tmp", "AwsHandler.subimtFile() - %s / %s", request.getKey(), sccid);

		// Thumb keys get progress callbacks but never update the pending-transfer percentage.
		final boolean isThumb = SCRichMessagingManager.isThumbKey(sccid);

		ProgressListener listener = new ProgressListener(){
			// Accumulates bytes across events; progress = round(transferred / fileSize * 100),
			// e.g. 250000 of 1000000 bytes gives 25.
			private long transferred = 0;
			@Override
			public void progressChanged(ProgressEvent event) {
				transferred += event.getBytesTransfered();
				int progress = (int)Math.round(((double)transferred/(double)fileSize) * 100);
				final String path = request.getFile().getAbsolutePath();
				if(!_canceled){
					Ln.d("fc_tmp", "AwsHandler.subimtFile() - Progress: %d / %d, path: %s", transferred, progress, path);
					if(!isThumb)
						SCDownloadManager.instance().setPendingTransfer(sccid, progress);
					notifyDownloadProgress(sccid, path, progress, type.getDownloadType());
				}
				else{
					// Once canceled, the listener removes itself, so no further progress is
					// reported.
					request.setProgressListener(null);
				}
			}
		};
		// Attached only for a positive size; thumbs (size -1) and empty files get no progress
		// events.
		if(fileSize > 0)
			request.setProgressListener(listener);
		// Started is reported before the blocking upload begins.
		notifyDownloadStatus(sccid, request.getFile().getAbsolutePath(), SCDownloadState.Started, type.getDownloadType(), null, false);
		((AmazonS3Client)AwsHandler.instance().getS3client()).putObject(request);
	}
	
	/**
	 * Pairs the sccid key from AwsHandler.createKey with the url it returned; run uses the key for
	 * status and paths and the url for request names.
	 */
	public static class MediaKey{
		public MediaKey(String key, String url){
			this.url = url;
			this.key = key;
		}
		
		public String key;
		public String url;
	};

	
	private IDownloadListener 	_directDownloadListener;
	private final SCRichMessagingManager _manager;
	private final AwsBucket		_bucket;
	/**
	 * Replaced by run with the destination path once the file is moved.
	 */
	private String _path;						// in parameter
	private String _publicKey;		// in parameter, optional - set if file will be encrypted
	private final String[] _userid;
	/**
	 * Volatile so a cancel() from another thread is seen by run and by the progress callbacks.
	 */
	private volatile boolean _canceled;
	private int _error;
			
	private String _predefinedKey = null;
	private Bitmap predefinedThumb = null;	
}
