/*
 * Base for item animators. It stores per-type durations and the callback into the RecyclerView,
 * and declares the hooks subclasses implement. `dispatchRemoval` is the shared step that hands a
 * finished holder back to the RecyclerView and its recycler.
 */
package recyclerview.animation;

import android.view.View;

import androidx.emoji2.text.v_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.ads.c0_2;
import com.google.android.gms.internal.ads.t0_2;

import compat.clip.ContentInfoWrapper;

import java.util.ArrayList;

import recycling.ViewRecycler;

public abstract class ItemAnimatorBase {
    /**
     * Null until set; `dispatchRemoval` does nothing while it is null.
     */
    public AdapterState callback;
    public ArrayList pendingItems;
    public long addDuration;
    public long removeDuration;
    public long moveDuration;
    public long changeDuration;

    /**
     * Acts only on a holder that is not invalid, lacks flag bit 4 and has an owning RecyclerView;
     * that RecyclerView receives it through `G`.
     */
    public static void clearFromRecycler(ViewHolder viewHolder) {
        int flags = viewHolder.flags;
        if (!viewHolder.isInvalid() && (flags & 4) == 0) {
            RecyclerView recyclerView = viewHolder.ownerRecyclerView;
            if (recyclerView != null) {
                recyclerView.G(viewHolder);
            }
        }
    }

    /**
     * Makes the holder recyclable. It drops the shadowed link unless a shadowing link is also set,
     * and always clears the shadowing link. Holders with flag 0x10 stop there.
     */
    public final void dispatchRemoval(ViewHolder viewHolder) {
        boolean removed;
        AdapterState callback = this.callback;
        if (callback == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView)callback.owner;
        viewHolder.setIsRecyclable(true);
        View view = viewHolder.itemView;
        if (viewHolder.shadowedHolder != null && viewHolder.shadowingHolder == null) {
            viewHolder.shadowedHolder = null;
        }
        viewHolder.shadowingHolder = null;
        if ((viewHolder.flags & 0x10) != 0) return;
        ViewRecycler recycler = recyclerView.b;
        // Between `e0` and `f0`, a view that is no longer a child is passed to K, as is a child
        // whose index makes `bucket.m` true. Either one is then unscrapped and recycled.
        recyclerView.e0();
        v_2 childHelper = recyclerView.e;
        t0_2 bucket = (t0_2)childHelper.c;
        ContentInfoWrapper childCallback = (ContentInfoWrapper)childHelper.b;
        int index = ((RecyclerView)childCallback.value).indexOfChild(view);
        if (index == -1) {
            childHelper.K(view);
            removed = true;
        } else {
            removed = false;
            if (bucket.m(index)) {
                bucket.q(index);
                childHelper.K(view);
                childCallback.removeChildAt(index);
                removed = true;
            }
        }
        if (removed) {
            ViewHolder removedHolder = RecyclerView.J(view);
            recycler.unscrap(removedHolder);
            recycler.recycle(removedHolder);
        }
        // `f0` receives true when nothing was removed. A holder that stayed but is temporarily
        // detached is then removed as a detached view.
        recyclerView.f0(!removed);
        if (removed) return;
        if (!viewHolder.isTmpDetached()) return;
        recyclerView.removeDetachedView(view, false);
    }

    public abstract boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, c0_2 preInfo, c0_2 postInfo);

    public abstract void endAnimation(ViewHolder viewHolder);

    public abstract void endAnimations();

    public abstract boolean isRunning();
}
