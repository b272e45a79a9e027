/*
 * One Thread class whose run() branches on kind; owner and content are cast to the type that kind
 * expects. Work that must touch views is handed back through runOnUiThread or postInvalidate. Kind
 * 9 reads the intent, builds the file list off the UI thread, then builds adapters, galleries and
 * executors on the UI thread. Kind 14 prepares scaled bitmaps, renders, publishes the bitmap and
 * then the preview, checking for interruption before it publishes.
 */
package app.curves;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elrelia.component.Threading.ThreadExecutor;
import com.elrelia.component.activity.ExifInfoActivity;
import com.elrelia.component.activity.ItemClickDispatcher2;
import com.elrelia.component.activity.QuickBrowseAdapter;
import com.elrelia.component.activity.QuickView;
import com.elrelia.component.activity.QuickViewPageListener;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.library.MediaStoreFilter;
import com.elrelia.component.view.GalleryView;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.List;

import ads.client.NsdHelper;
import app.dispatch.TaskRunnable;
import app.filebrowser.ExtendedFile;
import app.filebrowser.ImageListLoader;
import app.gallery2.ItemList;
import app.gallery2.PagerAdapterDelegate;
import decoder.ImageDecoder;

import com.elrelia.component.activity.PickFolder;
import com.elrelia.component.view.ExtendedImageView;

import app.render.RenderSettings;

/**
 * Background thread of several owners, chosen by kind. Kind 14 is ExtendedImageView's XMP render
 * thread (startXmpRender): it renders the current settings at the view's scale factor, shows the
 * result and then the comparison preview. An interrupt (a newer render was started) drops the
 * result.
 * Kind 8 reads the embedded thumbnail for the EXIF info screen. Kind 9 loads QuickView's image list (the folder of the opened file, or the one shared file) and
 * then sets up its galleries on the UI thread; content is the saved instance state.
 */
public class ActivityHolder extends Thread {
    /**
     * Its type depends on kind: ExifInfoActivity, QuickView, PickFolder or ExtendedImageView.
     */
    public final Object owner;
    public final int kind;
    /**
     * Its type also depends on kind: a view, a Bundle, a dialog or RenderSettings.
     */
    public final Object content;

    public ActivityHolder(Object owner, int kind, Object content) {
        this.owner = owner;
        this.kind = kind;
        this.content = content;
    }

    @Override
    public void run() {
        // Kinds not listed here make the thread end without doing anything.
        switch (kind) {
            case 8: {
                // EXIF info screen: the file's embedded thumbnail, shown in the image view
                // (content) by TaskRunnable 8.
                ExifInfoActivity activity = (ExifInfoActivity) owner;
                // Decoding happens here, off the UI thread; only handing the thumbnail to
                // TaskRunnable runs on the UI thread.
                BitmapData thumb = Exif.getThumb(activity.imageSource, ImageDecoder.createThumbInfo(activity, 0, false, true));
                activity.runOnUiThread(new TaskRunnable(this, 8, thumb));
                break;
            }
            case 9:
                loadQuickView((QuickView) owner, (Bundle) content);
                break;
            case 10:
                // PickFolder's listing: content is its progress dialog, closed by TaskRunnable 10
                ((PickFolder) owner).listFolders(this);
                break;
            case 14:
                renderXmp((ExtendedImageView) owner, (RenderSettings) content);
                break;
            default:
                break;
        }
    }

    private void renderXmp(ExtendedImageView view, RenderSettings settings) {
        // If the scaled bitmaps cannot be prepared at xmpResolution, nothing is rendered and the
        // previous xmpBitmap stays on screen.
        if (!ExtendedImageView.prepareScaledBitmaps(view, view.xmpResolution)) {
            return;
        }
        try {
            view.xmpRenderer.prepare(settings, view.bitmapData);
            Bitmap result = ExtendedImageView.renderTile(view, view.scaleFactor);
            // An interrupt during rendering means a newer render exists; publishing this result
            // would overwrite the newer one, so it is dropped. A null render is dropped the same
            // way.
            if (result == null || isInterrupted()) {
                return;
            }
            view.xmpBitmap = result;
            // postInvalidate, not invalidate, because this runs on the render thread.
            view.postInvalidate();
            // The preview is rendered only after the main result has been published.
            ExtendedImageView.renderXmpPreview(view);
        } catch (InterruptedException e) {
            // a newer render replaced this one
        }
    }

    private void loadQuickView(final QuickView view, final Bundle savedInstanceState) {
        Intent intent = view.getIntent();
        // A shared stream takes precedence over the intent's data URI; either way the image is
        // shown alone.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            uri = intent.getData();
        }
        final List files;
        final ExtendedFile start;
        if (uri != null) {
            // A shared or viewed image is shown alone.
            start = new ExtendedFile(view, uri);
            files = new ArrayList();
            files.add(start);
        } else {
            // Without a URI the list comes from a folder: the "path" extra if given, else the
            // parent of the "fileName" file, else null.
            String fileName = intent.getStringExtra("fileName");
            start = fileName == null ? null : ExtendedFile.fromPath(view, fileName);
            String path = intent.getStringExtra("path");
            ExtendedFile folder = path != null ? ExtendedFile.fromPath(view, path) : start == null ? null : start.getParentFile();
            view.selectedFile = folder;
            ImageListLoader loader = new ImageListLoader();
            MediaStoreFilter filter = (MediaStoreFilter) intent.getSerializableExtra("mediaStoreFilter");
            if (filter != null) {
                // A filter in the intent replaces the loader's default media filter; without one
                // the default stays.
                loader.mediaFilter = filter;
            }
            // Filter flags 1|2|8: no XMP sidecars, no folder covers and no folders (videos stay).
            files = loader.load(folder, view, 11, (LibraryFilter) intent.getSerializableExtra("libraryFilter"));
            // The loader is kept on the view as preloadThread.
            view.preloadThread = loader;
        }
        // Adapters and galleries must be built on the UI thread; files and start are final so the
        // runnable can capture them.
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQuickViewList(view, files, start, savedInstanceState);
            }
        });
    }

    // Main and compare pager share one ItemList (the compare pager through a delegate); the strip
    // has its own list of the same files.
    private static void showQuickViewList(QuickView view, List files, ExtendedFile start, Bundle savedInstanceState) {
        // The activity may have closed while the list was loading, in which case nothing is built.
        if (view.isFinishing()) {
            return;
        }
        view.mainAdapter = new ItemList(view, files);
        view.mainAdapter.renderListener = new QuickBrowseAdapter(view, 0);
        view.stripAdapter = new ItemList(view, files);
        view.stripAdapter.renderListener = new QuickBrowseAdapter(view, 1);
        // The compare pager wraps the main ItemList, so both pagers page through the same list
        // object.
        view.compareAdapter = new PagerAdapterDelegate(view.mainAdapter);
        // Two executors of two threads each: the main one at normal priority and the strip's at
        // minimum priority.
        view.overlayView = new ThreadExecutor(2, Thread.NORM_PRIORITY);
        view.stripOverlayView = new ThreadExecutor(2, Thread.MIN_PRIORITY);
        view.panelLayout = new NsdHelper(new androidx.emoji2.text.v_2(view, 7), view, view.prefs, null, new ThreadExecutor(1, Thread.NORM_PRIORITY));
        view.stripGallery = (android.widget.Gallery) view.findViewById(R.id.quickViewSmall);
        view.compareGallery = (GalleryView) view.findViewById(R.id.quickViewCompare);
        QuickViewPageListener pageListener = new QuickViewPageListener(view);
        view.mainGallery.setOnPageChangeListener(pageListener);
        view.mainGallery.setAdapter(view.mainAdapter);
        view.compareGallery.setAdapter(view.compareAdapter);
        view.stripGallery.setAdapter(view.stripAdapter);
        view.stripGallery.setOnItemClickListener(new ItemClickDispatcher2(view, 1));
        // The start file is found by its path string. Example: no start, or a path not in the
        // list, gives -1, which is clamped to 0.
        int position = start == null ? -1 : view.indexOfPath(start.toString());
        if (position < 0) {
            position = 0;
        }
        view.selectPosition(position, false);
        view.stripGallery.setSelection(position);
        // At position 0 the page listener is called by hand, and only when the list has at least
        // one file.
        if (position == 0 && view.mainAdapter.getCount() > 0) {
            pageListener.onPageSelected(0);
        }
        view.updateStripLayout(false);
        // compareMode decides whether the compare gallery is shown or removed from the layout.
        if (view.compareMode) {
            view.showCompareView();
        } else {
            view.compareGallery.setVisibility(View.GONE);
        }
        view.invalidateOptionsMenu();
        // Opened to share an exported image (share extra): the chooser opens once, not again
        // after a restart.
        if (savedInstanceState == null && view.getIntent().getBooleanExtra("share", false)) {
            view.shareCurrent();
        }
        // The tutorials not seen yet (TutorialActivity remembers each one tapped away).
        if (savedInstanceState == null) {
            view.showNextTutorial();
        }
    }
}
