/*
 * Wraps one broadcast as a FlexibleAdapter list row. It fills the row's title, owner name and live
 * or offline status, then loads the broadcast picture. A tap then does one of three things: it
 * shows the call bar for a live broadcast the user does not own, opens SCBroadcastPlayActivity
 * with the broadcast as a parcelable extra, or shows a toast. Equality and hashing use only the
 * broadcast id, so the adapter treats two items with the same id as the same row. The picture is
 * fetched from SCBitmapManager once and cached in the item. The image view's tag keeps a late
 * result out of a reused row.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.gui.broadcasting.play.SCBroadcastPlayActivity;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class SCBroadcastListItem extends AbstractFlexibleItem<SCBroadcastListItemViewHolder> {
    /*************************************************************************************************************
     * Attributes
     *************************************************************************************************************/
    private SCBroadcast _data;

    /**
     * Given by the caller and returned from getLayoutRes, so the adapter inflates whatever layout
     * this item was built with.
     */
    private int _layoutRes;

    /**
     * Null until the first remote load finishes; after that, each bind shows it directly with no
     * new request.
     */
    private Bitmap broadcastImage;

    /**
     * Holds background tasks for this item; onDestroy cancels all of them.
     */
    private AsyncTaskHandler _taskHandler = new AsyncTaskHandler();

    /*************************************************************************************************************
     * Constructor
     *************************************************************************************************************/


    public SCBroadcastListItem(SCBroadcast data, int layoutRes) {
        super();
        this._data = data;
        this._layoutRes = layoutRes;

        // Rows in this list cannot be swiped away.
        setSwipeable(false);
    }

    /*************************************************************************************************************
     * Public Interface
     *************************************************************************************************************/

    public boolean equals(Object o){
        // Any other type, including null, is unequal. Items compare by broadcast id alone, so
        // other field changes do not make a new item.
        if(!(o instanceof SCBroadcastListItem)){
            return false;
        }
        else{
            return ((SCBroadcastListItem)o).getData().getId().equals(_data.getId());
        }
    }

    @Override
    public int hashCode() {
        // Must hash the same id that equals compares, or lookups in hash-based collections would
        // miss equal items.
        return _data.getId().hashCode();
    }

    public Bitmap getBroadcastImage() {
        return broadcastImage;
    }

    protected String getBroadcastImageKey() {
        return "userimage://" + getData().getId() + ".jpg";
    }

    public SCBroadcast getData(){
        return _data;
    }

    protected int getDefaultBroadcastImage() {
        return R.drawable.sc_social_group;
    }

    @Override
    public int getLayoutRes() {
        return _layoutRes;
    }

    protected String getOwnerImageKey() {
        // Same pattern as the broadcast key, but built from the owner's user id.
        return "userimage://" + getData().getOwner() + ".jpg";
    }

    public void onDestroy() {
        // Callers should call this when the item is dropped, so its pending tasks do not outlive
        // it.
        _taskHandler.cancelAll();
    }


    /*************************************************************************************************************
     * Callbacks
     *************************************************************************************************************/
    protected void onMainClicked(SCBroadcastListItemViewHolder holder){
        Ln.d("fc_tmp", "SCBroadcastListItem.onMainClicked()");
        // The branch order matters. A live broadcast you don't own goes to the call bar, even if
        // it also has a media URL. An owner's live broadcast falls through to the media URL check.
        if(_data.isLive() && !_data.isOwner()){
            CallManager.getInstance().showCallbar(holder.itemView.getContext(), getData().getId());
        }
        else if(!StringUtil2.isEmpty(_data.getMediaUrl())){
            Intent i = new Intent(holder.itemView.getContext(), SCBroadcastPlayActivity.class);
            // The extra key must match the one SCBroadcastPlayActivity reads with
            // getParcelableExtra. The cast assumes SCBroadcast is Parcelable.
            i.putExtra("com.belmevia.sdk.BroadcastPlay.broadcast", (Parcelable) _data);
            holder.itemView.getContext().startActivity(i);
        }
        else{
            Toast.makeText(holder.itemView.getContext(), R.string.sc_broadcast_error_no_mediaurl, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onOpenRecordingVideo(SCBroadcastListItemViewHolder holder){

    }

    protected void updateBroadcastImage(final SCBroadcastListItemViewHolder holder) {
        // Layouts without a picture view skip image loading entirely.
        if (holder.getImgPicture() == null) {
            return;
        }
        final String imageKey = getBroadcastImageKey();
        // The tag records which key this view should show now. A reused holder gets a new tag on
        // its next bind, and the UI check below compares against it.
        holder.getImgPicture().setTag(imageKey);

        if (getBroadcastImage() != null) {
            holder.getImgPicture().setImageBitmap(getBroadcastImage());
        }
        else {
            SCBitmapManager.IBitmapListener l = new SCBitmapManager.IBitmapListener() {
                @Override
                public int getDefaultPictureResource() {
                    return getDefaultBroadcastImage();
                }

                @Override
                public void onProfileBitmapLoaded() {

                }

                @Override
                public void onRemoteBitmapLoaded(final Bitmap bitmap, String reference) {
                    if (!imageKey.equals(getBroadcastImageKey())) {
                        return;
                    }

                    // The bitmap is cached before the view check, so the item keeps its picture
                    // for its next bind even if this holder now shows another row.
                    broadcastImage = bitmap;
                    Context c = holder.getImgPicture().getContext();
                    // If the view's context is not an Activity, the bitmap is cached but the view
                    // is only updated on the next bind.
                    if (c instanceof Activity) {
                        ((Activity) c).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may have been rebound to another item meanwhile. Its
                                // tag then holds that item's key, and this bitmap is dropped for
                                // the view.
                                if (!imageKey.equals(holder.getImgPicture().getTag())) {
                                    return;
                                }
                                holder.getImgPicture().setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            };

            // The owner id is passed along with the key. The listener's default resource is the
            // group icon from getDefaultBroadcastImage.
            SCBitmapManager.instance().getRemoteBitmap(imageKey, l, getData().getOwner());
        }
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final SCBroadcastListItemViewHolder holder, int position, List payloads) {
        final String name = _data.getName();

        // When the user owns the broadcast, their own profile name is shown. Otherwise the owner's
        // user id is resolved through the contact resolver.
        final String owner =  (_data.isOwner() ? SCProfileHandler.instance().getDisplayName() :
                C2CallSdk.contactResolver().getDisplayNameByUserid(_data.getOwner(), false));

        final String status = _data.isLive() ? C2CallSdk.context().getString(R.string.sc_online_status_online) :
                C2CallSdk.context().getString(R.string.sc_online_status_offline);

        SCBaseDecorator.setText(holder.getTxtTitle(), name);
        SCBaseDecorator.setText(holder.getTxtOwner(), owner);
        SCBaseDecorator.setText(holder.getTxtStatus(), status);

        updateBroadcastImage(holder);

        // The listener is rebound on each bind, so a reused holder's click always goes to the item
        // bound to it last.
        SCBaseController.bindClickListener(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ln.d("fc_tmp", "SCBroadcastListItem.onClick()");
                SCBroadcastListItem.this.onMainClicked(holder);
            }
        });
    }

    @Override
    public SCBroadcastListItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SCBroadcastListItemViewHolder(view, adapter);
    }

}
