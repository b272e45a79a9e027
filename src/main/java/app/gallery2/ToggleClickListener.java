/*
 * Toggles a FolderSubList panel held in one slot of an array shared through the given
 * FolderSubList. If the slot is filled, the panel is removed from the container, the slot is
 * cleared and the callback runs. If the slot is empty, a new FolderSubList is stored there and a
 * FolderListThread is started with this listener.
 */
package app.gallery2;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;


import com.elrelia.component.activity.GalleryHolder;

import java.util.List;

public final class ToggleClickListener
    implements View.OnClickListener
  {
    public final Activity activity;
    public final GalleryHolder host;
    public final LinearLayout container;
    public final int index;
    public final List pending;
    public final FolderSubList view;

    @Override
    public void onClick
      (
        View view1
      )
      {
        Runnable runnable = this.view.callback;
        // All listeners built on the same FolderSubList share this slots array, and index selects
        // this listener's slot.
        FolderSubList[] overlays = this.view.slots;
        FolderSubList sticker = overlays[this.index];
        if (sticker != null)
          {
            this.container.removeView(sticker);
            overlays[this.index] = null;
            if (runnable != null)
              {
                // The callback runs here only on removal; on creation it is handed to the new
                // FolderSubList.
                runnable.run();
              }
        }
        else
        {
            // The slot is filled before the thread starts, so a second click finds it occupied and
            // takes the removal branch.
            overlays[this.index] = new FolderSubList(this.activity, this.host, null, runnable);
            new FolderListThread(this).start();
          }
      }

    public ToggleClickListener
      (
        FolderSubList view,
        final int num,
        final LinearLayout layout,
        Activity activity,
        GalleryHolder host,
        final List viewHeightList
      )
      {
        this.view = view;
        this.index = num;
        this.container = layout;
        this.activity = activity;
        this.host = host;
        // Kept from the viewHeightList argument; this class itself only stores it.
        this.pending = viewHeightList;
      }

  }
