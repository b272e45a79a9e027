/*
 * Abstract base for layers told apart by an int kind that is fixed at construction. Subclasses
 * that render cells override getView. The base version throws, so a layer of another kind fails at
 * once if an adapter asks it for a row.
 */
package app.compat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * One base for two roles, told apart by kind. Kind 2 renders the cells of the list adapter it is
 * given to (wrappedAdapter; ItemList asks it for every row). Kind 4 is the handle of a correction's
 * on-image drawer: it keeps the view whose draw listener the drawer set, so the listener can be
 * removed again when the drawer is closed.
 */
public abstract class MaskLayer {
    public final int kind;
    public final boolean animate;
    /** The adapter whose cells this layer renders (kind 2). */
    public ListAdapter wrappedAdapter;
    /** The view that shows the drawer (kind 4). */
    public View imageView;

    public MaskLayer(int kind, boolean animate) {
        this.kind = kind;
        this.animate = animate;
    }

    /** Builds or refreshes the cell view for position; only kind 2 layers render cells. */
    public View getView(int position, View convertView, ViewGroup parent) {
        // The message carries the kind, for example "layer kind 4 renders no cells".
        throw new UnsupportedOperationException("layer kind " + kind + " renders no cells");
    }
}
