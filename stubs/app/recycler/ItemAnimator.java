package app.recycler;

import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for RecyclerView's DefaultItemAnimator: pending additions and removals, and moves run
 * with the view's own animator. run() plays the pending work.
 */
public class ItemAnimator implements Runnable {
    public final ArrayList<ViewHolder> pendingAdditions = new ArrayList<>();
    public final ArrayList<ViewHolder> pendingRemovals = new ArrayList<>();

    public void resetAnimation(ViewHolder holder) {
        holder.itemView.animate().cancel();
    }

    /** Starts the view at its old place and returns true: a move was queued. */
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Starts at once and returns true even for a zero move, while DefaultItemAnimator then
        // returns false and otherwise waits for runPendingAnimations.
        View view = holder.itemView;
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        view.animate().translationX(0f).translationY(0f).start();
        return true;
    }

    @Override
    public void run() {
        for (ViewHolder holder : pendingAdditions) {
            holder.itemView.animate().alpha(1f).start();
        }
        pendingAdditions.clear();
        for (ViewHolder holder : pendingRemovals) {
            holder.itemView.animate().alpha(0f).start();
        }
        pendingRemovals.clear();
    }
}
