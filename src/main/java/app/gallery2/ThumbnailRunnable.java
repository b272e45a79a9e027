/*
 * Runs on the UI thread after ThumbnailLoadTask has finished, and kind chooses the action. Kind 0
 * fades the nopicture drawable, caches the result under the task's position and shows it. Any
 * other kind resizes the cell with the grid height formula and hides the loading indicator.
 */
package app.gallery2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import android.app.Activity;
import app.gallery.ViewHelper;

import com.tssystems.photomate3.R;

import decoder.PlaceholderThumbnail;

public final class ThumbnailRunnable
        implements Runnable
  {
    public final ThumbnailLoadTask task;
    public final int kind;

    @Override
    public void run()
    {
        if (this.kind == 0) {
            // show the placeholder image
            ThumbnailLoadTask thumbnail = this.task;

            Activity activity = thumbnail.owner.activity;
            Bitmap source =
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.nopicture);
            Bitmap scaled = ViewHelper.applyFadeFilter(source);
            PlaceholderThumbnail placeholder = new PlaceholderThumbnail(scaled);
            String key = "" + thumbnail.position;
            // Once the placeholder is cached, later getView calls for this position hit the cache
            // instead of queuing another load.
            thumbnail.owner.cache.put(key, placeholder);
            thumbnail.imageView.setImageBitmapData(placeholder);
        } else {
            // resize the cell and hide the loading indicator
            ThumbnailLoadTask thumbnail = this.task;
            // The same formula getView uses. A grid 1080 wide with 4 columns gives 270 / 1.3 =
            // 207, and 207 × 1.5 gives 310.
            int h =
                    (int) ((int) (thumbnail.owner.grid.getWidth() / thumbnail.owner.grid.getNumColumns() / 1.3) * 1.5F);
            thumbnail.cell.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, h));
            thumbnail.loadingView.setVisibility(View.GONE);
        }
    }

    public ThumbnailRunnable
      (
        final ThumbnailLoadTask ThumbnailLoadTask,
        int kind
      )
      {
        this.kind = kind;
        this.task = ThumbnailLoadTask;
      }
  }
