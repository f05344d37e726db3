/*
 * A chat row item for the flexible adapter, holding one board event together with a timestamp and
 * a layout resource id. Two items count as equal when their events have the same id.
 * bindViewHolder resets the row's visibility and alpha, sets the message text, works out whose
 * profile picture to show and loads it. The picture may arrive later on another thread, so each
 * bind stores a fresh token in the image view's tag and a late result is applied only if that
 * token is still there. The incoming and outgoing subclasses supply the view holders and any extra
 * fields.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat.items.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCImageLoader;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public abstract class SCBroadcastChatItemBase<V extends SCBroadcastChatItemBaseViewHolder> extends AbstractFlexibleItem<V> {

    private long _timestamp;
    private SCBoardEventData _data;
    private int _layoutRes;

    public SCBroadcastChatItemBase(long timestamp, SCBoardEventData data, int layoutRes) {
        super();

        _timestamp = timestamp;
        _data = data;
        _layoutRes = layoutRes;

        // Chat rows cannot be swiped.
        this.setSwipeable(false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SCBroadcastChatItemBase)) {
            return false;
        }
        else {
            // Equality uses only the event id, so items with different timestamps or layouts still
            // match if they wrap the same event.
            return ((SCBroadcastChatItemBase)o).getData().getId().equals(_data.getId());
        }
    }

    public SCBoardEventData getData() {
        return _data;
    }

    @Override
    public int getLayoutRes() {
        return _layoutRes;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final V holder, int position, List<Object> payloads) {

        // A recycled holder may still be invisible or at alpha 0 after the remove fade in
        // SCBroadcastChatItemAnimator, so both are reset before binding.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setAlpha(1.f);

        String txt = _data.getManager().getMessageText();
        // An original sender, when present, takes precedence over the event's user id as the
        // picture owner.
        String ownerId = _data.getOriginalSender() != null ? _data.getOriginalSender() : _data.getUserid();
        String name = C2CallSdk.context().getString(R.string.sc_std_label_unknown);
        final SCFriendData fd = _data.getFriend();
        if (fd != null) {
            name = fd.getManager().getDisplayName();
            if(ownerId == null) {
                name = fd.getId();
            }
        }

        SCBaseDecorator.setText(holder.getTxtMessage(), txt);

        // For an event that is not incoming, the picture is the local user's: the profile id if a
        // profile exists, else the event's user id.
        if(!_data.getManager().getEventType().isIncoming()) {
            final SCProfile profile = SCCoreFacade.instance().getProfile();
                ownerId = _data.getUserid();
                if(profile != null) {
                    ownerId = profile.getId();
                }
        }

        if(holder.getImgPicture() != null) {
            final ImageView imgPic = holder.getImgPicture();
            // A new token is created on every bind. If the holder is rebound before the download
            // ends, the tag holds a newer token and the stale callback below does nothing.
            final Object bindToken = new Object();
            imgPic.setTag(bindToken);
            final Bitmap bmp = SCImageLoader.getInstance().getProfileImageforUserid(ownerId, new SCImageLoader.SCImageLoaderListener() {
                @Override
                public void imageDownloadFailed(String s, int i, String s1) {
                    Context ctx = imgPic.getContext();
                    // runOnUiThread needs an Activity, so if the view's context is not one, the
                    // callback is dropped and the placeholder stays.
                    if(ctx instanceof Activity) {
                        ((Activity)ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imgPic.getTag() != bindToken) {
                                    return;
                                }
                                Drawable drawable = ctx.getResources().getDrawable(R.drawable.sc_std_picture_user_src);
                                imgPic.setImageDrawable(drawable);
                            }
                        });
                    }
                }

                @Override
                public void imageDownloadProgress(String s, int i) {

                }

                @Override
                public void imageDownloadSuccess(String s, final Bitmap bitmap) {
                    Context ctx = imgPic.getContext();
                    if(ctx instanceof Activity) {
                        ((Activity)ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imgPic.getTag() == bindToken) {
                                    imgPic.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            }, true);

            // A bitmap returned at once is shown immediately; otherwise the default user picture
            // stays until a listener callback replaces it.
            if(bmp != null) {
                imgPic.setImageBitmap(bmp);
            }
            else {
                imgPic.setImageDrawable(imgPic.getResources().getDrawable(R.drawable.sc_std_picture_user_src));
            }
        }

    }

    /**
     * Empty hook that subclasses may override for cleanup.
     */
    public void onDestroy() {

    }
}
