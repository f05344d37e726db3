/*
 * Holds RecyclerView add and remove requests in two queues and plays them as one batch, leaving
 * the property animations themselves to subclasses. Started holders move to a running list that
 * start, endAnimation and endAnimations all update, and isRunning reads all three lists. Once they
 * are empty, RecyclerView is told that every animation has ended. Subclasses may reset a view when
 * its add or remove is cut short.
 */
package com.belmevia.sdk.pub.gui.anim;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose subclasses give the add and remove animations. Adds and removes wait until
 * runPendingAnimations(), removes first; moves and changes are not animated.
 */
public abstract class PendingItemAnimator extends SimpleItemAnimator {
	/**
	 * Filled by animateAdd and emptied by runPendingAnimations, or one holder at a time by
	 * endAnimation.
	 */
	private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<RecyclerView.ViewHolder>();
	private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<RecyclerView.ViewHolder>();
	/**
	 * Holders whose animation has started and has not yet reached onAnimationEnd.
	 */
	private final List<RecyclerView.ViewHolder> running = new ArrayList<RecyclerView.ViewHolder>();

	/**
	 * endAnimation and endAnimations cancel through ViewCompat.animate(holder.itemView), so only
	 * an animator on the item view is stopped by them.
	 */
	protected abstract ViewPropertyAnimatorCompat animateAddImpl(RecyclerView.ViewHolder holder);

	protected abstract ViewPropertyAnimatorCompat animateRemoveImpl(RecyclerView.ViewHolder holder);

	/**
	 * Hook that runs when endAnimation drops a queued add or when a running add's animation is
	 * canceled.
	 */
	protected void onAddCanceled(RecyclerView.ViewHolder holder) {
	}

	protected void onRemoveCanceled(RecyclerView.ViewHolder holder) {
	}

	/**
	 * Sets the start state of an add; false adds the item without animation.
	 */
	protected boolean prepHolderForAnimateAdd(RecyclerView.ViewHolder holder) {
		return true;
	}

	/**
	 * Counterpart for removes: a false result reports the remove finished at once, and nothing is
	 * queued.
	 */
	protected boolean prepHolderForAnimateRemove(RecyclerView.ViewHolder holder) {
		return true;
	}

	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder) {
		// A refused remove is finished here, and false tells RecyclerView that no
		// runPendingAnimations pass is needed for it.
		if (!prepHolderForAnimateRemove(holder)) {
			dispatchRemoveFinished(holder);
			return false;
		}
		pendingRemoves.add(holder);
		return true;
	}

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		if (!prepHolderForAnimateAdd(holder)) {
			dispatchAddFinished(holder);
			return false;
		}
		pendingAdds.add(holder);
		return true;
	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		// The move is reported finished at once, and false means there is no pending work for it.
		dispatchMoveFinished(holder);
		return false;
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft,
			int fromTop, int toLeft, int toTop) {
		// The old holder is finished as the old view (true). The new one is finished separately
		// only when it is non-null and a different holder, so a change in place is not reported
		// twice.
		dispatchChangeFinished(oldHolder, true);
		if (newHolder != null && newHolder != oldHolder)
			dispatchChangeFinished(newHolder, false);
		return false;
	}

	@Override
	public void runPendingAnimations() {
		// Each queued holder gets its animator from the subclass and is started at once; this
		// class adds no delay between removes and adds.
		for (RecyclerView.ViewHolder holder : pendingRemoves)
			start(holder, animateRemoveImpl(holder), true);
		for (RecyclerView.ViewHolder holder : pendingAdds)
			start(holder, animateAddImpl(holder), false);
		// By the time the queues are cleared, every holder has already been added to the running
		// list.
		pendingRemoves.clear();
		pendingAdds.clear();
	}

	private void start(final RecyclerView.ViewHolder holder, final ViewPropertyAnimatorCompat animation, final boolean remove) {
		// The holder joins the running list before the starting callback fires, so isRunning stays
		// true for the whole animation.
		running.add(holder);
		if (remove)
			dispatchRemoveStarting(holder);
		else
			dispatchAddStarting(holder);
		// setDuration is called after the subclass built the animator, so the add or remove
		// duration overrides any duration the subclass set.
		animation.setDuration(remove ? getRemoveDuration() : getAddDuration())
				.setListener(new ViewPropertyAnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(View view) {
						// Only the subclass hook runs here; the running-list bookkeeping and the
						// finished callback are done in onAnimationEnd.
						if (remove)
							onRemoveCanceled(holder);
						else
							onAddCanceled(holder);
					}

					@Override
					public void onAnimationEnd(View view) {
						// The listener is cleared first because ViewCompat.animate can hand out
						// the same animator for this view again later.
						animation.setListener(null);
						running.remove(holder);
						if (remove)
							dispatchRemoveFinished(holder);
						else
							dispatchAddFinished(holder);
						// After this holder, the batch counts as finished only if no queued or
						// running holder remains.
						dispatchFinishedWhenDone();
					}
				}).start();
	}

	@Override
	public void endAnimation(RecyclerView.ViewHolder holder) {
		// Any running animation on the item view is canceled first, and its listener's handlers
		// update the running list.
		ViewCompat.animate(holder.itemView).cancel();
		// A holder still in a queue never started, so the cancel hook and the finished callback
		// are called directly here.
		if (pendingRemoves.remove(holder)) {
			onRemoveCanceled(holder);
			dispatchRemoveFinished(holder);
		}
		if (pendingAdds.remove(holder)) {
			onAddCanceled(holder);
			dispatchAddFinished(holder);
		}
		// Also sends the global finished callback if this was the last holder.
		dispatchFinishedWhenDone();
	}

	@Override
	public void endAnimations() {
		// Copies are iterated because endAnimation removes entries from the queues being walked.
		for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(pendingRemoves))
			endAnimation(holder);
		for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(pendingAdds))
			endAnimation(holder);
		// Running holders are stopped through their view animators, and their end handlers take
		// them out of the running list.
		for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(running))
			ViewCompat.animate(holder.itemView).cancel();
		// Called after all the cancels, without checking isRunning.
		dispatchAnimationsFinished();
	}

	@Override
	public boolean isRunning() {
		// True while any holder is queued or animating. Holders enter running before the queues
		// are cleared, so the value does not drop during that hand-off.
		return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !running.isEmpty();
	}

	/**
	 * End check shared by onAnimationEnd and endAnimation; it sends the finished callback only
	 * when all three lists are empty.
	 */
	private void dispatchFinishedWhenDone() {
		if (!isRunning())
			dispatchAnimationsFinished();
	}
}
