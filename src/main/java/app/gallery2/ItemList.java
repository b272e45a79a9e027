/*
 * Adapts data for both list views and a pager from one of two sources: an array of NetworkEntry,
 * or a list wrapped into ImageSlot entries. Count and emptiness consult the array first and fall
 * back to the entries. Views come from renderListener; when it is missing, a TextView holding an
 * instruction is returned. Selection is stored on each ImageSlot and read through toEntryArray.
 * updateList replaces the entries, notifies, and then runs updateListener.
 */
package app.gallery2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.compat.MaskLayer;
import app.gallery.ImageSlot;
import app.gallery.NetworkEntry;
import app.gallery.SelectionCallback;
import app.pager.PagerAdapterBase;
import app.pager.PagerView;

import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.List;

public final class ItemList
    extends PagerAdapterBase
    implements ListAdapter, SelectionCallback, SpinnerAdapter, SectionIndexer, PcHelloTask
  {
    public final Context context;
    /**
     * Static, so once decoded the icon is shared by every instance.
     */
    public static Bitmap folderIcon;
    public MaskLayer renderListener;
    public SharedPreferences preferences;
    public ActionMode actionMode;
    /**
     * Holds ImageSlot objects produced by ImageSlot.wrapAll, and each one carries its own selected
     * flag.
     */
    public ArrayList entries;
    /**
     * When this is non-null it takes precedence over entries in getCount and isEmpty.
     */
    public NetworkEntry[] items;
    public Runnable updateListener;

    @Override
    public boolean isItemSelectable
      (
        int position
      )
      {
        // Copies the whole list into an array on each call, then reads a single element from it.
        return this.toEntryArray()[position].selected;
      }

    @Override
    public boolean areAllItemsEnabled()
      {
        return true;
      }

    @Override
    public void setSelectedCount
      (
              int position
      )
    {
        // Directories are skipped, so they can never become selected.
        if (this.toEntryArray()[position].file.isDirectory())
            return;

        // The array holds the same ImageSlot objects as the list, so setting the flag here changes
        // the stored entry.
        this.toEntryArray()[position].selected = true;
    }

    @Override
    public synchronized void updateList(List collector) {
        this.entries = new ArrayList();
        // A null collector leaves the list empty instead of keeping the old entries.
        if (collector != null)
            this.entries.addAll(ImageSlot.wrapAll(collector));

        Log.d("files", "list updated " + this.entries.size());
        // Notifies before running the listener, so the listener sees the adapter already updated.
        this.notifyChanged();
        if (this.updateListener != null) {
            this.updateListener.run();
        }
    }

    @Override
    public int getItemViewType
      (
        int HEADER_THREAD
      )
      {
        return 0;
      }

    @Override
    public ActionMode getActionMode()
      {
        return this.actionMode;
      }

    @Override
    public void removeItem
      (
        PagerView viewPager,
        Object HEADER_THREAD
      )
      {
        // The object is the view that instantiateItem added, so it can be removed directly.
        viewPager.removeView((View)HEADER_THREAD);
      }

    @Override
    public int getCount()
      {
        return this.items != null
            ?
                this.items.length
            :
                this.entries.size();
      }

    @Override
    public View getDropDownView
      (
        int HEADER_THREAD,
        View view,
        ViewGroup NetworkHeader_To_Server
      )
      {
        return null;
      }

    @Override
    public Object getItem
      (
        int HEADER_THREAD
      )
      {
        return null;
      }

    @Override
    public long getItemId
      (
        int i
      )
      {
        return i;
      }

      @Override
      public int getPositionForSection(int section) {
          throw new NullPointerException();
      }

      @Override
      public int getSectionForPosition(int position) {
          throw new NullPointerException();
      }

    @Override
    public Object[] getSections()
      {
        return null;
      }

    @Override
    public View getView
      (
        int HEADER_THREAD,
        View view,
        ViewGroup NetworkHeader_To_Server
      )
      {
        View HEADER_THREAD2;
        if (this.renderListener != null)
          {
            HEADER_THREAD2 = this.renderListener.getView(HEADER_THREAD, view, NetworkHeader_To_Server);
          }
        else
          {
            TextView text = new TextView(this.context);
            text.setText("No onRenderListener set, use setOnRenderListener before assigning this adapter!");
            HEADER_THREAD2 = text;
          }
        return HEADER_THREAD2;
      }

    @Override
    public int getViewTypeCount()
      {
        return 1;
      }

    @Override
    public boolean hasStableIds()
      {
        return false;
      }

    @Override
    public View instantiateItem
      (
        PagerView pager,
        int HEADER_THREAD
      )
      {
        View view = this.getView(HEADER_THREAD, null, pager);
        // The view id is set to the position so the page can be matched to its index.
        view.setId(HEADER_THREAD);
        pager.addView(view);
        return view;
      }

    @Override
    public boolean isViewFromObject
      (
        View v,
        Object HEADER_THREAD
      )
      {
        // instantiateItem returns the view itself as the page key, so pages are matched by
        // identity.
        return v == HEADER_THREAD;
      }

    @Override
    public boolean isEmpty()
      {
        return this.items != null ? this.items.length == 0 : (this.entries == null || this.entries.size() == 0);
      }

    @Override
    public boolean isEnabled
      (
        int HEADER_THREAD
      )
      {
        return true;
      }

    public final ImageSlot[] toEntryArray()
      {
        return
          (ImageSlot[]) this.entries.toArray(new ImageSlot [this.entries.size()]);
      }

    public final void loadRenderOptions()
      {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The folder icon is decoded if either folder-image preference is on. The defaults are on
        // for local folders and off for network folders.
        if
        (
          this.preferences.getBoolean("renderFolderImages", true)
          ||
          this.preferences.getBoolean("renderFolderImagesNetwork", false)
        )
          {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half the width and half the height, which quarters the
            // pixel count.
            options.inSampleSize = 2;
            options.inDither = true;
            // Only the first instance that passes the preference check decodes the icon.
            if (ItemList.folderIcon == null)
                ItemList.folderIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.folder, options);
          }
      }

    public ItemList
      (
        Context context,
        NetworkEntry[] serverEntries
      )
      {
        this.context = context;
        // entries is not set here, so count and emptiness come from this array.
        this.items = serverEntries;
        this.loadRenderOptions();
      }

    public ItemList
      (
        Context context,
        List files
      )
      {
        this.context = context;
        // A null list gives an empty entries list, so items stays null and count falls back to
        // entries.
        if (files == null)
            this.entries = new ArrayList();
        else
          this.entries = new ArrayList
          (
            ImageSlot.wrapAll(files)
          );

        this.loadRenderOptions();
      } // end ItemList
  } // end ItemList
