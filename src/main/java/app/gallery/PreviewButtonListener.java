/*
 * Handles clicks on the preview pane's buttons by mode. Modes 0 and 1 pass the current file to the
 * open or develop action. Any other mode builds a popup menu for the file. That path needs the
 * gallery fragment and its adapter. It inflates the recycle or multi-select menu, marks the item,
 * lets the fragment prepare the menu, hides entries for this single-file case, binds the menu
 * callbacks and shows the popup at its anchor. Nothing happens when no file is shown or the
 * matching action is unset.
 */
package app.gallery;

import android.app.Activity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elrelia.component.activity.BillingCallbackHolder;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.GalleryFilterListener;
import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.activity.PreviewActionListener;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;
import app.gallery2.ItemList;
import menu.MenuBuilder;
import menu.MenuPopupHelper;
import ads.client.NsdHelper;

/**
 * Handles preview button clicks
 */
public final class PreviewButtonListener implements View.OnClickListener {
    /**
     * 0 is open, 1 is develop, and every other value is more.
     */
    public final int mode;
    public final GalleryPreviewPane pane;

    public PreviewButtonListener(GalleryPreviewPane pane, int mode) {
        this.mode = mode;
        this.pane = pane;
    }

    @Override
    public final void onClick(View view) {
        // Get the item to operate on
        ExtendedFile item;
        GalleryPreviewPane pane = this.pane;

        // Handle based on our mode
        switch (this.mode) {
        case 0:
            // Open mode
            item = pane.currentFile;

            if(item != null) {
                PreviewActionListener openAction = pane.openAction;
                if(openAction != null) openAction.onAction(item);
            }
            break;
        case 1:
            // Develop mode
            item = pane.currentFile;

            if(item != null) {
                PreviewActionListener developAction = pane.developAction;
                if(developAction != null) developAction.onAction(item);
            }
            break;
        default:
            // More mode
            item = pane.currentFile;

            // For the more button, moreAction only has to be non-null for the menu to open. It is
            // not called here.
            if (item != null) {
                PreviewActionListener moreAction = pane.moreAction;
                if(moreAction != null) {
                    Gallery gallery = pane.gallery;
                    GalleryFragment fragment = gallery.getGalleryFragment();
                    if (fragment != null) {
                        ItemList adapter = fragment.adapter;
                        if (adapter != null) {
                            // This NsdHelper holds the menu parts: first is the MenuBuilder and
                            // third is the MenuPopupHelper, while fourth and fifth receive the
                            // callbacks set below.
                            NsdHelper manager = new NsdHelper(fragment.getHostContext(), view);
                            MenuBuilder popup = (MenuBuilder)manager.first;
                            if(popup != null) popup.iconsVisible = true;

                            Activity activity = fragment.hostActivity;
                            if(activity != null) {
                                MenuInflater inflater = activity.getMenuInflater();
                                if(inflater != null) {
                                    ExtendedFile currentFolder = fragment.currentFolder;
                                    // Folders where isRecycle() is true get the recycle menu. All
                                    // other folders get the multi-select menu.
                                    inflater.inflate(
                                            currentFolder.isRecycle() ? R.menu.menu_gallery_recycle : R.menu.menu_gallery_multiselect,
                                            popup.menu);
                                }
                            }

                            // The item is marked before the action menu is updated, so
                            // prepareActionMenu sees the current target.
                            GalleryFragment.markCurrentFolder(adapter, item);
                            fragment.prepareActionMenu(popup.menu);
                            // Select all, batch stacking, quick view and develop are hidden from
                            // this single-file menu.
                            MenuItem selectAll = popup.findItem(R.id.multiSelectAll);
                            if (selectAll != null) selectAll.setVisible(false);

                            MenuItem batchStack = popup.findItem(R.id.menuBatchStacking);
                            if (batchStack != null) batchStack.setVisible(false);

                            MenuItem qv = popup.findItem(R.id.menuImageQuickView);
                            if (qv != null) qv.setVisible(false);

                            MenuItem develop = popup.findItem(R.id.menuImageDevelop);
                            if (develop != null) develop.setVisible(false);

                            // Binds the menu's callbacks to this fragment, and the billing
                            // callback also to the adapter and item.
                            manager.fourth = new BillingCallbackHolder(fragment, 1, adapter, item);
                            manager.fifth = new GalleryFilterListener(fragment, 1);

                            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) manager.third;
                            // A popup that is already showing is left as it is.
                            if (!menuPopupHelper.isShowing()) {
                                // Shows at offset 0, 0 from the anchor. Without an anchor, the
                                // popup is not shown.
                                if (menuPopupHelper.anchor != null) menuPopupHelper.showPopup(0, 0, false, false);
                                else {
                                    jcifs.util.a_2.s("MenuPopupHelper cannot be used without an anchor");
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
    }
}
