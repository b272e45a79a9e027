/*
 * Loads a gallery listing on a worker thread and hands it to the UI thread for display. run
 * chooses the filters, loads through ImageListLoader, and turns a null result or a failure into an
 * empty list. show then installs a new ItemList as the fragment's adapter, wires the grid's click
 * handlers, toggles the empty message, and updates pagination and the title. Both steps return
 * early without running the callback when the fragment has no activity.
 */
package loading;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrelia.component.activity.ActionRunnable;
import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.activity.ItemClickDispatcher;
import com.elrelia.component.activity.ItemLongClickDispatcher;
import com.tssystems.photomate3.R;

import java.util.ArrayList;

import app.filebrowser.ImageListLoader;
import app.gallery2.ItemList;

/**
 * Lists the gallery's current folder (or the library or media store view, with their filters) off
 * the main thread, then shows the list in the grid, restores the scroll position, closes the
 * refresh dialog and runs the callback.
 */
public final class FolderLoadThread extends Thread {
    public final GalleryFragment fragment;
    public final Runnable callback;
    /**
     * Written by run on the worker thread and read by show on the UI thread after runOnUiThread.
     */
    private int mediaCount;

    public FolderLoadThread(GalleryFragment fragment, Runnable callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // A detached fragment ends the load silently, and the callback is not run.
        if (activity == null) {
            return;
        }
        ImageListLoader loader = new ImageListLoader();
        if (fragment.isMediaStore()) {
            loader.mediaFilter = fragment.mediaStoreFilter;
        }
        // The filter is applied only in library mode or while the library filter bar is shown;
        // other folders are listed unfiltered.
        boolean filtered = fragment.isLibrary() || fragment.isLibraryFilterVisible();
        ArrayList files;
        try {
            files = loader.load(fragment.currentFolder, activity, 0, filtered ? fragment.filter : null);
            if (files == null) {
                files = new ArrayList(); // an empty library query gives null
            }
        } catch (Throwable t) {
            // Any failure, errors included, is logged and treated as an empty folder, so show
            // still runs and displays the no-files message.
            t.printStackTrace();
            files = new ArrayList();
        }
        // files is reassigned above, so the lambda needs this effectively final copy.
        ArrayList result = files;
        mediaCount = loader.mediaCount;
        activity.runOnUiThread(() -> show(result));
    }

    private void show(ArrayList files) {
        // Checked again because the fragment can detach while the list is loading.
        if (fragment.getActivity() == null) {
            return;
        }
        ItemList list = new ItemList(fragment.hostContext, files);
        // The new list becomes the fragment's adapter and is wrapped by adapterListener, which is
        // also set as the list's renderListener.
        fragment.adapterListener.wrappedAdapter = list;
        list.renderListener = fragment.adapterListener;
        fragment.adapter = list;
        if (fragment.isMediaStore()) {
            fragment.mediaStoreCount = mediaCount; // all pages, as the page buttons count them
        }
        TextView noContent = (TextView) fragment.findGlobalView(R.id.noContent);
        boolean empty = files.isEmpty();
        noContent.setText(R.string.noFiles);
        noContent.setVisibility(empty ? View.VISIBLE : View.GONE);
        fragment.gridView.setVisibility(empty ? View.GONE : View.VISIBLE);
        fragment.gridView.setAdapter(list);
        fragment.gridView.setOnItemClickListener(new ItemClickDispatcher(fragment, 0));
        fragment.gridView.setOnItemLongClickListener(new ItemLongClickDispatcher(fragment, 0));
        // A saved scroll position is applied once and then reset to 0, so later reloads start at
        // the top.
        if (fragment.scrollOffset > 0) {
            fragment.gridView.setSelection(fragment.scrollOffset);
            fragment.scrollOffset = 0;
        }
        fragment.updatePagination();
        // Library titles come from GalleryFragment.updateTitle; network folders keep their current
        // title, and all other folders show their folder name.
        if (fragment.isLibrary()) {
            GalleryFragment.updateTitle(fragment);
        } else if (!fragment.isNetwork()) {
            fragment.getActivity().setTitle(fragment.currentFolder.getName());
        }
        if (fragment.isLibrary() || fragment.isLibraryFilterVisible()) {
            // the spinners' labels show the filter just applied (as DeferredDialogAction does after a library load)
            fragment.setupFilterControls();
        }
        // Runs only after the grid holds the new adapter; the caller's callback runs last, after
        // everything above.
        new ActionRunnable(fragment, 3).run();
        if (callback != null) {
            callback.run();
        }
    }
}
