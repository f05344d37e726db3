/*
 * Shows a timeline event's video as a preview thumbnail that is swapped for an inline player once
 * the stream handler reports the media prepared, with download and share buttons. bindViewHolder
 * resets per-bind state, resolves the media URI (a local file first, otherwise a generated link on
 * a background task) and requests a player. onAttached and onDetached then bind and release that
 * player against the holder's view and subscribe to or unsubscribe from transfer events. A
 * per-bind number drawn from a static counter lets async results from an earlier bind be dropped.
 * Download events drive the progress bar and, on finish, record the local file and point _mediaUri
 * at it.
 */
package com.belmevia.sdk.pub.gui.timeline.items.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.SCMediaStreamHandler;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.storage.SCImageLoader;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCFileProviderExtra;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.google.android.exoplayer2.ui.PlayerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.util.List;

public class SCTimelineItemVideo extends SCTimelineItemBase<SCTimelineItemVideoViewHolder> {

    /**
     * Local file or remote link resolved for the current bind; stays null until a source is known,
     * and while null onAttached binds no player.
     */
    protected Uri _mediaUri = null;
    protected SCMediaStreamHandler.SCMediaStreamListener mediaListener;
    /**
     * Id returned by the stream handler; -1 means no player was obtained.
     */
    protected int playerId = -1;
    /**
     * True between onAttached and onDetached; the async URL task reads it to decide whether it can
     * bind the player to the view at once.
     */
    protected boolean attached = false;
    /**
     * Whether a player is bound to this holder's view; it stops onAttached from binding twice and
     * tells onDetached whether there is anything to release.
     */
    protected boolean mediaBound = false;
    protected String videoUrl;

    // Identifies the latest bind so that late async results can be discarded
    protected int magic = 0;
    /**
     * Static, so every video item draws from one sequence and no two binds get the same number.
     */
    protected static int magicCounter = 0;

    protected boolean destroyed = false;
    /**
     * Thumbnail key of the latest preview request; image callbacks compare against it so a result
     * for an older key is not shown.
     */
    protected String previewImageKey = null;
    /**
     * Set only while attached; transfer events and startDownload reach the views through it.
     */
    private SCTimelineItemVideoViewHolder _attachedHolder;

    public SCTimelineItemVideo(SCTimelineEventData data) {
        super(data, true, true);

    }

    /**
     * Returns a file Uri only when the media path resolves and the file exists on disk; any
     * exception is printed and yields null.
     */
    private Uri getLocalMediaUri() {
        Uri mediaUri = null;
        try {
            if(getData() != null && getData().getMedia() != null) {
                String p = SCRichMessagingManager.getRichMediaFilepath(getData().getMedia());
                if (p != null) {
                    File f = new File(p);

                    if (f.exists()) {
                        mediaUri = Uri.fromFile(f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaUri;
    }
    /**
     * Prefers the downloaded file and falls back to parsing the generated link; it returns null
     * when the link is empty or an exception occurs. It runs on the task's background thread.
     */
    private Uri getMediaUrl() {
        try {
            Uri mediaUri = null;

            mediaUri = getLocalMediaUri();
            Ln.d("fc_timeline","SCTimelineItemVideo.doInBackground() - local file: %s", mediaUri);
            if (mediaUri != null) {
                return mediaUri;
            }

            String link = SCRichMessagingManager
                    .generateMediaLink(getData().getMedia());
            Ln.d("fc_timeline","SCTimelineItemVideo.doInBackground() - link: %s", link);
            if (!StringUtil2.isEmpty(link)) {
                mediaUri = Uri.parse(link);
            }
            return mediaUri;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }
    /**
     * Synchronized because the counter is static and shared by all instances.
     */
    protected static synchronized int nextMagic() {
        return ++magicCounter;
    }

    @Override
    protected void onAttached(final SCTimelineItemVideoViewHolder holder,
                              final int position) {
        attached = true;
        Ln.d("fc_timeline", "SCTimelineItemVideo.onAttached() - pos: %d / %s", position,
                getData().getDescription());
        _attachedHolder = holder;
        SCCoreFacade.instance().subscribe(this);
        if (_mediaUri != null && mediaBound == false) {
            // Only featured events play with sound.
            final boolean noSound = !getData().isFeatured();
            playerId = SCMediaStreamHandler.getInstance()
                    .mediaPlayerAttachToViewForUrl(
                            holder.itemView.getContext(), _mediaUri.toString(),
                            holder.getVideoPlayer(), mediaListener, false, true,
                            noSound);
            // -1 from the handler means the attach failed, so the item stays unbound.
            mediaBound = playerId != -1;
            // When the player is already prepared, the player container is shown at once instead
            // of waiting for a listener callback.
            if (mediaBound && SCMediaStreamHandler.getInstance().isPrepared(playerId)) {
                onMediaPrepared(holder, playerId);
            }
        }
    }

    @Override
    protected void onButtonDownloadClicked(FlexibleAdapter adapter, SCTimelineItemVideoViewHolder holder, int position,
                                           List payloads) {
        // The download button always requests the Video download type.
        startDownload(SCDownloadType.Video);
    }

    @Override
    protected void onButtonFullscreenClicked(FlexibleAdapter adapter, SCTimelineItemVideoViewHolder holder, int position,
                                             List payloads) {

    }

    @Override
    protected void onButtonShareClicked(FlexibleAdapter adapter, SCTimelineItemVideoViewHolder holder, int position,
                                        List payloads) {
        // Sharing needs the downloaded file; with only a remote link it logs a warning and does
        // nothing.
        final Uri uri = getLocalMediaUri();
        if(uri == null) {
            Ln.w("fc_timeline", "* * * Warning: SCTimelineItemVideo.onButtonShareClicked() - file is not downloaded yet!");
            return;
        }

        final Context c = holder.itemView.getContext();
        Intent sendIntent = new Intent();
        // The read grant lets the receiving app open the content Uri from the file provider.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        // The raw file path is wrapped in a provider Uri before being handed to another app.
        sendIntent.putExtra(Intent.EXTRA_STREAM, SCFileProviderExtra.getProviderFileUri(c, new File(uri.getPath())));
        c.startActivity(sendIntent);
    }

    @Override
    protected void onDetached(SCTimelineItemVideoViewHolder holder, int position) {
        attached = false;
        if (holder.getVideoPlayer() != null) {
            if (mediaBound) {
                // Only a bound player is detached; the Uri string or null is passed along to
                // identify the stream.
                SCMediaStreamHandler.getInstance().detachPlayerFromView(holder.getVideoPlayer(), _mediaUri != null ? _mediaUri.toString() : null);
                mediaBound = false;
            }
        }
        Ln.d("fc_timeline", "SCTimelineItemVideo.onDetached() - pos: %d / %s", position, getData()
                .getDescription());
        // Unsubscribing and clearing the holder together make later transfer events return early.
        SCCoreFacade.instance().unsubscribe(this);
        _attachedHolder = null;
        super.onDetached(holder, position);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter,
                               final SCTimelineItemVideoViewHolder holder, final int position,
                               final List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        // The same item can be bound again to a fresh holder, so all per-bind state is cleared
        // before resolving the media.
        _mediaUri = null;
        playerId = -1;
        attached = false;
        mediaBound = false;
        destroyed = false;
        previewImageKey = null;
        // The number is stored in the field and also captured locally; for example, if this bind
        // gets 5 and a rebind then sets magic to 6, this bind's task sees 5 != 6 and drops its
        // result.
        final int localMagic = magic = nextMagic();

        Ln.e("fc_timeline", "SCTimelineItemVideo.bindViewHolder() - pos: %d / %d", position, localMagic);
        final SCTimelineItemVideo item = this;
        // Each callback may arrive off the UI thread, so it is posted through runOnUI and
        // delivered with the holder captured by this bind.
        mediaListener = new SCMediaStreamHandler.SCMediaStreamListener() {

            @Override
            public void onMediaStart(final int playerId) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaStart(holder, playerId);
                    }
                });
            }

            @Override
            public void onMediaResize(final int playerId) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaResize(holder, playerId);
                    }
                });
            }

            @Override
            public void onMediaProgress(final int playerId, final long progress,
                                        final long duration) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaProgress(holder, playerId, progress,
                                duration);
                    }
                });

            }

            @Override
            public void onMediaPrepared(final int playerId) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaPrepared(holder, playerId);
                    }
                });
            }

            @Override
            public void onMediaPause(final int playerId) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaPause(holder, playerId);
                    }
                });
            }

            @Override
            public void onMediaError(final int playerId, final int error,
                                     final String message) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaError(holder, playerId, error, message);
                    }
                });
            }

            @Override
            public void onMediaContinue(final int playerId) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaContinue(holder, playerId);
                    }
                });
            }

            @Override
            public void onMediaCompleted(final int playerId) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaCompleted(holder, playerId);
                    }
                });
            }

            @Override
            public void onMediaBuffering(final int playerId) {
                runOnUI(holder.itemView, new Runnable() {

                    @Override
                    public void run() {
                        item.onMediaBuffering(holder, playerId);
                    }
                });
            }
        };

        // A downloaded file needs no network lookup, so a player is requested right away; it is
        // bound to the view later in onAttached.
        Uri uri = getLocalMediaUri();
        if (uri != null) {
            _mediaUri = uri;
            playerId = SCMediaStreamHandler.getInstance()
                    .requestPlayerforUrl(holder.itemView.getContext(),
                            _mediaUri.toString());

        } else {
            // Otherwise the link is generated on a background task so the bind itself does not
            // wait for it.
            addTask(
                    "mediaUrl",
                    new SimpleAsyncTask<Uri>(holder.itemView.getContext(), -1,
                            null) {

                        @Override
                        protected Uri doInBackground(Void... params) {
                            return getMediaUrl();
                        }

                        @Override
                        protected void onSuccess(Uri uri) {
                            // A rebind has replaced the magic field, so this result belongs to an
                            // old holder and is ignored.
                            if (localMagic != SCTimelineItemVideo.this.magic) {
                                Ln.d("fc_timeline", "SCTimelineItemVideo.onSuccess() - too late media URI: %d / %s", position, uri);
                                return;
                            }

                            Ln.d("fc_timeline", "SCTimelineItemVideo.onSuccess() - media URI: %d / %s", position, uri);
                            if (uri == null) {
                                return;
                            }
                            _mediaUri = uri;
                            // If the row is not attached yet, only a player is requested and
                            // onAttached will bind it; if it already attached while the task ran,
                            // it is bound here because onAttached saw a null _mediaUri and skipped
                            // it.
                            if (!attached) {
                                playerId = SCMediaStreamHandler.getInstance()
                                        .requestPlayerforUrl(
                                                holder.itemView.getContext(),
                                                _mediaUri.toString());
                            } else {
                                final boolean noSound = !SCTimelineItemVideo.this.getData().isFeatured();
                                playerId = SCMediaStreamHandler.getInstance()
                                        .mediaPlayerAttachToViewForUrl(
                                                holder.itemView.getContext(),
                                                _mediaUri.toString(),
                                                holder.getVideoPlayer(),
                                                mediaListener, false, true,
                                                noSound);
                                mediaBound = playerId != -1;

                                if (mediaBound && SCMediaStreamHandler.getInstance().isPrepared(playerId)) {
                                    onMediaPrepared(holder, playerId);
                                }
                            }
                        }
                    }).execute();
        }

        SCBaseController.setText(holder.getTextMessage(), getData()
                .getDescription());
        // Start state: preview visible, player hidden, download button and progress hidden, share
        // button visible.
        SCBaseController.setVisibility(holder.getContainerPreview(), true);
        SCBaseController.setVisibility(holder.getContainerPlayer(), false);
        SCBaseController.setVisibility(holder.getProgressDownload(), false);
        SCBaseController.setVisibility(holder.getButtonDownload(), false);
        SCBaseController.setVisibility(holder.getButtonShare(), true);
        // The preview is keyed from the event's media key.
        updatePreviewImage(holder, getData().getMedia());

        // Both the preview and the player start playback of the same player id, which is -1 until
        // a player has been obtained.
        SCBaseController.bindClickListener(holder.getContainerPreview(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPreviewClicked(v, holder);
                    }
                }
        );
        SCBaseController.bindClickListener(
                holder.getContainerPlayer(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPlayerClicked(v, holder);
                    }
                }
        );
    }

    protected void onPlayerClicked(View view, SCTimelineItemVideoViewHolder holder) {
        Ln.d("fc_timeline", "SCTimelineItemVideo.onPlayerClicked()");
        SCMediaStreamHandler.getInstance().playMediaForId(playerId);
    }


    protected void onPreviewClicked(View view, SCTimelineItemVideoViewHolder holder) {
        Ln.d("fc_timeline", "SCTimelineItemVideo.onPreviewClicked()");
        SCMediaStreamHandler.getInstance().playMediaForId(playerId);
    }

    /**
     * Posts to the UI thread only when the view's context is an Activity; otherwise the runnable
     * is dropped without running.
     */
    protected void runOnUI(View view, Runnable run) {
        if (view != null && view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).runOnUiThread(run);
        }
    }

    public void startPlayer(SCTimelineItemVideoViewHolder holder) {
        Ln.d("fc_timeline", "SCTimelineItemVideo.startPlayer() - mediaUri: %s", _mediaUri);
        SCMediaStreamHandler.getInstance().playMediaForId(playerId);
    }

    public void onMediaStart(SCTimelineItemVideoViewHolder holder, final int id) {
        Ln.d("fc_media", "onMediaStart: " + id);
    }

    public void onMediaResize(SCTimelineItemVideoViewHolder holder, final int id) {
        Ln.d("fc_media", "onMediaResize: " + id);
    }

    public void onMediaProgress(SCTimelineItemVideoViewHolder holder, final int id, final long progress, final long duration) {
        Ln.d("fc_media", "onMediaProgress: " + id + " / " + progress + " / "
                + duration);
    }

    public void onMediaPrepared(SCTimelineItemVideoViewHolder holder, final int id) {
        Ln.d("fc_media", "onMediaPrepared: " + id);
        // The preview becomes INVISIBLE rather than GONE, so it keeps its place in the layout
        // while the player shows.
        holder.getContainerPlayer().setVisibility(View.VISIBLE);
        holder.getContainerPreview().setVisibility(View.INVISIBLE);
    }

    public void onMediaPause(SCTimelineItemVideoViewHolder holder, final int id) {
        Ln.d("fc_media", "onMediaPause: " + id);
    }

    public void onMediaError(SCTimelineItemVideoViewHolder holder, final int id, final int error, final String message) {
        Ln.d("fc_media", "onMediaError: " + id + " / " + error + " / "
                + message);

    }

    public void onMediaContinue(SCTimelineItemVideoViewHolder holder, final int id) {
        Ln.d("fc_media", "onMediaContinue: " + id);
    }

    public void onMediaCompleted(SCTimelineItemVideoViewHolder holder, final int id) {
        Ln.d("fc_media", "onMediaCompleted: " + id);
    }

    public void onMediaBuffering(SCTimelineItemVideoViewHolder holder, final int id) {
        Ln.d("fc_media", "onMediaBuffering: " + id);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.sc_timeline_item_video;
    }


    @Override
    public SCTimelineItemVideoViewHolder interanlCreateViewHolder(View view,
                                                                  FlexibleAdapter adapter) {
        return new SCTimelineItemVideoViewHolder(view, adapter);
    }

    @SCEventCallback(isSticky = false,
            threadMode = SCThreadMode.MainThread)
    private void onEvent(SCUploadEvent evt) {
        onTransferEvent(evt);
    }

    @SCEventCallback(isSticky = false,
            threadMode = SCThreadMode.MainThread)
    private void onEvent(SCDownloadEvent evt) {
        onTransferEvent(evt);
    }

    /**
     * Events are ignored while no holder is attached and when their key differs from this event's
     * media key.
     */
    private void onTransferEvent(SCBaseTransferEvent evt) {
        if (_attachedHolder == null) {
            Ln.w("fc_timeline", "* * * Warning: SCTimelineItemVideo.onTransferEvent() - no view holdler attached!");
            return;
        }
        if (!evt.getKey().equals(getData().getMedia())) {
            return;
        }
        SCDownloadState state = evt.getState();
        // A terminal state shows the download button again and hides the progress bar; any other
        // state does the reverse.
        boolean isFinished = state.isTermination();

        SCBaseController.setVisibility(_attachedHolder.getButtonDownload(),
                isFinished);
        SCBaseController.setVisibility(
                _attachedHolder.getProgressDownload(), !isFinished);

        SCBaseController.setProgress(_attachedHolder.getProgressDownload(), evt.getProgress());
        // Only a Finished state stores the file; other terminal states only restore the button.
        if (evt.getState() == SCDownloadState.Finished) {
            onStoreMediaData(new File(evt.getPath()));
        }

    }

    /**
     * Writes a media record from the event id, media key and file Uri through createOrUpdate, then
     * points _mediaUri at the file so later attaches play it locally. On an exception the record
     * and _mediaUri are left as they were.
     */
    private void onStoreMediaData(File f) {
        try {
            Uri u = Uri.fromFile(f);

            Ln.d("fc_timeline", "SCTimelineItemVideo.onStoreMediaData() - storing media: %s -> %s", getData().getMedia(), u);
            SCMediaData md = new SCMediaData(getData().getId());
            md.setMediaKey(getData().getMedia());
            md.setLocation(u.toString());
            SCMediaData.dao().createOrUpdate(md);
            _mediaUri = u;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startDownload(SCDownloadType type) {
        final String key = getData().getMedia();
        // The file name is taken from the host part of the media key; without one the download is
        // not started.
        final String name = FileUtil2.getUriHost(key);
        if (name == null) {
            Ln.w("fc_timeline", "* * * Warning: SCTimelineItemVideo.onButtonDownloadClicked() - could not extract the filename from mediaKey: %s", key);
            return;
        }
        String path = MediaUtil.getMediaPath(type, name);
        Ln.d("fc_timeline", "SCTimelineItemVideo.onButtonDownloadClicked() - mediaKey: %s -> %s", key, path);
        if (path == null) {
            Ln.w("fc_timeline", "* * * Warning: SCTimelineItemVideo.onButtonDownloadClicked() - unable to determine destination for mediaKey: %s", key);
            return;
        }
        // The button is hidden before the download starts; onTransferEvent shows it again when the
        // transfer reaches a terminal state.
        SCBaseController.setVisibility(_attachedHolder.getButtonDownload(), false);
        SCDownloadManager.instance().startDownload(key, path, type, null, true, getData());
    }

    @Override
    public void onDestroy() {
        // Unsubscribes here as well, since the item can be destroyed without first being detached.
        destroyed = true;
        Ln.d("fc_timeline", "SCTimelineItemVideo.onDestroy() - %s", getData()
                .getDescription());
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    protected void updatePreviewImage(final SCTimelineItemVideoViewHolder holder, String url) {
        if (holder.getImagePreview() == null || url == null) {
            return;
        }

        final String thumbKey = url.replaceFirst("://", "://thumb-");
        previewImageKey = thumbKey;
        Bitmap userBitmap = SCImageLoader.getInstance().getImageforKey(
                thumbKey, new SCImageLoader.SCImageLoaderListener() {

                    @Override
                    public void imageDownloadSuccess(String key, final Bitmap image) {
                        // The success check uses the key the loader reports against the current
                        // previewImageKey, so an image for an older bind is logged and dropped.
                        if (key.equals(previewImageKey)) {

                            Context c = holder.getImagePreview().getContext();
                            if (c instanceof Activity) {
                                ((Activity) c).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The bitmap is set on the UI thread, and only when the
                                        // preview's context is an Activity.
                                        holder.getImagePreview().setImageBitmap(image);
                                    }
                                });
                            }

                        } else {
                            Ln.d("fc_bitmap", "Loaded Bitmap belongs to different userid!");
                        }

                    }

                    @Override
                    public void imageDownloadProgress(String amountId,
                                                      int progress) {

                    }

                    @Override
                    public void imageDownloadFailed(String amountId, int error,
                                                    String strError) {
                        // A failure clears the preview only for the current key.
                        if (!thumbKey.equals(previewImageKey)) {
                            return;
                        }
                        Context c = holder.getImagePreview().getContext();
                        if (c instanceof Activity) {
                            ((Activity) c).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Clearing the drawable removes any image left in a reused
                                    // preview.
                                    holder.getImagePreview().setImageDrawable(null);
                                }
                            });
                        }

                    }
                }, 500, 500);
        // A non-null return is shown at once; otherwise the image arrives through the listener.
        if (userBitmap != null) {
            holder.getImagePreview().setImageBitmap(userBitmap);
        }
    }

}
