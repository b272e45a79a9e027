/*
 * Backs both list widgets and a ViewPager with one data set: either a fixed array of Server
 * entries or a list of ImageList items built from files. Every row and page view comes from an
 * onRenderListener, which must be set with setOnRenderListener before the adapter is attached. The
 * listener gets this adapter back, so it can read files, servers and the shared folder bitmap.
 * Selection is stored on the ImageList items themselves. updateFiles replaces the whole list,
 * notifies observers and then runs the optional update callback, while fast-scroll sections are
 * supplied from outside through setSections.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrelia.component.Debug;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.general.ImageList;
import com.elrelia.component.general.MultiSelect;
import com.elrelia.component.general.Server;
import com.elrelia.component.general.StyleApp;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter implements ListAdapter, MultiSelect.Adapter, SpinnerAdapter, SectionIndexer, UpdateableList {
    /**
     * Sample size used when decoding the folder icon: 2 halves each side, so getPixelFactor
     * reports 1 / 2 = 0.5 to callers that scale their drawing to match.
     */
    private static final int pixelFac = 2;
    SharedPreferences preferences;
    private final Context mContext;
    private ArrayList<ImageList> files;
    private Server[] servers;
    private onRenderListener listener;
    private ActionMode multiSelectActionMode;
    private String[] sections;
    private int[] sectionMapping;
    private Runnable onUpdate;
    /**
     * Decoded once and shared by every adapter instance in the process; getFolderImage filters a
     * mutable copy, so this bitmap itself is left as decoded.
     */
    private static Bitmap folder_small;

    /**
     * Server mode: files stays null, so getCount uses the server array and isEmpty reports true.
     */
    public ImageAdapter(Context c, Server[] servers) {
        mContext = c;
        this.servers = servers;
        prepareAdapter();
    }

    /**
     * File mode: a null list gives an empty adapter rather than a null field.
     */
    public ImageAdapter(Context c, List<ExtendedFile> files) {
        mContext = c;
        if (files == null) {
            this.files = new ArrayList<>();
        } else {
            this.files = new ArrayList<>(ImageList.toImageArray(files));
        }
        prepareAdapter();
    }

    /**
     * Decodes the folder icon only when folder images are enabled for local or network folders,
     * and only if no earlier instance has already decoded it.
     */
    private void prepareAdapter() {
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (preferences.getBoolean("renderFolderImages", true) || preferences.getBoolean("renderFolderImagesNetwork", false)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = pixelFac;
            options.inDither = true;
            if (folder_small == null)
                folder_small = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.folder, options);
        }
    }

    public ArrayList<ImageList> getFiles() {
        return files;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean getChecked(int position) {
        // Reads from a fresh array copy of the list, but the element is the same ImageList object
        // held in files; position must lie in 0 to getCount() - 1.
        return getImageListFiles()[position].selected;
    }

    @Override
    public int getCount() {
        if (servers != null)
            return servers.length;
        return files.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public boolean getFastRendering() {
        return true;
    }

    public Bitmap getFolderImage() {
        return StyleApp.applyFolderFilter(mContext, folder_small.copy(folder_small.getConfig(), true));
    }

    public ImageList[] getImageListFiles() {
        ImageList[] files = new ImageList[this.files.size()];
        return this.files.toArray(files);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public ActionMode getMultiSelectActionMode() {
        return multiSelectActionMode;
    }

    public float getPixelFactor() {
        return (float) 1 / (float) pixelFac;
    }

    /**
     * Linear search for the first position mapped to the section; a section with no positions maps
     * to 0, the top of the list.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < sectionMapping.length; i++)
            if (sectionMapping[i] == section)
                return i;

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // sectionMapping holds one section index per position and must be set through setSections
        // before fast scrolling queries it.
        return sectionMapping[position];
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public int getServerId(int index) {
        return servers[index].getId();
    }

    public Server[] getServers() {
        return servers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (listener != null) {
            return listener.onRender(position, convertView, parent);
        }
        TextView txt = new TextView(mContext);
        txt.setText("No onRenderListener set, use setOnRenderListener before assigning this adapter!");
        return txt;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The returned view doubles as the page key, which is why isViewFromObject compares identity;
     * its id is set to the page position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, null, container);
        view.setId(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isEmpty() {
        return files == null || files.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Later items shift down by one, so positions stored elsewhere point at different items after
     * this call.
     */
    public void removeItem(int position) {
        files.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void setChecked(int position, boolean checked) {
        // Directories cannot be selected and are left unchanged. For files, the flag is written
        // onto the shared ImageList object, so it outlasts the temporary array.
        if (getImageListFiles()[position].file.isDirectory())
            return;

        getImageListFiles()[position].selected = checked;
    }

    @Override
    public void setMultiSelectActionMode(ActionMode actionMode) {
        multiSelectActionMode = actionMode;
    }

    /**
     * Also hands this adapter to the listener, so its onRender can read files and servers.
     */
    public void setOnRenderListener(onRenderListener instance) {
        listener = instance;
        listener.setImageAdapter(this);
    }

    public void setOnUpdateListener(Runnable update) {
        onUpdate = update;
    }

    public void setSections(String[] _sections, int[] _sectionMapping) {
        sections = _sections;
        sectionMapping = _sectionMapping;
    }

    @Override
    public void updateFiles(List<ExtendedFile> files) {
        // Locks on the adapter so concurrent updates apply one at a time. A new list is built, so
        // a list obtained earlier from getFiles keeps its old contents.
        synchronized (ImageAdapter.this) {
            this.files = new ArrayList<>();
            if (files != null)
                this.files.addAll(ImageList.toImageArray(files));
            Debug.log("files", "list updated " + this.files.size());
            notifyDataSetChanged();
            // Runs after observers were notified, while the lock is still held.
            if (onUpdate != null) onUpdate.run();
        }
    }

    /**
     * Supplies every row and page view. adapter is filled in by setImageAdapter, which
     * setOnRenderListener calls.
     */
    public abstract static class onRenderListener {
        protected ImageAdapter adapter;

        public abstract View onRender(int position, View convertView, ViewGroup parent);

        public final void setImageAdapter(ImageAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
