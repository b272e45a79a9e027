package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.recycler.ViewHolder;

/**
 * Stand-in for androidx.recyclerview.widget.RecyclerView: a ViewGroup with its item animator (P3)
 * and recycler (b); f keeps a holder's view attached while it animates, T posts the animation pass.
 */
public class RecyclerView extends ViewGroup {
    public Object P3;
    public final Recycler b = new Recycler();
    public final ArrayList<ViewHolder> animating = new ArrayList<>();
    private final Runnable animationPass = new Runnable() {
        @Override
        public void run() {
            if (P3 instanceof Runnable) {
                ((Runnable) P3).run();
            }
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public static class Recycler {
        public final ArrayList<ViewHolder> scrap = new ArrayList<>();

        public void unscrapView(ViewHolder holder) {
            scrap.remove(holder);
        }
    }

    public void f(ViewHolder holder) {
        if (holder.itemView.getParent() == null) {
            addView(holder.itemView);
        }
        animating.add(holder);
    }

    public void T() {
        postOnAnimation(animationPass);
    }

    /**
     * Lays out nothing, so children keep the bounds they have, unlike RecyclerView's layout
     * manager pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
