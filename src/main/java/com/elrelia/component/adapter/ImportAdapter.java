/*
 * Shows the photos found on a camera or other import source in a GridView, so the user can pick
 * which ones to import. The constructor loads the file list once, either from a mounted path as
 * ExtendedFile items or over MTP as MtpObjectInfo items, and sorts it. After that the list does
 * not change and no observers are ever notified. Checked state lives in the GridView, and the
 * adapter reads and writes it there. Thumbnails are decoded on a background executor, stored in a
 * ThumbnailCache keyed by position and posted back to the image view on the UI thread, with a
 * no-picture icon when decoding fails.
 */
package com.elrelia.component.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.os.Handler;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrelia.component.Threading.AdapterTask;
import com.elrelia.component.Threading.ThreadExecutor;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.activity.cameraImport;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.BitmapDataIcon;
import com.elrelia.component.decoder.v2.DecoderInfoFactory;
import com.elrelia.component.decoder.v2.DecoderV2;
import com.elrelia.component.decoder.v2.IBitmapData;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.filesystem.FileSystem;
import com.elrelia.component.general.MultiSelect;
import com.elrelia.component.general.StyleApp;
import com.elrelia.component.general.ThumbnailCache;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class ImportAdapter implements ListAdapter, MultiSelect.Adapter {

    /**
     * Size limit passed to the thumbnail decoder and to BitmapData.scale for every thumbnail.
     */
    public static final int MAX_THUMB_RESOLUTION = 20 * 1000;
    private final ThreadExecutor adapterThreads = new ThreadExecutor(1, 5);
    private final Activity activity;
    private final MtpDevice device;
    private final int storageId;
    private final FileSystem.MountPoint mountPoint;
    private final ArrayList<Object> files;
    private final ThumbnailCache cache;
    private final Bitmap noPicture;
    private final GridView gridView;
    private DrmManagerClient.OnErrorListener listener;
    private Runnable onError;
    private ActionMode multiSelectActionMode;

    public ImportAdapter(GridView gridView, final cameraImport activity, MtpDevice device, int storageId,
                         FileSystem.MountPoint mountPoint,
                         final Handler handler,
                         boolean includeSubfolders, String fileTypeFilter) {
        this.activity = activity;
        this.device = device;
        this.storageId = storageId;
        this.mountPoint = mountPoint;
        this.gridView = gridView;
        // Column count follows the gallery's row setting for this activity.
        gridView.setNumColumns(Gallery.getImageRowCount(activity));

        // Get and store all files from directory.
        Collection collection;
        // A mount point yields ExtendedFile entries. Without one, the MTP device is listed
        // starting from parent -1, which yields MtpObjectInfo entries.
        if (mountPoint != null) {
            collection = activity.getFilesFromDevice(new ExtendedFile(mountPoint.getPath(), activity), includeSubfolders, fileTypeFilter, handler);
        } else {
            collection = activity.getOnlyFilesFromDevice(device, storageId, -1, includeSubfolders, fileTypeFilter, handler);
        }
        files = new ArrayList<>(collection);

        // Make sure there is a nopicture icon
        noPicture = StyleApp.getResourceAndApplyFolderFilter(activity, R.drawable.nopicture);

        // Sort files
        Collections.sort(files, new Comparator<Object>() {
            @Override
            public int compare(Object e1, Object e2) {
                // Oldest first by modification date, with ties broken by case-insensitive name:
                // two files with equal dates, b.JPG and A.jpg, sort as A.jpg then b.JPG. Both
                // elements are cast to the type of e1, so the list must hold only one kind.
                if (e1 instanceof MtpObjectInfo) {
                    MtpObjectInfo o1 = (MtpObjectInfo) e1;
                    MtpObjectInfo o2 = (MtpObjectInfo) e2;
                    if (o1.getDateModified() != o2.getDateModified())
                        return o1.getDateModified() <= o2.getDateModified() ? -1 : 1;
                    else
                        return o1.getName().compareToIgnoreCase(o2.getName());
                } else if (e1 instanceof ExtendedFile) {
                    ExtendedFile o1 = (ExtendedFile) e1;
                    ExtendedFile o2 = (ExtendedFile) e2;
                    if (o1.getDateModified() != o2.getDateModified())
                        return o1.getDateModified() <= o2.getDateModified() ? -1 : 1;
                    else
                        return o1.getName().compareToIgnoreCase(o2.getName());
                } else {
                    // If we reach this we have a problem
                    return 0;
                }
            }
        });

        cache = ThumbnailCache.useDefaultSize(activity);
    }

    public static String getFileType(MtpObjectInfo device) {
        return getFileType(device.getName());
    }

    /**
     * Takes the text after the last dot, lowercased: IMG_01.JPG gives jpg, photo.tar.gz gives gz,
     * and a name with no dot gives the whole name lowercased.
     */
    public static String getFileType(String name) {
        String[] split = name.split("\\.");
        return split[split.length - 1].toLowerCase();
    }

    /**
     * Items report as disabled, so taps are handled by the click listeners each cell sets in
     * getView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean getChecked(int position) {
        // Selection is read from the GridView's checked state, not kept in the adapter.
        return gridView.isItemChecked(position);
    }

    /**
     * Collects each distinct file type once, in sorted order; for example jpg, nef, jpg gives jpg,
     * nef.
     */
    public SortedSet<String> getContainingFiletypes() {
        int i = 0;
        SortedSet<String> filetypes = new TreeSet<>();
        for (@SuppressWarnings("unused") Object item : files) {
            filetypes.add(getFiletypeAt(i));
            i++;
        }
        return filetypes;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    public String getFiletypeAt(int index) {
        Object file = files.get(index);

        // MTP items take their type from the name. ExtendedFile items use their extension,
        // lowercased so both kinds compare alike.
        if (file instanceof MtpObjectInfo)
            return getFileType((MtpObjectInfo) file);
        else
            return ((ExtendedFile) file).getFileExtension().toLowerCase();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ActionMode getMultiSelectActionMode() {
        return multiSelectActionMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not reused, so each call builds
        // its own views and may start its own task.
        final View cell = activity.getLayoutInflater().inflate(R.layout.cell, null);

        // A long press enters multi-select through the shared helper; a plain click toggles the
        // GridView check state for this position.
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiSelect.multiSelectLongPress(gridView, ImportAdapter.this, position);
                return true;
            }
        });

        final View tick = cell.findViewById(R.id.icon_tick);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.setItemChecked(position, !gridView.isItemChecked(position));
            }
        });

        final TextView label = (TextView) cell.findViewById(R.id.text);
        final ExtendedImageView img = (ExtendedImageView) cell.findViewById(R.id.image);

        // Reports the missing list through the callback set by setOnErrorListener and returns the
        // cell unfilled.
        if (files == null) {
            onError.run();
            return cell;
        }

        tick.setVisibility(getChecked(position) ? View.VISIBLE : View.GONE);
        cell.setBackgroundColor(getChecked(position) ? Gallery.SELECTED_COLOR : 0);

        final View loadingView = cell.findViewById(R.id.loadingCell);

        // Get/set cell properties
        Object file = files.get(position);
        String filename = file == null ? "" : (file instanceof MtpObjectInfo ? ((MtpObjectInfo) file).getName() : ((ExtendedFile) file).getName());

        label.setText(filename);

        img.resetViewState();

        // Set icon id to cells position
        img.setId((double) position);
        img.setImageName(filename);
        img.setImageBitmap(null);
        img.setViewType(1);

        Preferences.setThumbnailScale(img);

        // Calculate size based on the padding, so the cell hakes up the whole column
        float cellSize = GalleryFragment.getCellWidth(gridView);
        // Cells are half again as tall as they are wide: a 200 px column gives 200 + 100 = 300 px.
        float extraSize = cellSize * .5f;

        int size = (int) (cellSize + extraSize);
        cell.setLayoutParams(new AbsListView.LayoutParams(-1, size));
        tick.setVisibility(getChecked(position) ? View.VISIBLE : View.GONE);

        // Now set image if already in cache
        IBitmapData bitmap = cache.get(position + "");
        // Entries cached under the position string are shown at once, with no background task.
        // Cached no-picture icons are included, so a failed thumbnail is not tried again.
        if (bitmap != null) {
            img.setImageBitmapData(bitmap);
            return cell;
        }

        // The spinner stays visible until the final UI-thread step of the task hides it.
        loadingView.setVisibility(View.VISIBLE);

        // Render picture
        adapterThreads.execute(new AdapterTask(cell, position) {
            @Override
            public void onExecute() {
                try {
                    Bitmap thumb = null;
                    if (file instanceof MtpObjectInfo) {
                        MtpObjectInfo mtpFile = (MtpObjectInfo) file;
                        // Device thumbnails are fetched only when the object reports a compressed
                        // thumbnail size and an image width. Otherwise thumb stays null and the
                        // no-picture path runs.
                        if (mtpFile.getThumbCompressedSize() != 0 && mtpFile.getImagePixWidth() != 0) {
                            byte[] data = device.getThumbnail(mtpFile.getObjectHandle());
                            thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (thumb != null)
                                thumb = new BitmapData(activity, thumb, 1).scale(MAX_THUMB_RESOLUTION, 2).getBitmap();
                        }
                    } else {
                        // Other files go through the decoder with thumbnail settings; an invalid
                        // result leaves thumb null.
                        BitmapData image = DecoderV2.decode((ExtendedFile) file, DecoderInfoFactory.decodeThumb(activity, MAX_THUMB_RESOLUTION));
                        if (image != null && image.isValid()) {
                            image.scale(MAX_THUMB_RESOLUTION, 2);
                            thumb = image.getBitmap();
                        }
                    }

                    // If the imagePosition has changed, this image is not needed anymore, so let the thread terminate here,
                    // this way we can control the flow of our thread
                    if (!img.idMatch(position)) return;

                    if (thumb != null) {
                        // Cached before posting, so a later getView for this position finds it
                        // without decoding again.
                        final BitmapData data = new BitmapData(activity, thumb, 2);
                        cache.put(position + "", data);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img.setImageBitmapData(data);
                            }
                        });
                    } else {
                        // Throwing here sends the null-thumbnail case into the catch block, so a
                        // missing thumbnail and a decode error share one fallback.
                        throw new Throwable();
                    }

                } catch (Throwable err) {
                    // If the imagePosition has changed, this image is not needed anymore, so let the thread terminate here,
                    // this way we can control the flow of our thread
                    if (!img.idMatch(position)) return;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Update image view to nopicture, without animation
                            final BitmapDataIcon data = BitmapDataIcon.getNoPicture(activity, null);
                            cache.put(position + "", data);
                            img.setImageBitmapData(data);
                        }
                    });
                }

                // Runs after both success and the fallback, but not after either early return on
                // an id mismatch, which leaves that cell's loading view showing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redo layout params
                        float cellSize = GalleryFragment.getCellWidth(gridView);
                        float extraSize = cellSize * .5f;

                        int size = (int) (cellSize + extraSize);
                        cell.setLayoutParams(new AbsListView.LayoutParams(-1, size));
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
        return cell;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and they stay stable because the sorted list never changes after
        // construction.
        return true;
    }

    @Override
    public boolean isEmpty() {
        return files == null || files.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Observers are never kept, since the data set never changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void setChecked(int position, boolean checked) {
        gridView.setItemChecked(position, checked);
    }

    /**
     * Reads the GridView check state for the position without changing it.
     */
    public boolean setChecked(int position) {
        return gridView.isItemChecked(position);
    }

    /**
     * Checks exactly the items whose type equals the given one and unchecks all others. Types are
     * compared as lowercase strings, so pass jpg rather than JPG.
     */
    public void setMarkStatusByFiletype(String filetype) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            boolean checked = getFiletypeAt(i).equals(filetype);
            gridView.setItemChecked(i, checked);
        }
    }

    public void setMarkStatusToAll(boolean checked) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            gridView.setItemChecked(i, checked);
        }
    }

    @Override
    public void setMultiSelectActionMode(ActionMode multiSelectActionMode) {
        this.multiSelectActionMode = multiSelectActionMode;
    }

    public void setOnErrorListener(Runnable onError) {
        this.onError = onError;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
