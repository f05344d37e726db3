/*
 * Controller for a rich-message row in a message board list. It shows a placeholder icon for each
 * media type, starts and tracks media downloads and uploads, and opens the media when the row is
 * tapped. onCreate subscribes it to the core event bus so that transfer events reach
 * onTransferEvent on the main thread, and onDestroy unsubscribes it, so the two calls must be
 * paired. setData records the rich type of the bound data and may start an automatic download
 * through the rich messaging manager, whose progress comes back as SCDownloadEvent or
 * SCUploadEvent. _richMessageType and _richMessagePath are the state shared by the click, transfer
 * and reset paths, and clearRichContent resets both.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.ad.manager.AdManager;
import com.belmevia.sdk.ad.manager.AdSpaceType;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.ShareUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.EmailIntentUtil;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.lib.util.ui.SetTextRunnable;
import com.belmevia.sdk.lib.util.ui.SetVisibilityRunnable;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemRichDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCFriendStruct;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.SCVcardStruct;
import com.belmevia.sdk.pub.storage.BitmapCache;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SCFileProviderExtra;
import com.belmevia.sdk.pub.util.SCVCardUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

import java.io.File;

public class SCBoardListItemRichController extends SCBoardListItemBaseController<IBoardListItemRichViewHolder, IBoardListItemRichDecorator>
implements IBoardListItemRichController
{

	//--------------------------------------------------------------------------
	// Locals
	//--------------------------------------------------------------------------
	private SCRichMessageType _richMessageType = null;
	/**
	 * Local media path, filled on first click by onUpdateRichMessagePath and reset to null by
	 * clearRichContent; onRichMessageMediaClick builds its File from it.
	 */
	protected String _richMessagePath = null;
	/**
	 * One listener instance is created per controller, so every call to getPreviewImageListener
	 * returns the same object.
	 */
	private final SCBitmapManager.IBitmapListener _previewListener = new PreviewImageListener();



	//--------------------------------------------------------------------------
	// Local Classes
	//--------------------------------------------------------------------------

	/**
	 * Listener for the preview bitmap; it does not react to any loaded bitmap.
	 */
	private class PreviewImageListener implements SCBitmapManager.IBitmapListener
	{

		public PreviewImageListener()
		{

		}

		@Override
		public void onRemoteBitmapLoaded(Bitmap b, String key)
		{

		}

		@Override
		public void onProfileBitmapLoaded()
		{

		}

		@Override
		public int getDefaultPictureResource()
		{
			// Android never assigns 0 as a resource id, so no default picture is supplied.
			return 0;
		}

	}






	//-------------------------------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------------------------------
	public SCBoardListItemRichController(SCBoardListItemType itemType, View view, SCViewDescription viewDescription, SCBoardEventData data) {
		// The rich fields start null here and are set later by setRichMessageType or setData.
		super(itemType, view, viewDescription, data);
	}

	//-------------------------------------------------------------------------------------------------
	// Implementation
	//-------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(final Context context, SCActivityResultDispatcher resultDispatcher) {
		Ln.d("fc_tmp", "SCBoardListItemRichController.onCreate()");
		super.onCreate(context, resultDispatcher);

		// Registers the annotated onEvent methods with the core event bus; without it no download
		// or upload progress reaches this row.
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public synchronized void onDestroy() {
		Ln.d("fc_tmp", "SCBoardListItemRichController.onDestroy()");
		// Pairs with the subscribe in onCreate; a controller that is never unsubscribed keeps
		// receiving transfer events.
		SCCoreFacade.instance().unsubscribe(this);		
		super.onDestroy();
	}

	/**
	 * Set the rich message type and show the default icon of that type in the preview.
	 * A null type clears the rich content.
	 */
	@Override
	public void setRichMessageType(SCRichMessageType messageType)
	{
		if(messageType == null) {
			clearRichContent();
			return; 
		}

		// The type is stored before the preview null check, so getRichMessageType returns it even
		// when the holder has no preview image.
		_richMessageType = messageType;
		final ImageView imgPreview = getViewHolder().getImagePreview();

		if(imgPreview == null) 
			return;


		// Only a placeholder icon is set here; onTransferEvent replaces it with the real thumbnail
		// once a thumbnail transfer finishes. A type with no case, such as File, only logs the
		// warning and leaves the preview unchanged.
		switch(messageType)
		{
		case Audio:
			imgPreview.setImageResource(R.drawable.ic_mic_attachment_48dp); 
			break;
		case Image:
			imgPreview.setImageResource(R.drawable.ic_insert_photo_attachment_48dp);
			break;
		case Video:
			imgPreview.setImageResource(R.drawable.ic_movie_attachment_48dp);
			break;
		case Location:
			imgPreview.setImageResource(R.drawable.ic_location_on_attachment_48dp);
			break;
		case VCard:
			imgPreview.setImageResource(R.drawable.ic_contact_phone_attachment_48dp);
			break;
		case Friend:
			imgPreview.setImageResource(R.drawable.ic_face_attachment_48dp);
			break;
		default:
			Ln.w("fc_error", "* * * Warning: DefaultBoardListItemRichMediator.setRichMessageType() - unsupported type: %s", messageType);
			break;

		} // switch(messageType)
	}

	
	@Override
	public SCRichMessageType getRichMessageType()
	{
		return _richMessageType;
	}

	@Override
	public void clearRichContent()
	{
		Ln.d("fc_tmp", "SCBoardListItemRichController.clearRichContent() - thread: %s", Thread.currentThread().getName());
		_richMessageType = null;
		_richMessagePath = null;
		// Each progress bar is set back to 0 before it is hidden, so showing it again starts from
		// zero rather than from the previous item's value.
		setProgress(getViewHolder().getProgressBar(), 0);
		setVisibility(getViewHolder().getProgressBar(), View.INVISIBLE);
		setProgress(getViewHolder().getProgressBarIdle(), 0);
		setVisibility(getViewHolder().getProgressBarIdle(), false);
		setVisibility(getViewHolder().getTextView(), false);
		setVisibility(getViewHolder().getImageOverlay(), false);
		setImageResource(getViewHolder().getImagePreview(), 0);
		// The action button may be missing from the layout. When it is a TextView, its label goes
		// back to the download text, which undoes the retry label set by onRichMessageError.
		if(getViewHolder().getButtonAction()!= null) {
			setVisibility(getViewHolder().getButtonAction(), false);
			if(getViewHolder().getButtonAction() instanceof TextView) {
				TextView tvButton = (TextView)getViewHolder().getButtonAction();
				tvButton.setText(R.string.sc_rich_message_btn_download);
			}
		}
	}

	@Override
	public void setData(final SCBoardEventData data, final boolean dual)
	{
		// Compares identity, not equality; binding the same object again returns early, so it
		// cannot start a second automatic download.
		if(data == getData())
			return;

		super.setData(data, dual);

		// Media counts as available only when a media record exists and its location is non-empty.
		boolean mediaAvailable = data.getMediaData() != null && !StringUtil2.isEmpty(data.getMediaData().getLocation());
		final SCRichMessageType richType = getData().getManager().getRichMessageType();
		Ln.d("fc_tmp", "SCBoardListItemRichController.setData() - type: %s, media available: %s / %s / %b", richType, data.getId(), data.getMediaData(), mediaAvailable);
		_richMessageType = richType;

		// An automatic download starts only for a type that is downloadable and marked automatic,
		// and only when no local location exists yet. For example, an auto-download image with an
		// empty location is loaded, while the same image with a location set is not.
		if(richType != null && richType.isDownloadable() && richType.isAutomaticDownload() && !mediaAvailable) {
			onDownloadRichMediaContent(!richType.isAutomaticDownload(), false);
		}

	}

	@Override
	public void onCopyMessage()
	{
		final SCMediaData mediaData =  getData().getMediaData();
		// Without a media location there is nothing to copy, so the method returns without
		// touching the clipboard.
		if(mediaData == null || StringUtil2.isEmpty(mediaData.getLocation())) {
			Ln.d("fc_tmp", "SCBoardListItemRichController.onCopyMessage() - no media location found.");
			return;
		}

		final Uri uri = Uri.fromFile(new File(mediaData.getLocation()));
		if(uri == null) {
			Ln.d("fc_tmp", "SCBoardListItemRichController.onCopyMessage() - wrong uri: %s", mediaData.getLocation());
			return;
		}

		ClipboardManager cb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = ClipData.newPlainText("Message", this.getData().getManager().getDisplayText());
		final ClipData dataUri = ClipData.newUri(getContext().getContentResolver(), "Media", uri);

		// The clipboard receives the message display text as plain text labelled Message.
		cb.setPrimaryClip(data);					
	}

	@Override
	public void onShareMessage()
	{
		try {
			// ShareUtils decides how to share. A false result shows the generic error toast, while
			// an exception is only printed.
			boolean sent = ShareUtils.shareRichMessage(getContext(), getData());
			Ln.d("fc_tmp", "SCBoardListItemRichController.onShareMessage() - success: %b", sent);
			if(!sent) {
				Toast.makeText(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT).show();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onButtonActionClick(View button)
	{
		Ln.d("fc_tmp", "SCBoardListItemRichController.onButtonActionClick()");

		// Without data or a rich type there is nothing to resend or download.
		if(getData() == null || getRichMessageType() == null) {
			Ln.d("fc_tmp", "SCBoardListItemRichController.onButtonActionClick() - 1");
			return;
		}

		// For status -2 this block returns after a resend, so no download is started as well.
		if(getMessageStatus() == -2
				&& getData().getManager().getEventType() == SCBoardEventType.MessageOut) {
			// The resend needs the media type and key, and the first part of the pair selects the
			// bucket. If the pair is null, control falls through to the status checks below and
			// ends in a download, because a status of -2 is not 3.
			StringPair key = getData().getManager().getMediaTypeAndKey();
			if(key != null) {				
				AwsBucket bucket = AwsBucket.create(key.first());
				String uri = getData().getManager().getMediaUri();
				String userId = getData().getFriend().getId();
				// getXCallerId returns null unless a subclass overrides it; it is passed unchanged
				// as the caller id.
				SCRichMessagingManager.instance().sendRichMessage(userId, getXCallerId(), uri, bucket, getData(), true);
				return;
			}
		}

		// For status 3, an outgoing message is resent the same way but gets no download when its
		// key is missing. An incoming message with status 3, and a message with any other status,
		// starts a download.
		if(getMessageStatus() == 3) {
			if(getData().getManager().getEventType() == SCBoardEventType.MessageOut) {
				StringPair key = getData().getManager().getMediaTypeAndKey();
				if(key != null) {				
					AwsBucket bucket = AwsBucket.create(key.first());
					String uri = getData().getManager().getMediaUri();
					String userId = getData().getFriend().getId();
					SCRichMessagingManager.instance().sendRichMessage(userId, getXCallerId(), uri, bucket, getData(), true);
				}
			} else {
				this.onDownloadRichMediaContent(false, true);
			}
		} else {
			this.onDownloadRichMediaContent(false, true);
		}

	}


	//-------------------------------------------------------------------------------------------------
	// Helpers
	//-------------------------------------------------------------------------------------------------
	private void fireLocationIntent(SCStringLocation location) {
		// The map centre is 0,0 and the query holds the coordinates; for example, latitude 52.5
		// and longitude 13.4 give geo:0,0?q=52.5,13.4.
		final String url = "geo:0,0?q=" + location.getLatitude() + "," + location.getLongitude();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// When no installed app handles geo URIs, the exception is only printed and the user gets
		// no feedback.
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Hook for subclasses; the value is handed to sendRichMessage as the caller id on every
	 * resend.
	 */
	protected String getXCallerId() {
		return null;
	}

	//--------------------------------------------------------------------------
	// ViewHolder Creator
	//--------------------------------------------------------------------------
	@Override
	public IBoardListItemRichViewHolder onCreateViewHolder(View view, SCViewDescription viewDescription)
	{			
		return new SCBoardListItemRichViewHolder(view, viewDescription);
	}	

	//--------------------------------------------------------------------------
	// Overrides
	//--------------------------------------------------------------------------

	@Override
	protected void onBindViewHolder(IBoardListItemRichViewHolder viewHolder)
	{			
		super.onBindViewHolder(viewHolder);

		// Each bind reattaches the action button's click listener, so the listener always calls
		// this controller.
		onBindButtonAction(viewHolder);
	}

	@Override
	public void onViewDetachedFromWindow(View v)
	{
		super.onViewDetachedFromWindow(v);
	}
	
	@Override
	public void onMainViewClick(View v)
	{
		Ln.d("fc_tmp", "SCBoardListItemRichController.onRichMessageClicked: %s / %s - %s", 
				_richMessageType, 
				_richMessagePath,
				getData().getId());
		if(_richMessageType == null) {
			return; 
		}

		// A message with status 3 runs the clock check instead of opening its media.
		if(getMessageStatus() == 3) {
			onErrorMessageClicked();
			return;
		}
		Ln.d("fc_tmp", "SCBoardListItemRichController.onUpdateRichMessagePath...");
		// The path is resolved at click time; once set, it stays cached until clearRichContent
		// clears it.
		onUpdateRichMessagePath();
		Ln.d("fc_tmp", "SCBoardListItemRichController.onUpdateRichMessagePath... - done");

		// Only downloadable types need a local path; a type that is not downloadable continues
		// with a null path.
		if(_richMessagePath == null && _richMessageType.isDownloadable()) {
			Ln.d("fc_error", "* * * Error: DefaultBoardListItemRichMediator.onRichMessageClicked() - richMessagePath could not be resovled!");
			return; 
		}

		// Audio, Image, Video and Location set an ad interstitial mark before opening their
		// viewer, while VCard, Friend and File do not. A type without a case falls back to
		// openFile, which opens the file by its mime type.
		switch(_richMessageType) {
		case Audio:
			AdManager.getInstance().setInterstitialMark(AdSpaceType.AUIO_PLAYER_INTERSTITIAL);
			this.onRichMessageMediaClick("audio/*");
			break;
		case Image:
			AdManager.getInstance().setInterstitialMark(AdSpaceType.PHOTO_VIEWER_INTERSTITIAL);
			this.onRichMessageMediaClick("image/*");
			break;
		case Video:
			AdManager.getInstance().setInterstitialMark(AdSpaceType.VIDEO_PLAYER_INTERSTITIAL);
			this.onRichMessageMediaClick("video/*");
			break;
		case Location:
			AdManager.getInstance().setInterstitialMark(AdSpaceType.LOCATION_VIEWER_INTERSTITIAL);
			this.onRichMessageLocationClick();
			break;
		case VCard:
			onRichMessageVCardClick();
			break;
		case Friend:
			onRichMessageFriendClick();
			break;
		case File:
			openFile();
			break;
		default:
			Ln.e("fc_error", "* * * Error: DefaultBoardListItemRichMediator.onRichMessageClicked() - MessageType not implemented yet: %s", _richMessageType);
			openFile();
			break;
		}		
	}

	private void onErrorMessageClicked()
	{
		try {
			// The dialog is created before the task, shown in onPreExecute and cancelled in
			// onPostExecute, whichever message is then shown.
			ProgressDialog dlg = new ProgressDialog(getContext());
			dlg.setMessage(getApplicationContext().getString(R.string.sc_std_label_please_wait));
			new AsyncTask<Void, Void, Long>() {
				
				@Override
				protected void onPreExecute() {
					dlg.show();
				};

				@Override
				protected Long doInBackground(Void... params) {
					// The server time is fetched off the main thread, and onPostExecute then works
					// with the result on the main thread.
					return C2CallServiceMediator.getInstance().getServerTime();
				}

				@Override
				protected void onPostExecute(Long time) {
			        long currentTime = System.currentTimeMillis();
			        // The absolute value means either clock being ahead counts. For example, a
			        // local time of 5,000,000 and a server time of 4,000,000 give a diff of
			        // 1,000,000, which is above 890000, so the skew message is shown; a diff of
			        // 500,000 shows the generic error toast instead.
			        long diff = Math.abs((currentTime - time));
			        if(diff > 890000) {
			            showTimeTooSkewedDialog(time);
			        } else {
			            ToastUtil.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER|Gravity.CENTER);
			        }
					dlg.cancel();
				}
				
			}.execute();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCDownloadEvent event) {
		// Downloads and uploads share SCBaseTransferEvent, so both handlers funnel into one
		// method.
		onTransferEvent(event);
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCUploadEvent event) {
		onTransferEvent(event);
	}

	@SuppressWarnings("deprecation")
	protected void onTransferEvent(SCBaseTransferEvent event) {

		// Events can arrive while no holder is bound; in that case there is no view to update.
		if(getViewHolder() == null) {
			return; 
		}

		// The item's media key is what transfer events are matched against; an empty key could
		// match nothing.
		String key = this.getData().getManager().getRichMediaKey();

		if(StringUtil2.isEmpty(key)) {
			Ln.w("fc_tmp", "* * * Warning: SCBoardListItemRichController.onTransferEvent() - no media key found for data: %s", getData());
			return;
		}

		// Only transfers of this item's media or of its thumbnail are relevant
		boolean mainKey = key.equals(event.getKey());
		// The thumbnail test runs only when the main key did not match, so an event counts as
		// either the media or its thumbnail, never both.
		boolean isThumb = !mainKey && SCRichMessageType.isThumbKey(key, event.getKey());
		if(!mainKey && !isThumb) {
			return;
		}

		// Defaults: overlay shown and progress bar visible at 0. A Started event keeps these
		// values unchanged.
		boolean showOverlay = true;
		int prog = 0;
		int progVisible = View.VISIBLE;
		Bitmap thumb = null;

		switch(event.getState()) {
		case Started:
			break;
		case Pending:
			if(!isThumb) {
				// Progress is taken only from the main media transfer; during a thumbnail transfer
				// the bar stays at 0.
				prog = event.getProgress();
			}
			break;
		case Finished:
			if(isThumb) {				
				try {
					// The finished thumbnail is read from the event path; if reading fails, thumb
					// stays null and the preview keeps its placeholder icon.
					thumb = BitmapCache.instance().getLocalBitmap(event.getPath());
					Ln.d("fc_tmp", "SCBoardListItemRichController.onTransferEvent() - thumb: %s, path: %s", thumb, event.getPath());
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			} // isThumb == true
			// getHiddenProgressBarVisibility returns INVISIBLE here; subclasses can override it to
			// choose a different hidden state.
			progVisible = getHiddenProgressBarVisibility(); // Finished -> hide
			showOverlay = false;
			break;
		case Error:
			if(event.getTransferType() == SCBaseTransferEvent.TransferType.Download) {
				// Only download errors reach onRichMessageError, with error code -1, which shows
				// the retry button and, for outgoing messages, the clock message. Upload errors
				// only hide the progress bar and overlay.
				onRichMessageError(event.getKey(), event.getPath(), event.getState(), new Object[]{-1});
			}
			progVisible = getHiddenProgressBarVisibility();
			showOverlay = false;
			break;
		default:
			progVisible = getHiddenProgressBarVisibility();
			showOverlay = false;
			break;
		}


		// All views are updated in one place after the switch, so every state sets the bar, the
		// overlay and the progress together.
		setVisibility(getViewHolder().getProgressBar(), progVisible);
		setVisibility(getViewHolder().getImageOverlay(), showOverlay);
		setProgress(getViewHolder().getProgressBar(), prog);

		if(thumb != null) {
			setImageBitmap(getViewHolder().getImagePreview(), thumb);
		}

	}



	/**
	 * Hides the action button, resets the status to 0 and redraws the status icon before asking
	 * the manager to load; progress then comes back as transfer events.
	 */
	protected void onDownloadRichMediaContent(boolean showProgressLoading, final boolean autodownload) {
		if(getViewHolder() != null) {
			setVisibility(getViewHolder().getButtonAction(), false);
		}

		getData().setStatus(0);
		onDecorateStatusIcon();

		final String key =  getData().getManager().getRichMediaKey();
		SCRichMessagingManager.instance().loadRichMessage(key, this.getData());		
	}

	/**
	 * Resolves the local media path of a downloadable rich message
	 */
	protected String onUpdateRichMessagePath()
	{
		// Only downloadable types get a path, and only once. For example, the first click stores
		// getMediaUri, and later clicks return that same value until clearRichContent clears it.
		if(this._richMessageType.isDownloadable() && this._richMessagePath == null) {
			this._richMessagePath = getData().getManager().getMediaUri();
			Ln.d("fc_tmp", "SCBoardListItemRichController.updateRichMessagePath() - new message path: %s", _richMessagePath);
		}

		return this._richMessagePath;
	}

	protected void onRichMessageError(String key, String richMediaId, SCDownloadState state, Object[] params)
	{
		// The error code must be an Integer in params[0]; anything else is ignored and leaves the
		// UI unchanged.
		if(params == null || params.length == 0 || !(params[0] instanceof Integer)) {
			return;
		}

		try {
			int errorCode = (int)params[0];
			this.onDecorateStatusIcon();

			// Both UI changes are posted through the handler rather than applied directly. The
			// button becomes visible again and, when it is a TextView, is relabelled as retry.
			getHandler().post(new SetVisibilityRunnable(this.getViewHolder().getButtonAction(), View.VISIBLE));
			if(this.getViewHolder().getButtonAction() instanceof TextView) {
				getHandler().post(new SetTextRunnable((TextView)this.getViewHolder().getButtonAction(), this.getApplicationContext().getString(R.string.sc_rich_message_btn_retry)));
			}			

			// For code -1, outgoing messages get the clock message and incoming ones get
			// onIncomingErrorGeneral, which does nothing. For code -100, outgoing messages get the
			// clock message and incoming ones get onIncomingErrorTimeTooSkewed, which also does
			// nothing. Any other code only shows the retry button.
			switch(errorCode) {
			case -1: {
				if(this.getData().getManager().getEventType() == SCBoardEventType.MessageOut) {
					onOutgoingErrorTimeTooSkewed();
				} else {
					onIncomingErrorGeneral();
				}
				break;
			}
			case -100: {
				if(this.getData().getManager().getEventType() == SCBoardEventType.MessageOut) {
					onOutgoingErrorTimeTooSkewed();
				} else {
					onIncomingErrorTimeTooSkewed();
				}
				break;
			}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	private void onIncomingErrorTimeTooSkewed() {
	}
	
	private void onOutgoingErrorTimeTooSkewed() {
		showTimeTooSkewedDialog();
	}
	
	private void onIncomingErrorGeneral() {
	}

	protected void showTimeTooSkewedDialog() {
		// Passes -1 as the server time when none is known.
		showTimeTooSkewedDialog(-1);
	}
	
	private void showTimeTooSkewedDialog(long serverTime) {
		Toast.makeText(getContext(), "Your clock seems to be out of sync.", Toast.LENGTH_SHORT).show();
	}


	protected void onUpdateOverlay(SCDownloadState state) {
		// The runnable reads the holder and _richMessageType when it runs, not when
		// onUpdateOverlay is called.
		getHandler().post(new Runnable() 
		{
			@Override
			public void run() {
				final IBoardListItemRichViewHolder viewHolder = getViewHolder();
				if(viewHolder== null) {
					Ln.w("fc_error", "* * * Warning: DefaultBoardListItemRichMediator.onUpdateOverlay() - ViewHolder is null!");
					return;
				}

				// Only a finished Video shows the video overlay icon; every other combination
				// hides the overlay with GONE.
				if(_richMessageType == SCRichMessageType.Video && state == SCDownloadState.Finished) {
					if(viewHolder.getImageOverlay()!= null) {
						viewHolder.getImageOverlay().setVisibility(View.VISIBLE);
						viewHolder.getImageOverlay().setImageResource(R.drawable.ic_sc_std_picture_video_src_white);
					}
				}
				else  {
					new SetVisibilityRunnable(viewHolder.getImageOverlay(), View.GONE).run();
				}
			}
		});
	}

	@Override
	public void onPreSetData(SCBoardEventData oldData, SCBoardEventData newData)
	{
		Ln.d("fc_tmp", "SCBoardListItemRichController.onPreSetData() - %s / %s", oldData, newData);
	}

	private void onBindButtonAction(IBoardListItemRichViewHolder viewHolder)
	{
		// Layouts without an action button get no click handling.
		if(viewHolder.getButtonAction() == null) {
			return;
		}


		viewHolder.getButtonAction().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonActionClick(v);
			}
		});
	}


	
	protected void onRichMessageVCardClick()
	{
		Ln.d("fc_tmp", "MessagesHistoryListItemRich.onRichMessageVCardClicked()");
		if(getData() == null) {
			return; 
		}

		// An incoming vCard asks for confirmation before importing, while an outgoing one hands
		// its location to onOutgoingVCardClicked.
		if(getData().getManager().getEventType().isIncoming()) {
			String text = this.getApplicationContext().getString(R.string.sc_std_label_unknown);
			// The contact name is parsed from the display text; when parsing gives no name, the
			// dialog shows the unknown label instead.
			SCVcardStruct vcard = SCVcardStruct.create(getData().getManager().getDisplayText(), null);
			if(vcard != null && !StringUtil2.isEmpty(vcard.name)) {
				text = vcard.name;
			}
			text = String.format(this.getApplicationContext().getString(R.string.sc_dlg_import_contact_text), text);
			new AlertDialog.Builder(getContext())
			.setMessage(text)
			.setPositiveButton(R.string.sc_std_btn_yes, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The media uri is read when Yes is tapped, not when the dialog opens.
					String mediaUri = getData().getManager().getMediaUri();
					if(StringUtil2.isEmpty(mediaUri)) {
						Ln.e("fc_tmp", "* * * Warning: MessagesHistoryListItemRich.onRichMessageVCardClicked() - vcard uri is null! - %s", getData().getId());
						return;
					}

					File vcardFile = new File(mediaUri);
					if(!vcardFile.exists()) {
						Ln.e("fc_tmp", "* * * Warning: MessagesHistoryListItemRich.onRichMessageVCardClicked() - vcard file not found: %s", getData().getId());						
					}

					SCVCardUtil.importVCardFile(getContext(), vcardFile);
				}
			})
			.setNegativeButton(R.string.sc_std_btn_no, null)
			.show();

		} else {
			SCMediaData mediaData = getData().getManager().getMediaData(true);
			if(mediaData != null) {
				onOutgoingVCardClicked(mediaData.getLocation());
			} else {
				Ln.w("fc_tmp", "* * * Warning: SCBoardListItemRichController.onRichMessageVCardClick() - media data is null");
			}
		}
	}

	/**
	 * Hook for subclasses; this class does nothing with an outgoing vCard.
	 */
	protected void onOutgoingVCardClicked(String data) {}

	protected void onRichMessageMediaClick(String contentType)
	{
		Intent i = null;
		i = new Intent();
		i.setAction(Intent.ACTION_VIEW);

		// A file provider Uri with a read grant lets the receiving app open the file.
		// _richMessagePath must already be resolved, as onMainViewClick does before calling this.
		i.setDataAndType(SCFileProviderExtra.getProviderFileUri(getContext(), new File(_richMessagePath)), contentType);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


		getContext().startActivity(i); 
	}

	/**
	 * Opens the media file of this message with an app matching its mime type
	 */
	private void openFile()
	{
		try {
			String mediaUri = getData().getManager().getMediaUri();
			File mediaFile = new File(mediaUri);
			Uri uri = SCFileProviderExtra.getProviderFileUri(getContext(), mediaFile);

			Ln.e("fc_tmp", "DefaultBoardListItemRichMediator.openFile() - path: %s, uri: %s, file: %s, existing: %b", mediaUri, uri, mediaFile, mediaFile.exists());


			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// The mime type comes from the file name in the uri; an unknown type returns without
			// any feedback.
			String type = FileUtil2.getMimeTypeFromUrl(mediaUri);
			Ln.d("fc_tmp", "SCBoardListItemRichController.onRichMessageClicked() - mime type: %s", type);

			if(type == null) {
				return;
			}

			intent.setDataAndType(uri, type);		
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try {			
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException ex) { 
				// When no installed app handles the mime type, a toast tells the user so.
				Toast.makeText(getContext(), "No application for this type of file.", Toast.LENGTH_LONG).show(); 
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void onRichMessageFriendClick()
	{
		Ln.d("fc_tmp", "MessagesHistoryListItemRich.onRichMessageFriendClick()");
		if(getData() == null) {
			return;
		}
		try {			
			// The friend data is parsed from the rich media key; if parsing fails, the click does
			// nothing.
			SCFriendStruct fstruct = SCFriendStruct.create(getData().getManager().getRichMediaKey(), null);
			Ln.d("fc_tmp", "MessagesHistoryListItemRich.onRichMessageFriendClick() - friend: %s", fstruct);
			if(fstruct == null) {
				return; 
			}

			// A user who loads as a known friend opens the contact detail screen, but only when
			// the context is an Activity; anyone else is sent an invitation.
			boolean isBuddy = SCFriendManager.load(fstruct.userid) != null;
			if(isBuddy) {
				Activity act = getContextActivity();
				if(act != null) {
					C2CallSdk.startControl().openContactDetail(act, null, R.layout.sc_contact_detail, fstruct.toFriend(), StartType.Activity);				
				}

			} else {				
				onInviteFriend(fstruct);			
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	private void onInviteFriend(final SCFriendStruct friend) {
		if(friend == null) {
			return;
		}
		
		final String successMessage = String.format(getApplicationContext().getString(R.string.sc_msg_invite_success), friend.getDisplayName());
		// The task gets a success message containing the friend's display name and a failure
		// message for a failed invite.
		final SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext(), 0L, successMessage, getApplicationContext().getString(R.string.sc_msg_batch_invite_fail)) {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The invitation is built from the friend's name and email plus the SDK's standard
				// invite email text.
				SCInvitation invite = new SCInvitation(friend.name, null, friend.email, EmailIntentUtil.getInviteEmailText(C2CallSdk.context()));
				return C2CallServiceMediator.getInstance().inviteFriend(invite, true);
			}				
		};
		task.execute();
	}

	public void onRichMessageLocationClick()
	{
		if(getData() == null) 
			return;

		// The coordinates are parsed from the rich media key; if they cannot be parsed, the click
		// does nothing.
		SCStringLocation location = SCRichMessagingManager.extractLocation(getData().getManager().getRichMediaKey());
		if(location == null)
			return;

		fireLocationIntent(location);		
	}

	public boolean isMediaAvailable()
	{
		Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()...");

		if(getData() == null) {
			Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()... - data is null!");
			return false;
		}

		// Only a non-empty media uri counts as available; every other case returns false.
		if(!StringUtil2.isEmpty(getData().getManager().getMediaUri())) {
			Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()... - media uri is already valid -> true!");
			return true;
		}

		Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()... implement me!");
		return false;
	}

	
	@Override
	public SCBitmapManager.IBitmapListener getPreviewImageListener()
	{
		return this._previewListener;
	}

	@Override
	public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier()
	{
		// No verifier is supplied for remote picture updates.
		return null;
	}

	protected int getHiddenProgressBarVisibility() {
		// INVISIBLE hides the bar but keeps its space in the layout, so the row does not change
		// size.
		return View.INVISIBLE;
	}

}
