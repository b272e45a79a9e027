/*
 * Runs on a pool thread. It skips the work if the image view no longer carries this task's id;
 * otherwise it loads or decodes a bitmap, stores it in the gallery cache under the file's path,
 * and hands it to BitmapResult with the task's tag. A failure of any kind ends quietly, with no
 * bitmap delivered.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;

import app.filebrowser.ExtendedFile;
import decoder.DecodedBitmap;
import decoder.ImageDecoder;
import tasks.ViewTask;

/**
 * Decodes the thumbnail of one grid cell on the gallery's pool and hands it to the cell through
 * the gallery's handler, unless the cell was rebound meanwhile. Media store entries use the
 * system's thumbnails.
 */
public final class ThumbnailTask extends ViewTask {
    public final ExtendedFile file;
    public final GalleryAdapter adapter;
    public final int size;
    public final LinearLayout layout;
    public final double id;
    public final GalleryFragment gallery;
    public final ExtendedImageView imageView;

    public ThumbnailTask(LinearLayout view, int position, ExtendedFile file, GalleryAdapter adapter, int size,
                         LinearLayout layout, double id, GalleryFragment gallery, ExtendedImageView imageView) {
        super(view, position);
        this.file = file;
        this.adapter = adapter;
        this.size = size;
        this.layout = layout;
        this.id = id;
        this.gallery = gallery;
        this.imageView = imageView;
    }

    @Override
    public void execute() {
        // The cell shows another file by now.
        if (!imageView.hasImageId(id)) {
            return;
        }
        Bitmap bitmap = null;
        try {
            if (gallery.isMediaStore()) {
                // loadThumbnail gets the square root of size, e.g. 65536 gives 256, while the
                // decoder below gets size itself.
                bitmap = GalleryAdapter.Companion.loadThumbnail(adapter, file, (int) Math.sqrt(size));
            } else {
                BitmapData data = ImageDecoder.decode(file, ImageDecoder.createDefaultThumbInfo(gallery.hostContext, size));
                if (data != null) {
                    bitmap = data.getBitmap();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        // The bitmap is cached before delivery, keyed by the file's full string form.
        GalleryFragment.galleryCache.put(file.toString(), new DecodedBitmap(bitmap));
        new BitmapResult(tag, file, imageView, layout, id, gallery).deliverBitmap(bitmap);
    }
}
