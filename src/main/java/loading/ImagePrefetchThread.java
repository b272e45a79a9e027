/*
 * Fills Develop's bitmap cache with the neighbours of the image at request.a, working outward one
 * step at a time. A neighbour is decoded only if its path is not cached yet. Before every
 * neighbour the loop checks that the selection still sits on the same image and that the activity
 * is not finishing.
 */
package loading;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.activity.BitmapReloadThread;
import com.elrelia.component.activity.Develop;
import com.google.android.gms.internal.ads.j2_2;

/**
 * Decodes the images next to the one just loaded in Develop (up to count on each side) into its
 * bitmap cache, so that moving to them in the filmstrip does not wait for the decoder. Stops as
 * soon as another image is shown. image is the sidecar of the loaded image.
 */
public final class ImagePrefetchThread extends Thread {
    public final j2_2 request;
    public final int count;
    public final XmpSidecar image;

    public ImagePrefetchThread(j2_2 request, int count, XmpSidecar image) {
        this.request = request;
        this.count = count;
        this.image = image;
    }

    @Override
    public void run() {
        Develop develop = ((BitmapReloadThread) request.d).develop;
        int index = request.a;
        // The order alternates between sides: with index 5 and count 2 it visits 6, 4, 7, 3.
        for (int step = 1; step <= count; step++) {
            for (int next : new int[]{index + step, index - step}) {
                if (develop.selection.current != index || develop.isFinishing()) {
                    return;
                }
                // Neighbours past either end are skipped, so at index 0 only the following images
                // are decoded.
                if (next < 0 || next >= develop.selection.getCount()) {
                    continue;
                }
                ExtendedFile file = develop.getFile(next);
                // The cache key is the file's path string; an existing entry is kept and not
                // decoded again.
                if (develop.bitmapCache.get(file.toString()) == null) {
                    develop.bitmapCache.put(file.toString(), develop.decodeBitmap(file, null, true, true));
                }
            }
        }
    }
}
