/*
 * Starts a long hold on the image: if the view's hold state is still NotStarted, it sets OnHold
 * and tells holdStateListener.
 */
package com.elrelia.component.view;

public final class LongPressRunnable implements Runnable {

  public final ImageTouchListener holder;

  public LongPressRunnable(ImageTouchListener holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    if (holder.imageView.holdState != ExtendedImageView.HoldState.NotStarted)
      return;
    holder.imageView.holdState = ExtendedImageView.HoldState.OnHold;
    holder.imageView.holdStateListener.onHoldState(true);
  }
}
