/*
 * Decodes one folder entry's thumbnail off the UI thread, asking the decoder for the image view's
 * pixel area. It hands the bitmap to the UI thread in a TaskRunnable of kind 11, and only while
 * the view still carries the token it was started with, so a recycled row is not given another
 * folder's image.
 */
package com.elrelia.component.activity;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;

import decoder.ImageDecoder;
import app.dispatch.TaskRunnable;
import app.filebrowser.ExtendedFile;

public final class FolderThumbnailLoader extends Thread {
    public final FolderAdapter adapter;
    public final int position;
    public final ExtendedImageView imageView;
    public final double token;

    public FolderThumbnailLoader(FolderAdapter folderAdapter, int i, ExtendedImageView extendedImageView, double d) {
        this.adapter = folderAdapter;
        this.position = i;
        this.imageView = extendedImageView;
        this.token = d;
    }

    @Override
    public final void run() {
        PickFolder owner = (PickFolder) this.adapter.owner;
        // The size hint is width times height of the view, which is 0 if the view has not been
        // laid out yet.
        BitmapData decode = ImageDecoder.decode((ExtendedFile) ((FolderEntry[]) this.adapter.view)[this.position].file, ImageDecoder.createDefaultThumbInfo(owner.activity, this.imageView.getWidth() * this.imageView.getHeight()));
        // Only deliver the bitmap if the view still shows the row that requested it
        if (this.imageView.hasImageId(this.token) && decode != null && decode.getBitmap() != null) {
            owner.runOnUiThread(new TaskRunnable(this, 11, decode));
        }
    }
}
