package com.melvinia.beacon.internal.common.widget.refreshlayout;

/** Tells the refresh layout whether its content can still scroll up. */
public interface SwipeViewDelegate {
  boolean canChildScrollUp();
}
