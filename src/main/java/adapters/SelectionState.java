/*
 * Adapter for the filmstrip grid that also holds its selection state. getView reads current,
 * multiSelect, selected and exposureEditing each time it binds a cell, so changes to those fields
 * show at the next bind. A cell whose thumbnail is not cached shows a spinner and queues an
 * ImageHolder on the adapter's own executor.
 */
package adapters;

import android.content.Context;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.Threading.ThreadExecutor;
import com.elrelia.component.activity.ImageHolder;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;
import decoder.BitmapHolder;

import java.util.List;

/**
 * The filmstrip of Develop: its files, the shown one (current) and, in multi-select mode, the
 * selected ones. Thumbnails are decoded by ImageHolder (kind 2) and kept in thumbnailCache under
 * their position.
 */
public final class SelectionState extends BaseAdapter {
    public final Context context;
    public List<ExtendedFile> files;
    /**
     * The array is sized to files.size() only at construction. files can be replaced later, so
     * getView checks position against its length.
     */
    public boolean[] selected;
    public int current = -1;
    public boolean multiSelect;
    public int exposureEditing;
    /**
     * LruCache counts entries here, so it keeps the 64 most recently used thumbnails. Keys are the
     * position as text, such as "5".
     */
    public final LruCache<String, BitmapHolder> thumbnailCache = new LruCache<>(64);
    private final ThreadExecutor executor = new ThreadExecutor(2, 3);

    public SelectionState(Context context, List<ExtendedFile> files) {
        this.context = context;
        this.files = files;
        this.selected = new boolean[files.size()];
    }

    /** The selected images, the shown one counted even when not flagged. */
    public int countSelected() {
        int count = 0;
        for (int i = 0; i < selected.length; i++) {
            // The shown image counts once whether or not it is flagged. With selected
            // {true,false,true}, current 1 gives 3 and current 0 gives 2; current -1 adds nothing.
            if (selected[i] || i == current) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return files.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.cell, parent, false);
        ExtendedImageView imageView = (ExtendedImageView) view.findViewById(R.id.image);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.loadingCell);
        ImageView tick = (ImageView) view.findViewById(R.id.icon_tick);
        tick.setVisibility(multiSelect && position < selected.length && selected[position] ? View.VISIBLE : View.GONE);
        // The highlight colour marks the shown cell, and 0 clears the colour left on a recycled
        // view.
        view.setBackgroundColor(position == current ? 0xff0078c0 : 0);
        imageView.setXmpExposurePreview(exposureEditing);
        BitmapHolder cached = thumbnailCache.get("" + position);
        if (cached != null) {
            progress.setVisibility(View.GONE);
            imageView.setImageBitmapData(cached);
        } else {
            progress.setVisibility(View.VISIBLE);
            // This clears a recycled view's old thumbnail while the new one loads.
            imageView.setImageBitmap(null);
            executor.execute(new ImageHolder(this, view, position, imageView, position, 0, imageView, progress));
        }
        return view;
    }
}
