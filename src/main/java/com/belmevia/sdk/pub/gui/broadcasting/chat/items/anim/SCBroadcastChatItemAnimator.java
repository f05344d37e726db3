/*
 * Fades broadcast chat rows in and out on top of PendingItemAnimator. A new row is made fully
 * transparent first, then fades to opaque over 300 ms with an overshoot curve. A removed row fades
 * to transparent over 200 ms, speeding up as it goes, and moves take 200 ms. Both cancel hooks put
 * the row back to no vertical offset and full opacity, so a row whose animation is cut short is
 * not reused half faded.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat.items.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.anim.PendingItemAnimator;

public class SCBroadcastChatItemAnimator extends PendingItemAnimator {

    public SCBroadcastChatItemAnimator() {
        // Durations are in milliseconds, so additions run half again as long as moves and
        // removals.
        setMoveDuration(200);
        setRemoveDuration(200);
        setAddDuration(300);
    }


    @Override
    protected ViewPropertyAnimatorCompat animateAddImpl(RecyclerView.ViewHolder holder) {
        // Only the end value of 1 is set here, so the fade starts from whatever alpha the row has;
        // prepHolderForAnimateAdd sets that to 0.
        return ViewCompat.animate(holder.itemView)
                .alpha(1.f)
                .setInterpolator(new OvershootInterpolator());
    }

    @Override
    protected ViewPropertyAnimatorCompat animateRemoveImpl(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView)
                .alpha(0.f)
                .setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void onAddCanceled(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0.f);
        // Full opacity is restored because the row may have been cut off anywhere between 0 and 1.
        ViewCompat.setAlpha(holder.itemView, 1.f);
    }

    @Override
    protected void onRemoveCanceled(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0.f);
        ViewCompat.setAlpha(holder.itemView, 1.f);
    }

    @Override
    protected boolean prepHolderForAnimateAdd(RecyclerView.ViewHolder holder) {

        // Without this zero the row would already be opaque and the add animation would show no
        // fade.
        ViewCompat.setAlpha(holder.itemView, 0.f);
        return true;
    }

    @Override
    protected boolean prepHolderForAnimateRemove(RecyclerView.ViewHolder holder) {
        return true;
    }

}
