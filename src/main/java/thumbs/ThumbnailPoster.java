/*
 * The UI-thread step after a filmstrip thumbnail decode. It checks that the cell still carries the
 * holder's tag, then hides the holder's host view and sets the bitmap on its image view. hasEdits,
 * valid and sidecar are stored but run never reads them.
 */
package thumbs;

import android.view.View;

import app.crop.XmpSidecar;
import com.elrelia.component.activity.ImageHolder;
import decoder.BitmapHolder;

/**
 * Shows a decoded filmstrip thumbnail (ImageHolder kind 2) on the UI thread: the progress bar
 * goes and the bitmap (or the no-picture placeholder) is shown, unless the cell was meanwhile
 * rebound to another position.
 */
public final class ThumbnailPoster implements Runnable {
    public final ImageHolder holder;
    public final boolean hasEdits;
    public final BitmapHolder bitmap;
    public final boolean valid;
    public final XmpSidecar sidecar;

    public ThumbnailPoster(ImageHolder holder, boolean hasEdits, BitmapHolder bitmap, boolean valid, XmpSidecar sidecar) {
        this.holder = holder;
        this.hasEdits = hasEdits;
        this.bitmap = bitmap;
        this.valid = valid;
        this.sidecar = sidecar;
    }

    @Override
    public void run() {
        Object tag = holder.view.getTag();
        // A holder tag of 0 skips the check. Otherwise a different Integer on the view, such as 12
        // against 9, drops this result, while a null or non-Integer view tag lets it through.
        if (holder.tag != 0 && tag instanceof Integer && (Integer) tag != holder.tag) {
            return;
        }
        ((View) holder.host).setVisibility(View.GONE);
        holder.imageView.setImageBitmapData(bitmap);
    }
}
