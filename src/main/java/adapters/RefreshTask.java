/*
 * Passes items to ArrayAdapter and keeps the same array in a public field. callback is not final,
 * so the owner can swap it after construction.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elrelia.component.persistence.PictureObject;

/**
 * List of stored XMP presets with a delete button per row (DeleteOnClickListener action 0);
 * callback runs after a row was deleted, to reload the list.
 */
public class RefreshTask extends ArrayAdapter<PictureObject> {
    public final PictureObject[] items;
    public Runnable callback;

    public RefreshTask(Context context, int resource, PictureObject[] items, Runnable callback) {
        super(context, resource, items);
        this.items = items;
        this.callback = callback;
    }
}
