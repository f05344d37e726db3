/*
 * Timeline list item that shows a broadcast event. It takes a broadcast id from the event's media
 * field, shows a preview image, loads the broadcast's details in background tasks and tracks
 * whether the broadcast is live from status events. The constructor subscribes the item to the
 * core facade and onDestroy unsubscribes it. In between, bindViewHolder stores the id and progress
 * bar, starts the preview load and, when no broadcast is cached, fetches one and passes it to
 * onBroadcastLoaded. Tapping the image fetches the broadcast again and either calls the event's
 * user or opens playback. The fullscreen and share buttons fetch the media file through Glide and
 * hand a FileProvider URI to other apps.
 */
package com.belmevia.sdk.pub.gui.timeline.items.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.pub.SCBroadcastStatusEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.glideext.s3.S3Image;
import com.belmevia.sdk.pub.gui.broadcasting.play.SCBroadcastPlayActivity;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;
import com.belmevia.sdk.pub.storage.SCImageLoader;
import com.belmevia.sdk.pub.timeline.SCTimeline;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.util.List;

public class SCTimelineItemBroadcast extends SCTimelineItemBase<SCTimelineItemBroadcastViewHolder> {
    /**
     * Compared with the ids in status events and with loaded broadcasts, and stored on each bound
     * holder so late callbacks can tell whether the holder still shows this item.
     */
    protected String bcastId = null;
    protected String httpUrl = null;
    /**
     * Set while showBroadcast's fetch is pending so repeated taps return early; every outcome in
     * onSuccess clears it again.
     */
    protected boolean showBroadcast = false;
    /**
     * Taken from the most recently bound holder, so showBroadcast relies on bindViewHolder having
     * run before the first tap.
     */
    protected ProgressBar progressBar = null;
    /**
     * Set by onBroadcastLive and cleared by onBroadcastTerminated; status events compare against
     * it so they act only on changes between live and not live.
     */
    protected boolean isLive = false;
    /**
     * Also used by the preview loader callback to discard bitmaps that arrive for any other key.
     */
    protected String imageKey;
    protected SCBroadcast broadcast;

    public SCTimelineItemBroadcast(SCTimelineEventData data) {
        super(data, false, true);
        // The broadcast id follows an 8-character prefix in the media field
        this.bcastId = getData().getMedia().substring(8);
        this.imageKey = "userimage://" + bcastId + ".jpg";
        Ln.w("fc_timeline", "SCTimelineItemBroadcast() - imageKey: " + this.imageKey);
        // Subscribing is what delivers onBroadcastStatusEvent to this item; onDestroy must undo
        // it.
        SCCoreFacade.instance().subscribe(this);
        // The broadcast is read here only if the facade already holds it; otherwise it stays null
        // and bindViewHolder fetches it later.
        if (SCCoreFacade.instance().hasBroadcast(bcastId)) {
            this.broadcast = SCCoreFacade.instance().getBroadcast(bcastId, false);
            if (broadcast != null)
                Ln.w("fc_timeline", "1:SCTimelineItemBroadcast() - Broadcast: " + broadcast.getName() + " / " + broadcast.getImage() + " / " + broadcast.getMediaUrl());
            else
                Ln.w("fc_timeline", "1:SCTimelineItemBroadcast() - No Broadcast!");
        }
    }

    /**
     * Finds the media record stored under the event id and returns a file URI only when its
     * location is non-empty and the file exists; any exception is printed and gives null.
     */
    private Uri getLocalMediaUri() {
        try {
            final SCMediaData mediaData = SCMediaData.dao().queryForId(getData().getId());
            if (mediaData == null || StringUtil2.isEmpty(mediaData.getLocation()))
                return null;

            final File file = new File(mediaData.getLocation());
            return file.exists() ? Uri.fromFile(file) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Uri getProviderFileUri(Context ctx, File file) {
        // The authority is the SDK's content provider prefix plus ".fileprovider"; the content URI
        // lets the receiving app read the file under the granted read permission.
        String auth = C2CallSdk.instance().getContentProviderPrefix() + ".fileprovider";
        Ln.d("fc_timeline", "SCTimelineItemBroadcast.showExternalViewer() - auth: %s", auth);
        Uri uri = FileProvider.getUriForFile(ctx, auth, file);
        Ln.d("fc_timeline", "SCTimelineItemBroadcast.showExternalViewer() - provided uri: %s", uri);
        return uri;
    }

    private File getRawMediaFile() {
        try {
            //First check if there is a local file available
            Uri localUri = getLocalMediaUri();
            Ln.d("fc_timeline", "SCTimelineItemBroadcast.getRawMediaFile() - local file: %s", localUri);
            // The local file is preferred; otherwise Glide fetches the S3 image named by the media
            // field at original size. get() blocks until the download ends, so both callers run
            // this inside doInBackground. Any failure gives null.
            return (localUri != null ? Glide.with(C2CallSdk.context()).load(localUri) : Glide.with(C2CallSdk.context()).load(new S3Image(getData().getMedia())))
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean hasMediaKey() {
        // mediaKey returns null when no broadcast is cached or the cached one has no media URL.
        return broadcast != null && broadcast.getMediaUrl() != null;
    }

    private String mediaKey() {
        String result = null;
        if(hasMediaKey()) {
            result = broadcast.getMediaUrl();
        }

        return result;
    }

    private void shareImage(final Context ctx) {
        addTask("loadImageForShare", new SimpleAsyncTask<File>(ctx, 1000L, null) {

            @Override
            protected File doInBackground(Void... params) {
                final File raw = getRawMediaFile();
                final String ext = FileUtil2.getHostExtension(getData().getMedia());
                Ln.d("fc_timeline", "SCTimelineItemBroadcast.doInBackground() - raw file: %s, ext: %s, media: %s", raw,ext, getData().getMedia());
                return FileUtil2.tmpCopyWithExtension(ctx, raw, ext);
            }

            @Override
            protected void onSuccess(File file) {
                Ln.d("fc_timeline", "SCTimelineItemBroadcast.shareImage() - file: %s", file);
                try {
                    final Intent intent = new Intent();
                    // The read grant lets the chosen app open the content URI, which it could not
                    // otherwise read.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, getProviderFileUri(ctx, file));
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    private void showExternalViewer(final Context ctx) {
        // Unlike sharing, this opens the raw downloaded file directly with ACTION_VIEW, without
        // copying it to a file with an extension.
        addTask("loadImageForView", new SimpleAsyncTask<File>(ctx, 1000L, null) {

            @Override
            protected File doInBackground(Void... params) {
                return getRawMediaFile();
            }

            @Override
            protected void onSuccess(File file) {
                Ln.d("fc_timeline", "SCTimelineItemBroadcast.showExternalViewer() - file: %s", file);
                try {
                    final Uri uri = getProviderFileUri(ctx, file);
                    final Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    // **************************
    // region IFlexible
    // **************************
    @Override
    public int getLayoutRes() {
        return R.layout.sc_timeline_item_broadcast;
    }

    // **************************
    // region Events
    // **************************
    // <editor-fold defaultstate="collapsed">
    public void onBroadcastLive() {
        // Called from bind, from onBroadcastLoaded and from status events; each call creates
        // another SCTimeline and starts its live monitor.
        this.isLive = true;
        if (broadcast != null)
            Ln.e("fc_timeline", "onBroadcastLive: " + broadcast.getId());
        else
            Ln.e("fc_timeline", "onBroadcastLive: " + broadcast);

        SCTimeline timeline = new SCTimeline();
        timeline.startLiveBroadcastMonitor();
    }
    public void onBroadcastLoaded(SCTimelineItemBroadcastViewHolder holder, SCBroadcast bcast) {
        // Replaces the cached broadcast, writes its name into the message text and switches the
        // item to live if the broadcast is live.
        broadcast = bcast;
        SCBaseController.setText(holder.getTextMessage(), bcast.getName());

        if (bcast.isLive())
            onBroadcastLive();
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    public void onBroadcastStatusEvent(SCBroadcastStatusEvent e) {
        // Delivered on the main thread because of the callback annotation, so the fields and views
        // used here are touched only from that thread.
        List<SCBroadcast> blist = e.getBroadcastList();
        Ln.e("fc_timeline", "onBroadcastStatusEvent: " + (blist != null ? blist.size() : 0));
        // An empty or missing list while live means the broadcast has ended
        if ((blist == null || blist.size() == 0) && isLive) {
            Ln.e("fc_timeline", "onBroadcastStatusEvent (blist size == 0) : " + bcastId + " / " + isLive);
            onBroadcastTerminated();
            return;
        }

        // A null list while the item is not live carries nothing to act on.
        if (blist == null)
            return;

        // Only the first entry with a matching id that changes state is applied. For example, with
        // isLive false and an entry "abc" that is live, the broadcast is replaced and
        // onBroadcastLive runs; an entry "abc" that is not live while isLive is false changes
        // nothing.
        for (SCBroadcast b : blist) {
            if (bcastId.equals(b.getId()) && b.isLive() && !isLive) {
                Ln.e("fc_timeline", "onBroadcastStatusEvent : " + bcastId + " / " + b.isLive() + " / " + isLive);
                this.broadcast = b;
                onBroadcastLive();
                break;

            } else if (bcastId.equals(b.getId()) && isLive && !b.isLive()) {
                Ln.e("fc_timeline", "onBroadcastStatusEvent : " + bcastId + " / " + broadcast.isLive() + " / " + isLive);
                this.broadcast = b;
                onBroadcastTerminated();
                break;
            }
        }
    }


    public void onBroadcastTerminated() {
        // The live flag is cleared even without a cached broadcast; the early return skips only
        // the log.
        this.isLive = false;
        if(this.broadcast == null)
            return;

        Ln.e("fc_timeline", "onBroadcastTerminated: " + broadcast.getId());
    }
    // </editor-fold>
    // endregion Events
    // **************************

    // **************************
    // region Destructor
    // **************************

    // <editor-fold defaultstate="collapsed">
    @Override
    public void onDestroy() {
        // Unsubscribing before the base teardown stops status events from reaching the item once
        // it is destroyed.
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }
    // </editor-fold>
    // endregion Destructor
    // **************************

    // **************************
    // region UI Events
    // **************************

    // <editor-fold defaultstate="collapsed">
    protected void onImageViewClicked(View v) {
        showBroadcast(v, true);
    }

    public void showBroadcast(final View v, boolean force) {
        // This local shadows the field but is derived the same way from the media field.
        final String bcastId = getData().getMedia().substring(8);
        if (this.showBroadcast)
            return;

        this.showBroadcast = true;
        // Shown during the fetch and hidden again in onSuccess on both the found and not-found
        // paths.
        progressBar.setVisibility(View.VISIBLE);
        addTask("loadImageForShare", new SimpleAsyncTask<SCBroadcast>(v.getContext(), -1L, null) {

            @Override
            protected SCBroadcast doInBackground(Void... params) {
                // Passes true here, while the constructor and bind pass false.
                return SCCoreFacade.instance().getBroadcast(bcastId, true);
            }

            @Override
            protected void onSuccess(final SCBroadcast broadcast) {
                if (broadcast != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Ln.e("fc_timeline", "SCTimelineItemBroadcast.showBroadcast() - " + broadcast.getName());
                    try {
                        // For a live broadcast the user does not own, a call to the event's user
                        // id starts on a separate thread. Otherwise, if there is a media URL, the
                        // playback activity opens with the broadcast as a Parcelable extra. With
                        // neither, nothing opens.
                        if (broadcast.isLive() && !broadcast.isOwner()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    SCCoreFacade.instance().call(getData().getUserid(), true, true);
                                }
                            }.start();

                        } else if (broadcast.getMediaUrl() != null) {
                            final Intent intent = new Intent(v.getContext(), SCBroadcastPlayActivity.class);
                            intent.putExtra("com.belmevia.sdk.BroadcastPlay.broadcast", (Parcelable) broadcast);
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        // The finally block clears the tap guard even when starting the call or
                        // the activity throws, so later taps still work.
                        showBroadcast = false;
                    }
                } else {
                    Ln.e("fc_timeline", "SCTimelineItemBroadcast.showBroadcast() - Broadcast not found!");
                    progressBar.setVisibility(View.INVISIBLE);
                    // A missing broadcast clears the guard as well, so the user can tap again.
                    showBroadcast = false;
                }
            }
        }).execute();
    }


    // </editor-fold>
    // endregion UI Events
    // **************************
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final SCTimelineItemBroadcastViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);

        // Async results below compare against this id, because the holder may be recycled for
        // another item before they arrive.
        holder.setBcastId(bcastId);
        progressBar = holder.getProgressBar();
        progressBar.setVisibility(View.INVISIBLE);

        if (holder.getImageView() != null) {
            updatePreviewImage(holder, this.imageKey);

            if(broadcast == null) {
                // Fetched only when nothing is cached; the task is registered under a name built
                // from the broadcast id.
                addTask("bcast-" + bcastId, new SimpleAsyncTask<SCBroadcast>(holder.itemView.getContext(), -1L, null) {
                    @Override
                    protected SCBroadcast doInBackground(Void... voids) {
                        return SCCoreFacade.instance().getBroadcast(bcastId, false);
                    }

                    @Override
                    protected void onSuccess(SCBroadcast broadcast) {
                        // The result is applied only if the holder still shows this broadcast.
                        // Otherwise it is just logged and the field stays null, so the next bind
                        // fetches it again.
                        if (broadcast != null && holder.getBcastId().equals(broadcast.getId())) {
                            Ln.w("fc_timeline", "SCTimelineItemBroadcast() - Broadcast: " + broadcast.getName() + " / " + broadcast.getImage() + " / " + broadcast.getMediaUrl());
                            onBroadcastLoaded(holder, broadcast);
                        } else {
                            Ln.w("fc_timeline", "SCTimelineItemBroadcast() - onSuccess: " + bcastId + " / " + ((broadcast != null) ? broadcast.getId() : "null"));
                        }
                    }
                }).execute();
            }
            else {
                // With a cached broadcast the name is set at once and the live state is re-applied
                // on every bind.
                SCBaseController.setText(holder.getTextMessage(), broadcast.getName());
                if (broadcast.isLive())
                    onBroadcastLive();
            }
        }

        SCBaseController.bindClickListener(holder.getImageView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps go through the protected onImageViewClicked, which always forces
                // showBroadcast.
                onImageViewClicked(v);
            }
        });


    }

    protected void updatePreviewImage(final SCTimelineItemBroadcastViewHolder holder, final String imageKey) {
        if (holder.getImageView() != null && imageKey != null) {
            // A bitmap returned directly is shown at once; otherwise a later success callback can
            // set the image through this listener.
            final Bitmap bmp = SCImageLoader.getInstance().getImageforKey(imageKey, new SCImageLoader.SCImageLoaderListener() {

                @Override
                public void imageDownloadProgress(final String key, int percent) {

                }

                @Override
                public void imageDownloadSuccess(final String key, final Bitmap bitmap) {
                    // Bitmaps for other keys are ignored, and the result is posted to the UI
                    // thread only when the image view's context is an Activity; with any other
                    // context the bitmap is dropped.
                    if (key.equals(SCTimelineItemBroadcast.this.imageKey)) {
                        Context ctx = holder.getImageView().getContext();
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The id is checked again on the UI thread because the holder
                                    // may have been rebound between the download and this run.
                                    if (bcastId.equals(holder.getBcastId()))
                                        holder.getImageView().setImageBitmap(bitmap);
                                }
                            });
                        }
                    } else {
                        Ln.d("fc_bitmap", "Loaded Bitmap belongs to different userid!");
                    }
                }

                @Override
                public void imageDownloadFailed(final String key, int percent, final String e) {

                }

            }, 500, 500);

            if (bmp != null) {
                holder.getImageView().setImageBitmap(bmp);
            }
        }
    }

    @Override
    public SCTimelineItemBroadcastViewHolder interanlCreateViewHolder(View view, FlexibleAdapter adapter) {
        return new SCTimelineItemBroadcastViewHolder(view, adapter);
    }

    @Override
    protected void onButtonFullscreenClicked(FlexibleAdapter adapter, SCTimelineItemBroadcastViewHolder holder, int position, List payloads) {
        // Fullscreen shows the downloaded media in an external viewer, and share sends a temporary
        // copy of it.
        showExternalViewer(holder.itemView.getContext());
    }

    @Override
    protected void onButtonShareClicked(FlexibleAdapter adapter, SCTimelineItemBroadcastViewHolder holder, int position, List payloads) {
        shareImage(holder.itemView.getContext());
    }
}
