/*
 * Cleans up after one item animation and reports it to the owning ItemAnimator. `mode` is fixed by
 * which constructor is used. Mode 0, built with the animator before the view, restores alpha at
 * the end and drops the holder from removeAnimations. Mode 1, built with the view first, restores
 * alpha only on cancel and drops the holder from addAnimations at the end. Both modes then call
 * `dispatchRemoval` and `dispatchFinishedWhenDone`.
 */
package recyclerview.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimatorCleanupListener
extends AnimatorListenerAdapter {
    public final ItemAnimator owner;
    public final int mode;
    public final ViewPropertyAnimator animator;
    public final View view;
    public final ViewHolder item;

    public AnimatorCleanupListener(ItemAnimator itemAnimator, ViewHolder viewHolder, ViewPropertyAnimator viewPropertyAnimator, View view) {
        this.mode = 0;
        this.owner = itemAnimator;
        this.item = viewHolder;
        this.animator = viewPropertyAnimator;
        this.view = view;
    }

    /**
     * Only mode 1 resets alpha to 1 on cancel, so its view is not left at a partial alpha. Mode 0
     * keeps the adapter's default behavior.
     */
    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.mode) {
            default: {
                super.onAnimationCancel(animator);
                return;
            }
            case 1: 
        }
        this.view.setAlpha(1.0f);
    }

    /**
     * Detaching the listener first matters because the view's ViewPropertyAnimator is shared.
     * Without it, this listener would fire again for the view's later animations.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            default: {
                this.animator.setListener(null);
                ItemAnimator owner = this.owner;
                ViewHolder viewHolder = this.item;
                owner.dispatchRemoval(viewHolder);
                owner.addAnimations.remove(viewHolder);
                owner.dispatchFinishedWhenDone();
                return;
            }
            case 0: 
        }
        this.animator.setListener(null);
        this.view.setAlpha(1.0f);
        ItemAnimator owner = this.owner;
        ViewHolder viewHolder = this.item;
        owner.dispatchRemoval(viewHolder);
        owner.removeAnimations.remove(viewHolder);
        owner.dispatchFinishedWhenDone();
    }

    /**
     * Both modes only call `getClass` on the owner, so a null owner throws here.
     */
    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.mode) {
            default: {
                this.owner.getClass();
                return;
            }
            case 0: 
        }
        this.owner.getClass();
    }

    public AnimatorCleanupListener(ItemAnimator itemAnimator, ViewHolder viewHolder, View view, ViewPropertyAnimator viewPropertyAnimator) {
        this.mode = 1;
        this.owner = itemAnimator;
        this.item = viewHolder;
        this.view = view;
        this.animator = viewPropertyAnimator;
    }
}
