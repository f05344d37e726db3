/*
 * Shows an image timeline event: binding loads the picture with Glide from a local file when the
 * media database has one on disk, otherwise from remote storage through an S3Image built from the
 * event's media field. Tapping the image or the fullscreen button downloads the full-size file on
 * a background task and opens it in an external viewer. The share button does the same download,
 * copies the file to a temporary file carrying the media's extension and sends that. Both
 * hand-offs pass a FileProvider URI with read permission granted.
 */
package com.belmevia.sdk.pub.gui.timeline.items.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.glideext.s3.S3Image;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.util.List;

/**
 * Controls a timeline item for images {@link SCTimelineEventData}.
 */
public class SCTimelineItemImage extends SCTimelineItemBase<SCTimelineItemImageViewHolder> {

    public SCTimelineItemImage(SCTimelineEventData data) {
        super(data, false, true);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.sc_timeline_item_image;
    }

    /**
     * Reached from the click listener set in bindViewHolder, using the tapped view's context to
     * start the viewer.
     */
    protected void onImageViewClicked(View view) {
        showExternalViewer(view.getContext());
    }

    @Override
    public SCTimelineItemImageViewHolder interanlCreateViewHolder(View view, FlexibleAdapter adapter) {
        return new SCTimelineItemImageViewHolder(view, adapter);
    }

    @Override
    protected void onButtonFullscreenClicked(FlexibleAdapter adapter, SCTimelineItemImageViewHolder holder, int position, List payloads) {
        showExternalViewer(holder.itemView.getContext());
    }

    @Override
    protected void onButtonShareClicked(FlexibleAdapter adapter, SCTimelineItemImageViewHolder holder, int position, List payloads) {
        shareImage(holder.itemView.getContext());
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SCTimelineItemImageViewHolder holder, int position, List payloads) {
        super.bindViewHolder(adapter, holder, position, payloads);
        SCBaseController.setText(holder.getTextMessage(), getData().getDescription());
        if (holder.getImageView() != null) {
            Context context = holder.itemView.getContext();
            // Cancels any load still pending on this recycled image view, so an earlier item's
            // picture cannot land on it after the new request starts.
            Glide.clear(holder.getImageView());
            // Looked up on every bind, so a file saved to disk since the last bind replaces the
            // remote source.
            Uri localFile = getLocalMediaUri();
            // The chain below shows gray while loading and black on failure, fades in over 500 ms,
            // and caches both the source and the transformed result on disk.
            Ln.d("fc_tmp", "SCTimelineItemImage.bindViewHolder() - local file: %s", localFile);
            (localFile != null?
                    Glide.with(context).load(localFile):
                    Glide.with(context).load(new S3Image(getData().getMedia())))
                    .placeholder(android.R.color.darker_gray)
                    .error(android.R.color.black)
                    .crossFade(500)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.getImageView());
        }

        // Attached again on every bind so the listener refers to this item, not to whichever item
        // the recycled holder showed before.
        SCBaseController.bindClickListener(holder.getImageView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageViewClicked(v);
            }
        });
    }


    /**
     * Blocks the calling thread until Glide has the full-size original in its cache and returns
     * that cached file, so it must run off the main thread, as both doInBackground callers do. Any
     * failure is printed and gives null.
     */
    private File getRawMediaFile() {
        try {
            Uri localFile = getLocalMediaUri();
            Ln.d("fc_tmp", "SCTimelineItemImage.getRawMediaFile() - local file: %s", localFile);
            return (localFile != null?
                        Glide.with(C2CallSdk.context()).load(localFile) :
                        Glide.with(C2CallSdk.context()).load(new S3Image(getData().getMedia())))
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the media record stored under this event's id and returns a file URI only if its
     * location is non-empty and exists on disk. A missing record, an empty path, an absent file or
     * a query error all give null, which makes callers fall back to the remote image.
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

    private void showExternalViewer(final Context ctx) {
        addTask("loadImageForView", new SimpleAsyncTask<File>(ctx, 1000L, null) {
                    @Override
                    protected void onSuccess(File file) {
                        Ln.d("fc_tmp", "SCTimelineItemImage.showExternalViewer() - file: %s", file);
                        try {
                            Uri uri = getProviderFileUri(ctx, file);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "image/*");
                            ctx.startActivity(intent);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected File doInBackground(Void... voids) {
                        return getRawMediaFile();
                    }
                }).execute();
    }

    /**
     * Sharing sends a temporary copy named with the extension taken from the media reference,
     * rather than the cached download itself.
     */
    private void shareImage(final Context ctx) {
        addTask("loadImageForShare", new SimpleAsyncTask<File>(ctx, 1000L, null) {
            @Override
            protected void onSuccess(File file) {
                Ln.d("fc_tmp", "SCTimelineItemImage.shareImage() - file: %s", file);
                try {

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // Any exception while building this URI falls to the catch below, so nothing
                    // is sent.
                    intent.putExtra(Intent.EXTRA_STREAM, getProviderFileUri(ctx, file));
                    ctx.startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            protected File doInBackground(Void... voids) {
                final File file =  getRawMediaFile();
                // The extension is derived from the media reference string, not from the
                // downloaded file.
                final String ext = FileUtil2.getHostExtension(getData().getMedia());
                Ln.d("fc_tmp", "SCTimelineItemImage.doInBackground() - raw file: %s, ext: %s, media: %s",
                        file, ext, getData().getMedia());
                return FileUtil2.tmpCopyWithExtension(ctx, file, ext);
            }
        }).execute();
    }

    /**
     * The authority is the SDK content provider prefix plus ".fileprovider", so a prefix of
     * com.example gives com.example.fileprovider. It must match a FileProvider whose configured
     * paths cover the file, or getUriForFile throws and the callers' catch blocks print it.
     */
    private Uri getProviderFileUri(Context ctx, File file) {
        final String auth = C2CallSdk.instance().getContentProviderPrefix() + ".fileprovider";
        Ln.d("fc_tmp", "SCTimelineItemImage.showExternalViewer() - auth: %s", auth);
        Uri uri = FileProvider.getUriForFile(ctx,
                auth,
                file);
        Ln.d("fc_tmp", "SCTimelineItemImage.showExternalViewer() - provided uri: %s", uri);
        return uri;
    }


}
