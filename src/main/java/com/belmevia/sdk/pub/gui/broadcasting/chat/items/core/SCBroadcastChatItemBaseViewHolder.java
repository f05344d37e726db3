/*
 * A base view holder that looks up the message text view and the picture view by id in the row
 * layout. If a layout lacks one of these ids the field is null, which is why the item checks the
 * picture for null before binding it. A listener logs attach and detach, and clears any view
 * animation when the row leaves the window. The setters let a caller replace the views that were
 * looked up.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat.items.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class SCBroadcastChatItemBaseViewHolder extends FlexibleViewHolder {

    private TextView _txtMessage;
    private ImageView _imgPicture;

    public SCBroadcastChatItemBaseViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        _txtMessage = (TextView) view.findViewById(R.id.sc_broadcast_chat_item_txt);
        _imgPicture = (ImageView) view.findViewById(R.id.sc_broadcast_chat_item_picture);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Ln.d("fc_tmp", "SCBroadcastChatItemBaseViewHolder.onViewAttachedToWindow() - this: %s", SCBroadcastChatItemBaseViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Ln.d("fc_tmp", "SCBroadcastChatItemBaseViewHolder.onViewDetachedFromWindow() - this: %s", SCBroadcastChatItemBaseViewHolder.this);
                // Drops any legacy view Animation still set on the row when it detaches, so it
                // does not resume when the view is reattached.
                v.clearAnimation();
            }
        });
    }
    
    public ImageView getImgPicture() {
        return _imgPicture;
    }

    public TextView getTxtMessage() {
        return _txtMessage;
    }

    /**
     * Replaces the view that bindViewHolder will write to; it does not change the inflated layout.
     */
    public void setImgPicture(ImageView aImcImgPicture) {
        _imgPicture = aImcImgPicture;
    }

    public void setTxtMessage(TextView aImcTxtMessage) {
        _txtMessage = aImcTxtMessage;
    }
}
