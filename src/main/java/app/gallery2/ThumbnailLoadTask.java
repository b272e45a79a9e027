/*
 * A background job, queued by CameraToggle.getView, that builds the thumbnail for one cell. For an
 * MTP object it fetches the thumbnail stored on the device; for a file it decodes through
 * ImageDecoder. Both results are scaled with the same size and mode. If the image view no longer
 * carries the position, the result is dropped. Otherwise the bitmap is cached under the position
 * string and set on the UI thread. A missing result posts a placeholder, and unless an early
 * return fires, a layout step is posted at the end.
 */
package app.gallery2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.mtp.MtpObjectInfo;
import android.view.View;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.Threading.AdapterTask;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;

import decoder.ImageDecoder;

public final class ThumbnailLoadTask
        extends AdapterTask
  {
    public final Object source;
    public final ExtendedImageView imageView;
    public final int position;
    public final View cell;
    public final View loadingView;
    public final CameraToggle owner;

    @Override
    public void onExecute()
    {
      ExtendedImageView image = this.imageView;
      int pos = this.position;
      CameraToggle toggle = this.owner;
      Activity activity = toggle.activity;
      try {
          Bitmap source = null;
          // Both sources use the same size and scale mode.
          int size = 20000;
          int scaleMode = 2;
          if (this.source instanceof MtpObjectInfo) {
              MtpObjectInfo object = (MtpObjectInfo) this.source;
              // The device thumbnail is fetched only when it has a compressed size and the image
              // has a pixel width; otherwise the source stays null and ends in the placeholder
              // path.
              if (object.getThumbCompressedSize() != 0
                      && object.getImagePixWidth() != 0
              ) {
                  byte[] data = toggle.device.getThumbnail(object.getObjectHandle());
                  // If the bytes cannot be decoded, this gives null, and that also leads to the
                  // placeholder.
                  source = BitmapFactory.decodeByteArray(data, 0, data.length);
                  if (source != null) {
                      source = new BitmapData(activity, source, 1).scale(size, scaleMode).getBitmap();
                  }
              }
          } else {
              BitmapData data = ImageDecoder.decode(
                      (ExtendedFile) this.source,
                      ImageDecoder.createDefaultThumbInfo(activity, size));
              // A null or invalid decode leaves the source null.
              if (data != null && data.isValid()) {
                  data.scale(size, scaleMode);
                  source = data.getBitmap();
              }
          }
          // the image view may have been recycled for another cell
          if (!image.hasImageId(pos)) {
              return;
          }
          if (source == null) {
              // The throw sends the no-image case into the catch block, so both failure kinds
              // share the placeholder path.
              throw new Throwable();
          }
          BitmapData imagebs = new BitmapData(activity, source, 2);
          toggle.cache.put("" + pos, imagebs);
          // onExecute runs on the executor, so the view update is posted to the UI thread.
          activity.runOnUiThread(() -> image.setImageBitmapData(imagebs));
      } catch (Throwable throwable) {
          if (!image.hasImageId(pos)) {
              return;
          }
          activity.runOnUiThread(new ThumbnailRunnable(this, 0));
      }
      // Runs after either a success or a placeholder, so the loading indicator is always hidden in
      // those cases.
      activity.runOnUiThread(new ThumbnailRunnable(this, 1));
    }

    public ThumbnailLoadTask
            (
                    final CameraToggle CameraToggle,
                    final View view,
                    final int index,
                    final Object source,
                    final ExtendedImageView imageView,
                    final int position,
                    final View cell,
                    final View loadingView)
    {
      // The base task receives the view and the index; the remaining fields are what onExecute
      // reads.
      super(view, index);
      this.owner = CameraToggle;
      this.source = source;
      this.imageView = imageView;
      this.position = position;
      this.cell = cell;
      this.loadingView = loadingView;
    }
  }
