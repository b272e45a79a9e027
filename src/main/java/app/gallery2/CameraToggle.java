/*
 * A grid adapter that lists the files on a camera or storage volume and picks among them. The
 * constructor collects the files, copies them into a sorted list, sets the grid's column count and
 * creates a bitmap cache. getView inflates a new cell for each position. If the cache already has
 * a thumbnail under that position's string, the cell shows it; otherwise a ThumbnailLoadTask is
 * queued on the adapter's executor, and that task fills the cache later. Which items are picked is
 * held in the GridView's checked state, not in this adapter. Items are either MtpObjectInfo or
 * ExtendedFile, and each method that reads an item branches on its type.
 */
package app.gallery2;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrelia.component.Threading.ThreadExecutor;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageVolume;
import app.gallery.BitmapCache;
import app.gallery.SelectionCallback;
import app.gallery.ViewHelper;
import app.pager.SortComparator;

import com.google.android.gms.internal.ads.xh0;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.activity.cameraImport;
import com.elrelia.component.persistence.DeleteOnClickListener;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import decoder.BitmapHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeSet;

public final class CameraToggle
    implements ListAdapter, SelectionCallback
  {
    /**
     * Holds MtpObjectInfo or ExtendedFile objects in the order the constructor sorted them. A
     * position indexes this list, and its decimal string is also the cache key.
     */
    public final ArrayList items;
    public final MtpDevice device;
    public final cameraImport activity;
    public final GridView grid;
    /**
     * getView runs this only when items is null, and then returns the bare inflated cell.
     */
    public Runnable callbacks;
    public final ThreadExecutor executor;
    /**
     * Keyed by the position as a string, so position 7 is stored under "7". ThumbnailLoadTask and
     * ThumbnailRunnable write into it, and getView reads from it.
     */
    public final BitmapCache cache;

    @Override
    public boolean isItemSelectable
      (
        int HEADER_THREAD
      )
      {
        // Reads the grid's checked flag, so selection follows the GridView and not any field of
        // the adapter.
        return this.grid.isItemChecked(HEADER_THREAD);
      }

    @Override
    public boolean areAllItemsEnabled()
      {
        return false;
      }

    @Override
    public void setSelectedCount
      (
        int HEADER_THREAD
      )
      {
        // Only ever checks the given position in the grid; it never unchecks it.
        this.grid.setItemChecked(HEADER_THREAD, true);
      }

    // lower-case file extensions of all items
    public TreeSet collectNames()
      {
        TreeSet<String> names = new TreeSet<>();
        // Because the result is a TreeSet, duplicates collapse and the extensions come out sorted.
        // For example, a.JPG, b.jpg and c.cr2 give {cr2, jpg}.
        for (Object object : this.items)
          {
            names.add
            (
                  object instanceof MtpObjectInfo
                ?
                    CameraToggle.getExtension((MtpObjectInfo) object)
                :
                    ((ExtendedFile) object).getExtension().toLowerCase()
            );
          }
        return names;
      }

    @Override
    public ActionMode getActionMode()
      {
        return null;
      }

    @Override
    public int getCount()
      {
        return this.items.size();
      }

    @Override
    public Object getItem
      (
        int HEADER_THREAD
      )
      {
        return this.items.get(HEADER_THREAD);
      }

    @Override
    public long getItemId
      (
        int i
      )
      {
        // The id equals the position, so the stable ids reported by hasStableIds depend on items
        // keeping their sorted order.
        return i;
      }

    @Override
    public int getItemViewType
      (
        int HEADER_THREAD
      )
      {
        return 0;
      }

    public void setAllChecked
      (
        boolean bl
      )
      {
        int HEADER_THREAD = 0;
        // Walks every index of items and sets each grid position to the same checked value.
        while (HEADER_THREAD < this.items.size())
          {
            this.grid.setItemChecked(HEADER_THREAD, bl);
            ++HEADER_THREAD;
          }
      }

    @Override
    public View getView(
            final int position,
            View view,
            ViewGroup parent
    )
    {
        // convertView is ignored and a fresh cell is inflated on every call, so every listener and
        // every piece of state below is applied to a new view.
        View cell = this.activity.getLayoutInflater().inflate(R.layout.cell, null);

        // Both click listeners capture this position, not the item, so they act on whatever item
        // sits at that index.
        cell.setOnLongClickListener(new CellLongClickListener(this, position));

        View tick = cell.findViewById(R.id.icon_tick);
        cell.setOnClickListener(new DeleteOnClickListener(this, position, 1));
        TextView text = (TextView) cell.findViewById(R.id.text);
        ExtendedImageView image = (ExtendedImageView) cell.findViewById(R.id.image);
        ArrayList items = this.items;
        if (items == null) {
            callbacks.run();
            return cell;
        }

        boolean checked = this.grid.isItemChecked(position);
        tick.setVisibility(checked ? View.VISIBLE : View.GONE);
        // A checked position gets the gallery's selection colour as background; any other position
        // stays transparent.
        cell.setBackgroundColor(this.grid.isItemChecked(position) ? Gallery.selectedColor : Color.TRANSPARENT);
        View loadingView = cell.findViewById(R.id.loadingCell);
        Object HEADER_THREAD = items.get(position);
        // A null item gives an empty name, which is then used for both the label and the image
        // name.
        String name = HEADER_THREAD == null
                ? ""
                : (HEADER_THREAD instanceof MtpObjectInfo
                ? ((MtpObjectInfo) HEADER_THREAD).getName()
                : ((ExtendedFile) HEADER_THREAD).getName());
        text.setText(name);
        image.reset();
        // The image carries the position as its id so that ThumbnailLoadTask can check, before
        // applying a result, that the view still belongs to this position.
        image.setId((double) position);
        image.setImageName(name);
        image.setImageBitmap(null);
        image.setViewType(1);
        Preferences.applyThumbnailScaling(image);
        // The cell height is the column width divided by 1.3, truncated, then multiplied by 1.5
        // and truncated again. For a grid 1080 wide with 3 columns: 360 / 1.3 gives 276, and 276 ×
        // 1.5 gives 414. ThumbnailRunnable applies the same formula again after loading.
        int h = (int) ((int) (this.grid.getWidth() / this.grid.getNumColumns() / 1.3) * 1.5F);
        cell.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, h));
        tick.setVisibility(this.grid.isItemChecked(position) ? View.VISIBLE : View.GONE);
        // On a cache hit the stored holder is shown at once. On a miss the loading view is shown
        // and the decode is queued, so the UI thread never decodes.
        if (this.cache.get("" + position) != null) {
            image.setImageBitmapData((BitmapHolder) this.cache.get("" + position));
        } else {
            loadingView.setVisibility(View.VISIBLE);
            ThumbnailLoadTask thumbnail = new ThumbnailLoadTask(
                    this, cell, position, HEADER_THREAD, image, position, cell, loadingView);
            executor.execute(thumbnail);
        }

        return cell;
    }

    @Override
    public int getViewTypeCount()
      {
        return 1;
      }

    @Override
    public boolean hasStableIds()
      {
        return true;
      }

    @Override
    public boolean isEmpty()
      {
        // True when items is null or has no entries.
        return this.items == null || this.items.size() == 0;
      }

    @Override
    public boolean isEnabled
      (
        int HEADER_THREAD
      )
      {
        // No position is enabled, so clicks on a cell are handled by the listeners getView
        // attaches to it.
        return false;
      }

    @Override
    public void registerDataSetObserver
      (
        DataSetObserver OPTION
      )
      {
      }

    @Override
    public void unregisterDataSetObserver
      (
        DataSetObserver OPTION
      )
      {
      }

    public static String getExtension
      (
        MtpObjectInfo info
      )
      {
        // Returns the text after the last dot, in lower case: "IMG_01.JPG" gives "jpg". A name
        // with no dot gives the whole name, so "README" gives "readme". Since split drops trailing
        // empty strings, "a." gives "a".
        String[] fields = info.getName().split("\\.");
        return fields[fields.length - 1].toLowerCase();
      }

    public CameraToggle
      (
        GridView grid,
        cameraImport activity,
        MtpDevice device,
        int storageID,
        StorageVolume item,
        xh0 filter,
        boolean showhidden,
        String forcetype
      )
      {
        super();
        // A single executor is shared by every thumbnail task that this adapter queues.
        this.executor = new ThreadExecutor(1, 5);
        this.activity = activity;
        this.device = device;
        this.grid = grid;
        grid.setNumColumns(Gallery.getColumnCount(activity));
        // A storage volume is read from its path; otherwise the files are read from the given MTP
        // storage on the device.
        HashSet files =
          item != null
            ?
              cameraImport.collectFiles(new ExtendedFile(activity, item.path), showhidden, forcetype, filter)
            :
              cameraImport.collectMtpFiles(device, storageID, -1, showhidden, forcetype, filter);

        // A HashSet has no order, so the copied list is sorted next to give fixed positions for
        // ids and cache keys.
        this.items = new ArrayList(files);
        Bitmap original = BitmapFactory.decodeResource(activity.getResources(), R.drawable.nopicture);
        Bitmap defaultBackground = ViewHelper.applyFadeFilter(original);
        Collections.sort(this.items, new SortComparator(6));
        this.cache = BitmapCache.create(activity, 1);
      } // end CameraToggle
  } // end CameraToggle
