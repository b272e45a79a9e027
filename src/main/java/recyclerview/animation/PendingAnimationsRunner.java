/*
 * Starts one queued batch of item animations and then discards the batch. Kind 0 runs moves, 1
 * runs changes, and any other value runs additions. Each branch records its holders in the
 * ItemAnimator's matching running list and attaches a listener that later cleans them up. It then
 * clears the batch and removes it from the animator's list of pending batches.
 */
package recyclerview.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;

public final class PendingAnimationsRunner
implements Runnable {
    public final int kind;
    /**
     * The batch this runner owns. `run` empties it, so a second run starts nothing.
     */
    public final ArrayList items;
    public final ItemAnimator holder;

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // Additions
                ArrayList list = this.items;
                int count = list.size();
                int index = 0;
                // Each addition fades its view to full alpha over addDuration. Its mode 1
                // AnimatorCleanupListener removes the holder from addAnimations when the fade
                // ends.
                while (index < count) {
                    Object item = list.get(index);
                    ++index;
                    ViewHolder viewHolder = (ViewHolder)item;
                    ItemAnimator itemAnimator = this.holder;
                    itemAnimator.getClass();
                    View view = viewHolder.itemView;
                    ViewPropertyAnimator animator = view.animate();
                    itemAnimator.addAnimations.add(viewHolder);
                    animator.alpha(1.0f).setDuration(itemAnimator.addDuration).setListener(new AnimatorCleanupListener(itemAnimator, viewHolder, view, animator)).start();
                }
                // The list is cleared only after the loop, so the count read before the loop stays
                // valid while iterating.
                list.clear();
                this.holder.additionsList.remove(list);
                return;
            }
            // Changes
            ArrayList list = this.items;
            ItemAnimator itemAnimator = this.holder;
            int count = list.size();
            int index = 0;
            while (index < count) {
                Object item = list.get(index);
                ++index;
                ChangeInfo changeInfo = (ChangeInfo)item;
                ArrayList changeAnimations = itemAnimator.changeAnimations;
                long duration = itemAnimator.changeDuration;
                ViewHolder oldHolder = changeInfo.oldHolder;
                View newView = null;
                View oldView = oldHolder == null ? null : oldHolder.itemView;
                ViewHolder newHolder = changeInfo.newHolder;
                if (newHolder != null) {
                    newView = newHolder.itemView;
                }
                // The old view slides by the change's offset while fading to 0. For fromX 0 and
                // toX 40 it ends at translationX 40.
                if (oldView != null) {
                    ViewPropertyAnimator oldAnimator = oldView.animate().setDuration(duration);
                    changeAnimations.add(changeInfo.oldHolder);
                    oldAnimator.translationX(changeInfo.toX - changeInfo.fromX);
                    oldAnimator.translationY(changeInfo.toY - changeInfo.fromY);
                    oldAnimator.alpha(0.0f).setListener(new ChangeAnimationListener(itemAnimator, changeInfo, oldAnimator, oldView, 0)).start();
                }
                // The new view, if present, returns to zero translation and full alpha over the
                // same duration as the old one. Both holders go into changeAnimations, with
                // listener codes 0 for old and 1 for new.
                if (newView == null) continue;
                ViewPropertyAnimator newAnimator = newView.animate();
                changeAnimations.add(changeInfo.newHolder);
                newAnimator.translationX(0.0f).translationY(0.0f).setDuration(duration).alpha(1.0f).setListener(new ChangeAnimationListener(itemAnimator, changeInfo, newAnimator, newView, 1)).start();
            }
            list.clear();
            this.holder.changesList.remove(list);
            return;
        }
        // Moves
        ArrayList list = this.items;
        int count = list.size();
        int index = 0;
        while (index < count) {
            Object item = list.get(index);
            ++index;
            MoveInfo moveInfo = (MoveInfo)item;
            ItemAnimator itemAnimator = this.holder;
            ViewHolder viewHolder = moveInfo.holder;
            int fromX = moveInfo.fromX;
            int fromY = moveInfo.fromY;
            int toX = moveInfo.toX;
            int toY = moveInfo.toY;
            itemAnimator.getClass();
            View view = viewHolder.itemView;
            int deltaX = toX - fromX;
            int deltaY = toY - fromY;
            // Only axes that moved animate back to zero. For a move from (0, 100) to (0, 160),
            // deltaX is 0, so only translationY animates; deltaY 60 goes to MoveAnimationListener.
            if (deltaX != 0) {
                view.animate().translationX(0.0f);
            }
            if (deltaY != 0) {
                view.animate().translationY(0.0f);
            }
            // `animate()` returns the view's single ViewPropertyAnimator. The duration and
            // listener set here therefore also govern the translations queued above.
            ViewPropertyAnimator animator = view.animate();
            itemAnimator.moveAnimations.add(viewHolder);
            animator.setDuration(itemAnimator.moveDuration).setListener(new MoveAnimationListener(itemAnimator, viewHolder, deltaX, view, deltaY, animator)).start();
        }
        list.clear();
        this.holder.movesList.remove(list);
    }

    public PendingAnimationsRunner(ItemAnimator itemAnimator, ArrayList list, int kind) {
        this.kind = kind;
        this.holder = itemAnimator;
        this.items = list;
    }
}
