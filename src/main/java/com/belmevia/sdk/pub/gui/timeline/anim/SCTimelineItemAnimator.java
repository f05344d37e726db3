/*
 * Fades timeline rows in and out. Added rows start transparent and rise to full opacity with an
 * overshoot. Removed rows fade to transparent with acceleration. A cancelled add or remove puts
 * the view back to opaque and unshifted.
 */
package com.belmevia.sdk.pub.gui.timeline.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.anim.PendingItemAnimator;

public class SCTimelineItemAnimator extends PendingItemAnimator {

    /**
     * Durations are in milliseconds. Adds run 300 ms, so the overshoot fade lasts longer than the
     * 200 ms moves and removals.
     */
    public SCTimelineItemAnimator() {
        setMoveDuration(200);
        setRemoveDuration(200);
        setAddDuration(300);
    }

    @Override
    protected ViewPropertyAnimatorCompat animateAddImpl(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).alpha(1.0f).setInterpolator(new OvershootInterpolator());
    }

    @Override
    protected ViewPropertyAnimatorCompat animateRemoveImpl(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).alpha(0.0f).setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void onAddCanceled(RecyclerView.ViewHolder holder) {
        // Resetting both properties stops a cancelled add from leaving a recycled row
        // half-transparent or offset.
        ViewCompat.setTranslationY(holder.itemView, 0);
        ViewCompat.setAlpha(holder.itemView, 1);
    }


    @Override
    protected void onRemoveCanceled(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0);
        ViewCompat.setAlpha(holder.itemView, 1);
    }

    @Override
    protected boolean prepHolderForAnimateRemove(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    protected boolean prepHolderForAnimateAdd(RecyclerView.ViewHolder holder) {
        // Setting alpha to 0 first is what makes animateAddImpl a fade-in; without it the row
        // would already be opaque before the animation starts.
        ViewCompat.setAlpha(holder.itemView, 0);
        return true;
    }
}
