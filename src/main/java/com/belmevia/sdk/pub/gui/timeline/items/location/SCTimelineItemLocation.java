/*
 * Shows a location timeline event as an image with its description. Binding loads the image from a
 * local media file when one exists on disk, otherwise from remote storage through an S3Image sized
 * to the image view. Tapping the image or the fullscreen button parses a location out of the
 * event's media field and opens it with a geo: URI in whatever app handles it.
 */
package com.belmevia.sdk.pub.gui.timeline.items.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.glideext.s3.S3Image;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.util.List;

/**
 * Controls a timeline item for locations {@link SCTimelineEventData}.
 */
public class SCTimelineItemLocation extends SCTimelineItemBase<SCTimelineItemLocationViewHolder> {


    public SCTimelineItemLocation(SCTimelineEventData data) {
        super(data, false, true);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.sc_timeline_item_location;
    }


    /**
     * Returns without doing anything when the event data is missing or no location can be
     * extracted from the media field, so a tap on such an item is ignored.
     */
    protected void onImageViewClicked(final Context context) {
        final SCTimelineEventData data = getData();
        if (data == null) {
            return;
        }
        final SCStringLocation location = SCRichMessagingManager.extractLocation(getData().getMedia());
        if (location == null) {
            return;
        }
        fireLocationIntent(context, location);

    }

    private void share(Context context) {

    }

    @Override
    public SCTimelineItemLocationViewHolder interanlCreateViewHolder(View view, FlexibleAdapter adapter) {
        return new SCTimelineItemLocationViewHolder(view, adapter);
    }

    @Override
    protected void onButtonFullscreenClicked(FlexibleAdapter adapter, SCTimelineItemLocationViewHolder holder, int position, List payloads) {
        onImageViewClicked(holder.itemView.getContext());
    }

    @Override
    protected void onButtonShareClicked(FlexibleAdapter adapter, SCTimelineItemLocationViewHolder holder, int position, List payloads) {
        share(holder.itemView.getContext());
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SCTimelineItemLocationViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        SCBaseController.setText(holder.getTextMessage(), getData().getDescription());
        if (holder.getImageView() != null) {
            Context context = holder.itemView.getContext();
            // Cancels a pending load on the recycled view, so a previous item's image cannot
            // arrive after this request starts.
            Glide.clear(holder.getImageView());
            // Checked on each bind, so a file saved locally since the last bind takes precedence
            // over the remote image.
            Uri localFile = getLocalMediaUri();
            // The remote request passes the image view's width and height as measured at bind
            // time; before the view has been laid out, both are 0.
            Ln.d("fc_tmp", "SCTimelineItemLocation.bindViewHolder() - local file: %s", localFile);
            (localFile != null?
                    Glide.with(context).load(localFile):
                    Glide.with(context).load(new S3Image(getData().getMedia(),
                            holder.getImageView().getWidth(),
                            holder.getImageView().getHeight())))
                    .placeholder(android.R.color.darker_gray)
                    .error(android.R.color.black)
                    .crossFade(500)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getImageView());
        }

        // Bound again on every bind, so a tap always acts on the location of the item currently
        // shown in this holder.
        SCBaseController.bindClickListener(holder.getImageView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageViewClicked(holder.itemView.getContext());
            }
        });
    }

    /**
     * Builds a query URI of the form geo:0,0?q=lat,lng, where the q parameter names the point to
     * show. For example, latitude 52.5 and longitude 13.4 give geo:0,0?q=52.5,13.4.
     */
    private void fireLocationIntent(final Context context, final SCStringLocation location) {

        String uri = "geo:0,0?q=" + location.getLatitude() + "," + location.getLongitude();
        try {
            context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same rule as the image item: a record under this event id with a non-empty location
     * that exists on disk yields a file URI, and anything else, including a query error, yields
     * null.
     */
    private Uri getLocalMediaUri() {
        try {
            SCMediaData mediaData = SCMediaData.dao().queryForId(getData().getId());
            if (mediaData != null && !StringUtil2.isEmpty(mediaData.getLocation())) {
                final File file = new File(mediaData.getLocation());
                if (file.exists()) {
                    return Uri.fromFile(file);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks until the full-size image is in Glide's cache and returns that file, or returns null
     * after printing any error, so it has to run off the main thread.
     */
    private File getRawMediaFile() {
        try {
            Uri localFile = getLocalMediaUri();
            Ln.d("fc_tmp", "SCTimelineItemLocation.getRawMediaFile() - local file: %s", localFile);
            return (localFile != null?
                            Glide.with(C2CallSdk.context()).load(localFile) :
                            Glide.with(C2CallSdk.context()).load(new S3Image(getData().getMedia())))
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
