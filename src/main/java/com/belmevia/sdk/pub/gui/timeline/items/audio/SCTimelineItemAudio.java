/*
 * Timeline row for an audio event that plays the media from a local file, downloading it first
 * when needed. On bind, the item looks up a stored SCMediaData location for the event id. If that
 * file exists, it builds an SCAudioViewController; otherwise Play starts a background download and
 * plays the result. While a holder is attached, the item listens for upload and download events
 * for its media key. It mirrors their progress in the holder and records the file once the
 * transfer finishes. Share looks up the same stored file and sends it through an ACTION_SEND
 * intent.
 */
package com.belmevia.sdk.pub.gui.timeline.items.audio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.custom.SCAudioViewController;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCFileProviderExtra;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.util.List;

public class SCTimelineItemAudio extends SCTimelineItemBase<SCTimelineItemAudioViewHolder> {

	public SCTimelineItemAudio(SCTimelineEventData data) {
		super(data, true, false);
	}

	/**
	 * Set in onAttached and cleared in onDetached; transfer events are ignored while it is null.
	 */
	private SCTimelineItemAudioViewHolder _attachedHolder;
	/**
	 * Created once a local Uri is known, kept across rebinds, and released in onDestroy.
	 */
	private SCAudioViewController _audioController;
	private Uri _mediaUri;
	
	/**
	 * Points the controller at the given holder's views; needed whenever the item is bound to a
	 * different holder. Does nothing if there is no controller yet.
	 */
	private void bindAudioController(SCTimelineItemAudioViewHolder holder) {
		if(_audioController != null) {
			_audioController
				.setPauseView(holder.getBtnPause())
				.setPlayView(holder.getBtnPlay())
				.setSeekBar(holder.getSeekbar())
				.setRuntimeView(holder.getTxtRuntime())
				.setTotalTimeView(holder.getTxtDuration());
		
		}
	}
	
	/**
	 * Takes the file name from the host part of the media key and asks MediaUtil for a destination
	 * path. Returns null if either step fails; otherwise returns the result of startDownload,
	 * which downloadAndPlay parses as a Uri.
	 */
	private String download(final SCDownloadType downloadType) {
		String key =  getData().getMedia();
		String filename = FileUtil2.getUriHost(key);
		if(filename == null) {
			Ln.w("fc_tmp", "* * * Warning: SCTimelineItemBroadcast.onButtonDownloadClicked() - could not extract the filename from mediaKey: %s", key);
			return null;
		}
		
		String path = MediaUtil.getMediaPath(downloadType, filename);
		
		Ln.d("fc_tmp", "SCTimelineItemBroadcast.onButtonDownloadClicked() - mediaKey: %s -> %s", key, path);
		
		if(path == null) {
			Ln.w("fc_tmp", "* * * Warning: SCTimelineItemBroadcast.onButtonDownloadClicked() - unable to determine destination for mediaKey: %s", key);
			return null;		
		}
		
		return SCDownloadManager.instance().startDownload(
			key, 
			path, 
			downloadType, 
			null, 
			false, 
			getData());
	}
	
	/**
	 * The download runs in doInBackground, off the main thread. onSuccess then creates the
	 * controller from the returned string. A null result creates no controller, so play() is
	 * skipped.
	 */
	private void downloadAndPlay(final SCTimelineItemAudioViewHolder holder) {
		addTask("share", new SimpleAsyncTask<String>(holder.itemView.getContext(), 500, null) {

			@Override
			protected String doInBackground(Void... params) {
				return download(SCDownloadType.Audio);
			}
			protected void onSuccess(String result) {
				Ln.d("fc_tmp", "SCTimelineItemAudio.downloadAndPlay() - result: %s", result);
				onInitAudioController(holder, result == null ? null : Uri.parse(result));
				if(_audioController != null)
					_audioController.play();
			}
		}).execute();
	}
	
	/**
	 * Maps the stored location string to a file path and returns a file Uri only if that file
	 * still exists. A missing record, an empty location or any exception gives null. Both
	 * bindViewHolder and share's background task call this.
	 */
	private Uri getLocalMediaUri(){
		try {
			SCMediaData md = SCMediaData.dao().queryForId(getData().getId());
			if (md != null && !StringUtil2.isEmpty(md.getLocation())) {
				final File f = new File(Uri.parse(md.getLocation()).getPath());
				return f.exists() ? Uri.fromFile(f) : null;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Subscribed only between onAttached and onDetached; both event types are delivered on the
	 * main thread and handled the same way.
	 */
	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	private void onEvent(SCUploadEvent ev) {
		onTransferEvent(ev);
	}

	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	private void onEvent(SCDownloadEvent ev) {
		onTransferEvent(ev);
	}
	
	/**
	 * A null Uri leaves the item unchanged. Otherwise a new controller is built for the Uri and
	 * wired to the holder's views.
	 */
	private void onInitAudioController(final SCTimelineItemAudioViewHolder holder, final Uri uri) {
		if(uri == null)
			return;

		_mediaUri = uri;
		_audioController = new SCAudioViewController(holder.itemView.getContext(), uri);
		bindAudioController(holder);
	}

	/**
	 * Saves the event id with its media key and the file Uri, so getLocalMediaUri finds the file
	 * on later binds. createOrUpdate overwrites an earlier record for the same id. Failures are
	 * only printed.
	 */
	private void onStoreMediaData(final File file) {
		try {
			final Uri uri = Uri.fromFile(file);
			Ln.d("fc_tmp", "SCTimelineItemAudio.onStoreMediaData() - storing media: %s -> %s", getData().getMedia(), uri);
			SCMediaData data = new SCMediaData(getData().getId());
			data.setMediaKey(getData().getMedia());
			data.setLocation(uri.toString());
			SCMediaData.dao().createOrUpdate(data);
			_mediaUri = uri;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only events whose key equals this item's media key are applied. A terminating state shows
	 * the download button and hides the progress view; any other state does the reverse. For
	 * example, a mid-transfer event shows the progress view with its value. A Finished event hides
	 * progress again and stores the file at the event's path.
	 */
	private void onTransferEvent(SCBaseTransferEvent event) {
		if(_attachedHolder == null) {
			Ln.w("fc_tmp", "* * * Warning: SCTimelineItemAudio.onTransferEvent() - no view holdler attached!");
			return;
		}
		if(!event.getKey().equals(getData().getMedia())){
			return;
		}
		
		final boolean terminated = event.getState().isTermination();
		SCBaseController.setVisibility(_attachedHolder.getButtonDownload(), terminated);
		SCBaseController.setVisibility(_attachedHolder.getProgressDownload(), !terminated);
		SCBaseController.setProgress(_attachedHolder.getProgressDownload(), event.getProgress());
		if(event.getState() == SCDownloadState.Finished) {
			onStoreMediaData(new File(event.getPath()));
		}
	}
	
	private void share(final Context ctx) {
		addTask("share", new SimpleAsyncTask<File>(ctx, 1000, null) {

			@Override
			protected File doInBackground(Void... params) {
				final Uri uri = getLocalMediaUri();
				if(uri==null)
					return null;
				return new File(uri.getPath());
			}
			protected void onSuccess(File result) {
				Ln.d("fc_tmp", "SCTimelineItemAudio.share() - file: %s", result);

				try {
					final Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("audio/*");
					intent.putExtra(Intent.EXTRA_STREAM, SCFileProviderExtra.getProviderFileUri(ctx, result));
					ctx.startActivity(intent);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}).execute();		
	}
			
	@Override
	public int getLayoutRes() {
		return R.layout.sc_timeline_item_audio;
	}
	
	@Override
	public void onDestroy() {
		if(_audioController != null)
			_audioController.release();
		
		super.onDestroy();
	}
	
	@Override
	public SCTimelineItemAudioViewHolder interanlCreateViewHolder(View view, FlexibleAdapter adapter) {
		return new SCTimelineItemAudioViewHolder(view, adapter);
	}
	
	@Override
	protected void onAttached(SCTimelineItemAudioViewHolder holder, int position) {
		Ln.d("fc_tmp", "SCTimelineItemAudio.onAttached() - pos: %d", position);
		_attachedHolder = holder;
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	protected void onButtonShareClicked(FlexibleAdapter adapter,
			SCTimelineItemAudioViewHolder holder, int position, List payloads) {
		share(holder.itemView.getContext());
	}

	@Override
	protected void onDetached(SCTimelineItemAudioViewHolder holder, int position) {
		Ln.d("fc_tmp", "SCTimelineItemAudio.onDetached() - pos: %d", position);
		SCCoreFacade.instance().unsubscribe(this);
		_attachedHolder = null;
	}

	/**
	 * Every bind resets the row to show Play and hide Pause. With no controller, a local file
	 * builds one at once; otherwise Play is wired to download and then play. With an existing
	 * controller, playback is stopped and the controller is moved to this holder, so a reused row
	 * starts stopped.
	 */
	@Override
	public void bindViewHolder(FlexibleAdapter adapter,
			final SCTimelineItemAudioViewHolder holder, int position, List payloads) {
		super.bindViewHolder(adapter, holder, position, payloads);
		
		SCBaseController.setVisibility(holder.getBtnPause(), false);
		SCBaseController.setVisibility(holder.getBtnPlay(), true);
		
		if(_audioController == null) {
			Uri uri = getLocalMediaUri();
			if(uri != null) {
				onInitAudioController(holder, uri);
			}
			else {
			
				SCBaseController.bindClickListener(holder.getBtnPlay(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						downloadAndPlay(holder);
					}
				});
			}
		}
		else {
			_audioController.stop();
			bindAudioController(holder);
		}

	}

}
