/*
 * Animates broadcast list rows for a RecyclerView using PendingItemAnimator's hooks. Added rows
 * are set to alpha 0 before their animation, then fade to 1 with an overshoot. Removed rows fade
 * to 0 with acceleration. If an add or remove is cancelled, the row is reset to full alpha and
 * zero vertical offset, so a reused view is not left partly transparent.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.item.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.anim.PendingItemAnimator;

public class SCBroadcastListItemAnimator extends PendingItemAnimator {
    /*************************************************************************************************************
     * Constructor
     *************************************************************************************************************/
    public SCBroadcastListItemAnimator() {
        // Durations are in milliseconds: moves 200, removals 500, adds 300.
        setMoveDuration(200);
        setRemoveDuration(500);
        setAddDuration(300);
    }


    /*************************************************************************************************************
     * Overwritten from PendingItemAnimator
     *************************************************************************************************************/

    protected ViewPropertyAnimatorCompat animateAddImpl(RecyclerView.ViewHolder holder) {
        // Fades from the alpha 0 set in prepHolderForAnimateAdd up to 1.
        return ViewCompat.animate(holder.itemView)
                .alpha(1)
                .setInterpolator(new OvershootInterpolator());
    }

    @Override
    protected ViewPropertyAnimatorCompat animateRemoveImpl(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView)
                .alpha(0)
                .setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void onAddCanceled(RecyclerView.ViewHolder holder) {
        // Translation is reset as well as alpha, although these animations change only alpha.
        ViewCompat.setTranslationY(holder.itemView, 0);
        ViewCompat.setAlpha(holder.itemView, 1);
    }

    @Override
    protected void onRemoveCanceled(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0);
        ViewCompat.setAlpha(holder.itemView, 1);
    }

    protected boolean prepHolderForAnimateAdd(RecyclerView.ViewHolder holder) {
        // Starts the row invisible so the add fade in animateAddImpl has something to reveal.
        // Without this, the row would appear at once at full alpha.
        ViewCompat.setAlpha(holder.itemView, 0);
        return true;
    }

    @Override
    protected boolean prepHolderForAnimateRemove(RecyclerView.ViewHolder holder) {
        // Removal needs no setup; the fade starts from the row's current alpha.
        return true;
    }

}
