package com.elrelia.component.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.persistence.LibraryKey;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import java.util.Stack;

import app.filebrowser.ExtendedFile;
import app.gallery.Cancelable;
import app.gallery.GalleryPreviewPane;
import app.gallery.ViewHelper;
import app.gallery2.FolderListAdapter;
import alert.AlertParams;
import dialog.DialogBuilder;

/**
 * The main browser that Gallery2 opens and the other screens return to: hosts the grid
 * (GalleryFragment) of the folder, library, media store or network view, the sidebar of places
 * in a drawer, and the preview pane beside the grid.
 */
public class Gallery extends TutorialActivity implements GalleryHost {
    /** Request code of the screens the gallery starts for a result. */
    public static final int REQUEST_CODE = 1;
    /** Request codes of the folder picker: 15 adds a place to the sidebar, 1515 opens a folder (GalleryDialogClickListener). */
    public static final int REQUEST_ADD_PLACE = 15;
    public static final int REQUEST_OPEN_FOLDER = 1515;
    /** Static state the listeners read when they run (view and tutorial modes; 0: the grid). */
    public static int MODE = 0;
    public static int viewMode = 0;
    public static int DEFAULT_VIEW = 0;
    public static int DEFAULT_MODE = 0;
    public static int currentMode = 0;

    /** Background of selected grid cells. */
    public static int selectedColor = 0x6633b5e5;

    /** Columns of the thumbnail grids, kept in the "galleryColumns" setting (1 to 10, default 4). */
    public static int getColumnCount(android.content.Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("galleryColumns", 4);
    }

    public Context context;
    /** The window's root (the drawer layout). */
    public DrawerLayout rootLayout;
    public DrawerLayout drawerLayout;
    /** The drawer with the places; sidebar and sideBar name the same view. */
    public View drawerPane;
    public View sidebar;
    public View sideBar;
    /** Bars hidden by GalleryTask2; this layout has none above or below the grid. */
    public View topBar;
    public View bottomBar;
    /** The list of places in the drawer. */
    public ListView scrollView;
    public FolderListAdapter placesAdapter;
    public LibraryKey[] places;
    public GalleryPreviewPane previewPane;
    /** The "refreshing list" dialog while a folder loads. */
    public Cancelable refreshDialog;
    /** The folders opened, the current one on top. */
    public final Stack<String> pathStack = new Stack<>();
    public CharSequence openedTitle;
    public CharSequence closedTitle;

    /** Opens a folder in the grid (sidebar rows); the grid fragment sets folderOpener. */
    public java.util.function.Consumer<String> folderOpener;

    public void openFolder(String path) {
        if (folderOpener != null) {
            folderOpener.accept(path);
            return;
        }
        navigateTo(path, null);
    }

    public static void changeColumns(android.content.Context context, int delta) {
        int columns = Math.max(1, Math.min(10, getColumnCount(context) + delta));
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("galleryColumns", columns).apply();
    }

    /** Metadata of a file can be edited only where its XMP sidecar can be written. */
    public static boolean isEditBlocked(android.content.Context context, app.filebrowser.ExtendedFile file) {
        return !app.crop.XmpSidecar.isWritable(file);
    }

    /**
     * Whether writing into folder needs an access grant first; then the grant is asked for and
     * true is returned, so the caller stops.
     */
    public static boolean needsWriteAccess(Activity activity, ExtendedFile folder) {
        if (folder == null || folder.isSmb() || folder.isLibrary() || folder.isMediaStore() || folder.canWrite()) {
            return false;
        }
        PickFolder.requestWriteAccess(activity, folder);
        return true;
    }

    public static void hideBar(View bar) {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    /** The start after the permission question, whatever the answer: the start folder opens. */
    public static void continueStartup(Gallery gallery) {
        gallery.openStartFolder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(R.string.app_name);
        setContentView(R.layout.gallery_main);
        rootLayout = findViewById(R.id.galleryRoot);
        drawerLayout = rootLayout;
        drawerPane = findViewById(R.id.gallerySidebar);
        sidebar = drawerPane;
        sideBar = drawerPane;
        scrollView = findViewById(R.id.gallerySidebarList);
        // The tutorial (menu showTutorial, with the drawer open): the places, then the menu.
        tutorialResIds = new int[] {R.string.helpGalleryPlaces, R.string.helpGalleryMenu};
        tutorialModes = new int[] {R.string.helpGalleryPlacesInfo, R.string.helpGalleryMenuInfo};
        tutorialAnchorIds = new int[] {R.id.gallerySidebarList, -1};
        openedTitle = getString(R.string.drawerOpen);
        if (getActionBar() != null) {
            // The home button opens and closes the places drawer.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        closedTitle = getString(R.string.app_name);
        previewPane = new GalleryPreviewPane(this);
        // The pane's buttons: open shows the item as a tap in the grid would, develop opens it in
        // Develop, more makes it the target of the selection actions of its popup.
        previewPane.openAction = item -> {
            GalleryFragment fragment = getGalleryFragment();
            if (fragment != null) {
                fragment.openPreview(item);
            }
        };
        previewPane.developAction = item -> {
            GalleryFragment fragment = getGalleryFragment();
            if (fragment != null) {
                fragment.lastPreviewFile = item;
            }
            ViewHelper.startDevelopForResult(this, 26);
        };
        previewPane.moreAction = item -> {
            GalleryFragment fragment = getGalleryFragment();
            if (fragment != null && fragment.adapter != null) {
                GalleryFragment.markCurrentFolder(fragment.adapter, item);
            }
        };
        new PhotoDatabase(this);
        refreshPlaces();
        scrollView.setOnItemClickListener((parent, view, position, id) -> {
            ExtendedFile folder = placesAdapter.getFolder(position);
            drawerLayout.closeDrawer(drawerPane);
            Object place = placesAdapter.getPlaceObject(position);
            if (folder != null && place instanceof LibraryKey && ((LibraryKey) place).filter != null) {
                navigateTo(folder.toString(), ((LibraryKey) place).filter); // a smart folder
            } else if (folder != null) {
                openFolder(folder.toString());
            } else if (position == placesAdapter.getAddPosition()) {
                addFavorite();
            } else {
                new GalleryClickListener2(this, 0).onClick(view);
            }
        });
        if (savedInstanceState != null) {
            String[] stack = savedInstanceState.getStringArray("pathStack");
            if (stack != null) {
                for (String path : stack) {
                    pathStack.push(path);
                }
            }
        }
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GalleryLayoutListener(this, savedInstanceState));
        if (savedInstanceState == null) {
            showStartDialogs();
        }
    }

    /**
     * On a fresh start: the "what's new" note once per new version while showWhatsNew is on,
     * else the hint at the PC companion until its box is ticked (windowsCompanionHintOff).
     */
    public void showStartDialogs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String version = versionName();
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.dontShowAgain);
        DialogBuilder builder = new DialogBuilder(this);
        ((AlertParams) builder.params).customView = checkBox;
        if (preferences.getBoolean("showWhatsNew", true) && version != null && !version.equals(preferences.getString("whatsNewSeen", null))) {
            builder.setTitle(R.string.whatsNew);
            builder.setMessage(getString(R.string.whatsNewInfo).replace("%1", version));
            builder.setPositiveButton(R.string.yes, new WhatsNewDialogListener(this, preferences, checkBox, version));
            builder.setNegativeButton(R.string.no, new DialogActionListener3(this, 1, preferences, checkBox));
        } else if (!preferences.getBoolean("windowsCompanionHintOff", false) && Gallery2.isSendToPcAvailable(this)) {
            builder.setTitle(R.string.windowsCompanionHintTitle);
            builder.setMessage(R.string.windowsCompanionHint);
            builder.setPositiveButton(R.string.yes, new GalleryDialogClickListener(this, 1));
            builder.setNegativeButton(R.string.no, null);
            ((AlertParams) builder.params).onDismissListener = new DismissHintListener(checkBox, preferences);
        } else {
            return;
        }
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (DrawerLayout.k(drawerPane)) {
                drawerLayout.closeDrawer(drawerPane);
            } else {
                drawerLayout.openDrawer(drawerPane);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("pathStack", pathStack.toArray(new String[0]));
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && DrawerLayout.k(drawerPane)) {
            drawerLayout.closeDrawer(drawerPane);
            return;
        }
        if (pathStack.size() > 1) {
            pathStack.pop();
            navigateTo(pathStack.pop(), null);
            updateUI();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (app.filebrowser.MediaDeleter.onActivityResult(requestCode, resultCode)) {
            return; // the answer to the grid's delete consent request
        }
        if (requestCode == 1023 && resultCode == RESULT_OK) {
            // the place picked for the batch metadata dialog (LocationClickListener)
            com.google.android.gms.internal.consent_sdk.p_2.k = com.google.android.gms.location.places.ui.PlacePicker.getPlace(this, data);
            GalleryFragment fragment = getGalleryFragment();
            if (com.google.android.gms.internal.consent_sdk.p_2.k != null && fragment != null && fragment.ratingDialog != null) {
                ((android.widget.Button) fragment.ratingDialog.d).setText(com.google.android.gms.internal.consent_sdk.p_2.k.b.toString().split(" ")[1]);
            }
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        String folder = data.getExtras().getString("folder");
        if (folder == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_PLACE) {
            PhotoDatabase.insertFavoritePlace(new LibraryKey(this, -1, folder, null, null), true);
            refreshPlaces();
        } else if (requestCode == REQUEST_OPEN_FOLDER) {
            openFolder(folder);
        }
    }

    private compat.ActivityDelegate activityDelegate;

    /** The compat delegate of this activity (its themed context and Toolbar action bar). */
    public compat.ActivityDelegate getActivityDelegate() {
        if (activityDelegate == null) {
            activityDelegate = new compat.ActivityDelegate(this);
        }
        return activityDelegate;
    }

    /** The Toolbar action bar, or null while no Toolbar is set. */
    public compat.DecorActionBar getDecorActionBar() {
        compat.ActivityDelegate delegate = getActivityDelegate();
        delegate.ensureDecor();
        return delegate.actionBar;
    }

    /** The grid showing now, or null before the first folder opened. */
    public GalleryFragment getGalleryFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content);
        return fragment instanceof GalleryFragment ? (GalleryFragment) fragment : null;
    }

    /** The filter of the grid's panel while it is shown, else null. */
    public LibraryFilter getLibraryFilter() {
        GalleryFragment fragment = getGalleryFragment();
        if (fragment == null || !fragment.isLibraryFilterVisible()) {
            return null;
        }
        return fragment.filter;
    }

    /** The mode keys' current image: the one last opened from the grid or preview pane. */
    public ExtendedFile getBrowseFilters() {
        GalleryFragment fragment = getGalleryFragment();
        return fragment == null ? null : fragment.lastPreviewFile;
    }

    public ExtendedFile getCurrentFolder() {
        GalleryFragment fragment = getGalleryFragment();
        return fragment == null ? null : fragment.currentFolder;
    }

    /** Shows path (a folder, "library", "mediastore", "network" or "recycle") in a new grid. */
    public void navigateTo(String path, LibraryFilter filter) {
        Log.d("gallery", "navigate to " + path);
        pathStack.push(path);
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        if (filter != null) {
            arguments.putSerializable("libraryFilter", filter);
        }
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(arguments);
        FragmentManager manager = getFragmentManager();
        manager.beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    public void openLibrary(String key, LibraryFilter filter) {
        navigateTo(key, filter);
    }

    public void openStartFolder() {
        navigateTo(Preferences.resolveStartFolder(this), null);
    }

    /** Handles the launch intent once the photos may be read. */
    public void handleIntent(Intent intent) {
        ViewHelper.requestPermission(this, Gallery2.permissions, new GalleryCallback(this, intent));
    }

    public void openIntent(Intent intent) {
        continueWithIntent(intent);
    }

    /**
     * A "path" extra opens that folder (with its "libraryFilter"), an image handed to the app
     * opens its folder; otherwise the start folder opens.
     */
    public void continueWithIntent(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra("path");
        if (path != null) {
            navigateTo(path, (LibraryFilter) intent.getSerializableExtra("libraryFilter"));
        } else if (intent != null && intent.getData() != null) {
            processIntent(intent);
        } else {
            openStartFolder();
        }
    }

    /** Opens the folder of the image the intent carries. */
    public void processIntent(Intent intent) {
        Uri data = intent.getData();
        ExtendedFile file = data == null ? null : new ExtendedFile(this, data);
        ExtendedFile folder = file == null ? null : file.getParentFile();
        if (folder == null) {
            openStartFolder();
            return;
        }
        navigateTo(folder.toString(), null);
    }

    /** Hands the image the intent carries on to the viewer. */
    public void forwardIntent(Intent intent) {
        Intent view = new Intent(this, QuickView.class);
        view.setAction(intent.getAction());
        view.setDataAndType(intent.getData(), intent.getType());
        if (intent.getExtras() != null) {
            view.putExtras(intent.getExtras());
        }
        startActivity(view);
    }

    /** Asks for a folder to add to the places of the sidebar. */
    public void pickFolder() {
        new GalleryClickListener2(this, 0).onClick(null);
    }

    /** Asks for a name under which the open folder, with its filter, becomes a place (a smart folder). */
    public void addFavorite() {
        EditText name = new EditText(this);
        name.setSingleLine();
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.addFavorite);
        ((AlertParams) builder.params).view = name;
        builder.setPositiveButton(R.string.save, new ClickDispatcher(this, 6, name));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /** Reloads the places of the sidebar. */
    public void refreshPlaces() {
        places = new PhotoDatabase(this).getFavoritePlaces();
        if (places == null) {
            places = new LibraryKey[0];
        }
        placesAdapter = new FolderListAdapter(this, places);
        scrollView.setAdapter(placesAdapter);
        scrollView.setOnItemLongClickListener(new RenameItemLongClickListener(this, placesAdapter, places));
    }

    public void refreshFolders() {
        refreshPlaces();
    }

    public void refreshFavorites() {
        refreshPlaces();
    }

    /** Redraws the cells of the grid. */
    public void refreshGrid() {
        GalleryFragment fragment = getGalleryFragment();
        if (fragment != null) {
            fragment.getGridView().invalidateViews();
        }
    }

    /** The grid again after the preferences changed. */
    public void reloadPreferences() {
        GalleryFragment fragment = getGalleryFragment();
        if (fragment != null) {
            fragment.getGridView().setNumColumns(getColumnCount(this));
            fragment.reloadList();
        }
        if (previewPane != null) {
            previewPane.applyPaneWidth();
        }
    }

    public void updateUI() {
        invalidateOptionsMenu();
    }

    public void showOptions() {
        openOptionsMenu();
    }

    /** The "what's new" note of this version was read. */
    public void onWhatsNewDismissed() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("whatsNewSeen", versionName()).apply();
    }

    /** This app's version name, or null without package info. */
    public String versionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            Log.d("gallery", "no package info: " + e);
            return null;
        }
    }

    public void close() {
        finish();
    }
}
