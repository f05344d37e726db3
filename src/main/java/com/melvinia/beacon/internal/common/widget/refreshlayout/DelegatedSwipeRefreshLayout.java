/*
 * Lets a SwipeViewDelegate answer whether the child can still scroll up, which decides whether a
 * downward pull starts a refresh.
 */
package com.melvinia.beacon.internal.common.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class DelegatedSwipeRefreshLayout extends SwipeRefreshLayout {

  private SwipeViewDelegate viewDelegate;

  public DelegatedSwipeRefreshLayout(Context context) {
    super(context);
  }

  public DelegatedSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean canChildScrollUp() {
    // With no delegate, or after the delegate is set back to null, the stock SwipeRefreshLayout
    // check applies.
    if (viewDelegate != null) {
      return viewDelegate.canChildScrollUp();
    }

    return super.canChildScrollUp();
  }

  public void setViewDelegate(SwipeViewDelegate viewDelegate) {
    this.viewDelegate = viewDelegate;
  }
}
