package app.recycler;

import android.view.View;

/** Stand-in for RecyclerView.ViewHolder: its view, recyclable flag and invalid flag. */
public class ViewHolder {
    public final View itemView;
    public boolean recyclable = true;
    public boolean invalid;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public void setIsRecyclable(boolean recyclable) {
        // The last call wins, unlike RecyclerView's counted calls.
        this.recyclable = recyclable;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
