/*
 * Looks up the title, owner, status and picture views of one broadcast row once, in the
 * constructor, and hands them to SCBroadcastListItem's bind code through getters. It also logs
 * when the row attaches to or detaches from the window, and clears any view animation on detach.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class SCBroadcastListItemViewHolder extends FlexibleViewHolder {
    /*************************************************************************************************************
     * Attributes
     *************************************************************************************************************/
    private TextView _txtTitle;
    private TextView _txtOwner;
    private TextView _txtStatus;
    private ImageView _imgPicture;

    /*************************************************************************************************************
     * Constructor
     *************************************************************************************************************/
    public SCBroadcastListItemViewHolder(View view, FlexibleAdapter flexibleAdapter) {
        super(view, flexibleAdapter);
        // findViewById gives null when the layout lacks the id, so each getter can return null.
        // SCBroadcastListItem null-checks only the picture; the text views go straight to
        // SCBaseDecorator.setText.
        _txtTitle =  (TextView) view.findViewById(R.id.sc_broadcast_list_item_title);
        _txtOwner =  (TextView) view.findViewById(R.id.sc_broadcast_list_item_name);
        _txtStatus =  (TextView) view.findViewById(R.id.sc_broadcast_list_item_status);

        _imgPicture = (ImageView) view.findViewById(R.id.sc_broadcast_list_item_picture);


        // The listener stays registered for the view's whole life, across every rebind of this
        // holder.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Ln.d("fc_tmp", "SCBroadcastChatItemBaseViewHolder.onViewAttachedToWindow() - this: %s", SCBroadcastListItemViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Ln.d("fc_tmp", "SCBroadcastChatItemBaseViewHolder.onViewDetachedFromWindow() - this: %s", SCBroadcastListItemViewHolder.this);
                // Clears any view animation left on the row as it leaves the window, so it does
                // not carry over when the view is attached again.
                v.clearAnimation();
            }
        });
    }

    /*************************************************************************************************************
     * Public Interface
     *************************************************************************************************************/
    public ImageView getImgPicture() {
        return _imgPicture;
    }

    public TextView getTxtOwner() {
        return _txtOwner;
    }

    public TextView getTxtStatus() {
        return _txtStatus;
    }

    public TextView getTxtTitle() {
        return _txtTitle;
    }

}
