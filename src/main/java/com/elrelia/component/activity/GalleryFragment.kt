/*
 * Shows one grid of entries for whatever the "path" argument names: a local or SMB folder, the
 * photo library, the media store, the recycle bin, or the saved network shares. onCreateView sets
 * every lateinit field and restores the filter and scroll state, then calls loadNetwork or
 * loadFolder; loadFolder gives the listing to a FolderLoadThread, while loadNetwork fills a new
 * adapter from the database and starts SMB discovery. Selection lives in the adapter entries'
 * selected flags and is driven by multiSelectMode and the action mode, and the filter panel's
 * visibility decides whether filter is in use. The other methods rely on onCreateView having run
 * first.
 */
package com.elrelia.component.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import f.h_2 as AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.gallery2.ItemList as GalleryAdapter
import com.elrelia.component.activity.GalleryAdapter as AdapterEventListener
import adapters.LibraryFolderAdapter
import adapters.PreviewLoadThread
import callbacks.RunnableAdapter
import app.core.ClipboardManager2 as Clipboard
import com.google.android.gms.internal.ads.xh0
import dialog.DialogBuilder as MaterialAlertDialogBuilder
import com.elrelia.component.library.LibraryFilter
import com.elrelia.component.library.MediaStoreFilter
import com.elrelia.component.persistence.PhotoDatabase
import com.elrelia.component.view.LibrarySpinner
import com.elrelia.component.view.LibrarySpinnerDates
import com.tssystems.photomate3.R
import app.ui.DoubleProgressDialog as ProgressDialogCompat
import app.filebrowser.ExtendedFile as FileItem
import app.filebrowser.StorageUtils as FileUtils
import app.filebrowser.MediaDeleter as MediaStoreDelete
import files.ThumbnailLoader
import gestures.ScaleTouchListener
import layout.ColumnSpec
import library.LibraryManager
import loading.FolderLoadThread
import app.discovery.DiscoveryListener
import app.discovery.ScanThread as DiscoveryThread
import app.discovery.SmbDiscovery
import actions.FileActionHost as RecycleBin
import selection.ActionModeCallback
import tasks.ConfirmedAction
import tasks.LibraryUpdateCallback
import app.gallery.NetworkEntry as NetworkShare
import app.gallery.Cancelable as ProgressDialogBuilder
import app.gallery.BitmapCache as ThumbnailCache
import app.gallery.ViewHelper
import callbacks.InvocableCallback as NetworkEditCallback

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectOutputStream
import java.net.Inet4Address
import java.util.Objects
import java.util.zip.ZipInputStream

import kotlin.jvm.internal.Ref
import kotlin.math.max

class GalleryFragment : Fragment() {
    /**
     * Records the file last passed to openPreview. The preview starters called there receive only
     * the activity, not this file.
     */
    @JvmField var lastPreviewFile: FileItem? = null

    /**
     * Built in onCreateView from the "path" argument. isLibrary, isMediaStore and isNetwork all
     * derive from it, and most callers dereference it with !!, so it must be set before any of
     * them run.
     */
    @JvmField var currentFolder: FileItem? = null

    /**
     * loadNetwork replaces it on each call. Selection state is kept in its entries, which
     * selectedItems, selectableFiles, clearSelection and setItemChecked read or write.
     * clearSelection dereferences it with !!, so it must be set before selection is used.
     */
    @JvmField var adapter: GalleryAdapter? = null

    lateinit var gridView: GridView

    /**
     * The total that updatePagination compares with 500 to decide whether the media store page
     * controls are shown.
     */
    @JvmField var mediaStoreCount = 0

    lateinit var preferences: SharedPreferences

    lateinit var globalView: View

    lateinit var clipboard: Clipboard

    /**
     * onPause interrupts its loader thread and drops that reference, and onResume resumes the
     * loader. keepPosition takes a different reload path when it is non-null.
     */
    @JvmField var thumbnailLoader: ThumbnailLoader? = null

    @JvmField var textRenderer: androidx.emoji2.text.v_2? = null
    /**
     * loadNetwork attaches it to each new network adapter as renderListener, and also sets the
     * adapter as the listener's wrappedAdapter, so the two always refer to each other.
     */
    @JvmField val adapterListener: AdapterEventListener = AdapterEventListener(this)

    /**
     * Holds the object behind the batch rating dialog built in onActionItemClicked, so it stays
     * reachable while that dialog is open.
     */
    @JvmField var ratingDialog: com.google.android.gms.internal.consent_sdk.p_2? = null
    /**
     * Set by loadFolder: an SMB folder gets 2 columns and any other folder 8. smallColumns is half
     * of that but at least 1, so 8 gives 8 and 4, and 2 gives 2 and 1.
     */
    @JvmField var largeColumns: ColumnSpec? = null
    @JvmField var smallColumns: ColumnSpec? = null
    /**
     * While true, a tap toggles an entry's selection instead of opening it, and a long press
     * updates the grid selection. onItemLongClick sets it and exitMultiSelect clears it.
     */
    @JvmField var multiSelectMode = false
    @JvmField var actionMode: ActionMode? = null

    @JvmField var lastOpenedPath: String? = null
    lateinit var hostContext: Context
    @JvmField var hostActivity: FragmentActivity? = null
    lateinit var database: PhotoDatabase
    /**
     * Restored from the saved "scrollPosition" in onCreateView. onSaveInstanceState stores the
     * grid's first visible position under that key.
     */
    @JvmField var scrollOffset = 0
    lateinit var library: LibraryManager
    lateinit var recycle: RecycleBin
    /**
     * The active library filter. It comes from the "libraryFilter" argument, then from saved
     * state, and on a fresh start without that argument from the copy that loadFolder stored in
     * the preferences for this folder.
     */
    @JvmField var filter = LibraryFilter()
    @JvmField var mediaStoreFilter = MediaStoreFilter()
    /**
     * True unless the galleryShowFilenames preference is set. That preference defaults to false,
     * so file names are hidden by default.
     */
    @JvmField var hideFilenames = false
    /**
     * When the external viewer started with request code 2 returns, onActivityResult invalidates
     * this folder's cache.
     */
    @JvmField var pendingFolder: FileItem? = null
    /**
     * pasteClipboard resets it to 0 before it starts a PasteThread.
     */
    @JvmField var pasteCount = 0
    // The paste conflict answers (CheckBoxClickListener): for this file, and for all when ticked.
    @JvmField var unusedCount = 0
    @JvmField var pasteProgress = 0
    // A folder to open once the network share being edited is saved (ImportAction).
    @JvmField var pendingPath: String? = null
    /**
     * Together with lastClickedCellTime, this records the previous tap so onItemClick can
     * recognise a second tap on the same file within the double-tap timeout.
     */
    @JvmField var lastClickedFilePath: String? = null
    @JvmField var lastClickedCellTime = 0L
    @JvmField val handlerHelper = xh0(2)
    @JvmField val galleryThreads = com.elrelia.component.Threading.ThreadExecutor(com.elrelia.component.Threading.ThreadExecutor.THREAD_NUMBER_GALLERY, 3)
    @JvmField val galleryInfoThreads = com.elrelia.component.Threading.ThreadExecutor(2, 3)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("gallery_fragment", "onCreateView")

        // These lateinit fields are set first because everything later, including loadFolder and
        // loadNetwork, reads them. Calling any method that uses them before onCreateView throws
        // UninitializedPropertyAccessException.
        recycle = RecycleBin(activity, 29)
        hostContext = requireActivity()
        library = LibraryManager(activity, 7)
        hostActivity = requireActivity()
        clipboard = Clipboard(requireActivity())
        setHasOptionsMenu(true)

        // If there are no arguments, or the "libraryFilter" entry is absent, the !! or the cast of
        // null to a non-null type throws. The catch block swallows that, so filter keeps its
        // default instance.
        try {
            filter = arguments!!.getSerializable("libraryFilter") as LibraryFilter
        } catch (t: Throwable) {
        }

        var filterActive = false
        // Saved state wins over the arguments. The as? casts with the elvis fallback keep the
        // current filters when a key is missing. filterActive only reopens the panel; it does not
        // reload the stored preference filter.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getSerializable("libraryFilter") as? LibraryFilter ?: filter
            filterActive = savedInstanceState.getBoolean("libraryFilterActive")
            scrollOffset = savedInstanceState.getInt("scrollPosition")
            mediaStoreFilter = savedInstanceState.getSerializable("mediaStoreFilter") as? MediaStoreFilter ?: mediaStoreFilter
        }

        // The cache lives in the companion object, so all instances share it. It is rebuilt on
        // every onCreateView and emptied by reloadWithCacheClear.
        galleryCache = ThumbnailCache.create(hostContext, 1)
        database = PhotoDatabase(hostContext)
        textRenderer = androidx.emoji2.text.v_2(hostContext, 7)
        val view = inflater.inflate(R.layout.gallery, container, false)
        globalView = view
        gridView = findGlobalView(R.id.gallery) as GridView

        // A purchase check decides between loading the ad and removing its view with GONE, so an
        // unpurchased copy keeps the ad slot in the layout.
        if (!Gallery2.isPurchased(hostContext)) {
            Gallery2.loadAd(hostActivity, GalleryFilterListener(this, 0))
        } else {
            findGlobalView(R.id.adGallery).visibility = View.GONE
        }

        // Pinch gestures on the grid go to a ScaleGestureDetector whose listener is bound to this
        // fragment. The initial column count comes from the Gallery activity's setting.
        val detector = ScaleGestureDetector(hostContext, ZoomGestureListener(this))
        gridView.setOnTouchListener(ScaleTouchListener(detector, 2))
        gridView.setNumColumns(Gallery.getColumnCount(hostContext))

        gridView.addOnLayoutChangeListener(LayoutChangeHandler(this, 0))

        // Every isLibrary, isMediaStore and isNetwork check below depends on this folder, so it
        // has to be set before the storedFilter lookup and before loading.
        currentFolder = FileItem.fromPath(hostContext, arguments!!.getString("path"))

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(hostContext)
        preferences = defaultSharedPreferences
        hideFilenames = !defaultSharedPreferences.getBoolean("galleryShowFilenames", false)

        // A folder opens with the filter handed in (a smart folder), else with the one that
        // loadFolder stored for it, and then shows it in the filter panel.
        val storedFilter = defaultSharedPreferences.getString("filter_" + currentFolder!!.getPath(), null)
        // This runs only on a fresh start, because saved state already carries its own filter.
        // With a "libraryFilter" argument the filter set above is kept and only marked active.
        // Otherwise the Base64 text of a Java-serialized LibraryFilter is decoded. If decoding
        // fails, filterActive stays false and the folder opens unfiltered.
        if (savedInstanceState == null && (arguments!!.containsKey("libraryFilter") || storedFilter != null)) {
            try {
                if (!arguments!!.containsKey("libraryFilter")) {
                    filter = java.io.ObjectInputStream(java.io.ByteArrayInputStream(Base64.decode(storedFilter, Base64.DEFAULT)))
                        .readObject() as LibraryFilter
                }
                filterActive = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The panel starts hidden. loadFolder therefore sees no visible filter and does not
        // overwrite the stored one, and the toggleFilters call below finds it hidden and opens it.
        // In the library, toggleFilters returns at once, so the panel stays hidden.
        findGlobalView(R.id.libraryFilters).visibility = View.GONE
        Log.d("gallery_fragment", "isNetwork " + isNetwork())
        if (isNetwork()) {
            loadNetwork(true, null)
        } else {
            loadFolder(null)
        }
        if (filterActive) {
            toggleFilters()
        }
        return globalView
    }

    override fun onPause() {
        super.onPause()
        // Interrupting the loader thread and setting it to null stops thumbnail work while the
        // fragment is paused. onResume then calls resume on the same loader.
        val loader = thumbnailLoader
        if (loader != null) {
            loader.loaderThread?.interrupt()
            loader.loaderThread = null
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // The try covers only the preference and add-folder branches. If anything in them throws,
        // for example the activity is not a Gallery or the result has no "folder" extra, the
        // method returns and the later request codes are not checked.
        try {
            if (requestCode == 0) // returned from preferences
            {
                (activity!! as Gallery).reloadPreferences()
                return
            }
            // a folder was picked to be added to the library
            if (requestCode == 34 && resultCode == -1) {
                val savedFolder = FileItem.fromPath(activity, resultData!!.extras!!.getString("folder"))
                PhotoDatabase.insertFolder(savedFolder)
                library.update(savedFolder, false, 0, null)
                openManageLibrary()
                return
            }
        } catch (t: Throwable) {
            return
        }
        // A slideshow (request 3) that ends with RESULT_OK skips all the branches below. Request 6
        // comes from the convert-selection export, which left the selection in the clipboard.
        // Request 1 reloads only when the "refresh" extra is true. Request 2 is the external
        // viewer started from onItemClick.
        if (requestCode != 3 || resultCode != -1) {
            if (requestCode == 6) {
                clipboard.clearClipboard()
                return
            }

            if (requestCode == 1) {
                if (resultData != null && resultData.getBooleanExtra("refresh", false)) {
                    reloadList()
                    return
                }
            }

            if (requestCode == 2) {
                pendingFolder?.invalidateCache()
            }
        }
    }

    /**
     * onCreateView reads these keys back. "libraryFilterActive" is taken from the panel's
     * visibility rather than from a separate flag.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("libraryFilter", filter)
        outState.putBoolean("libraryFilterActive", isLibraryFilterVisible())
        outState.putSerializable("mediaStoreFilter", mediaStoreFilter)

        val scrollPosition = gridView.getFirstVisiblePosition()
        outState.putInt("scrollPosition", scrollPosition)
    }

    override fun onDestroyView() {
        // Stops the discovery that loadNetwork started and drops it, so its timers and threads do
        // not keep working against a view that no longer exists.
        networkDiscovery?.stopAll()
        networkDiscovery = null
        super.onDestroyView()
    }

    fun reloadList() {
        reloadWithCacheClear(true, null)
    }

    /**
     * The shared thumbnail cache is emptied and selection mode ended before reloading, because the
     * reload builds new entries and old selections would point at stale rows. restartDiscovery
     * matters only for the network list. callback runs once the listing is in place; for a folder
     * it is handed to FolderLoadThread.
     */
    fun reloadWithCacheClear(
        restartDiscovery: Boolean,
        callback: ScrollPositionRunnable?
    ) {
        galleryCache.evictAll()

        exitMultiSelect()

        if (isNetwork()) {
            loadNetwork(restartDiscovery, callback)
            return
        }
        loadFolder(callback)
    }

    override fun onResume() {
        super.onResume()
        thumbnailLoader?.resume()
    }


    /**
     * The checks run in order: network shares, selection toggling, the recycle bin (which ignores
     * taps), then folders. Files whose MIME type does not start with video, audio, text or
     * application are handled inside the app. Every other file goes to an external viewer.
     */
    fun onItemClick(view: View?, adapter: GalleryAdapter, position: Int) {
        if (isNetwork()) {
            onNetworkItemClick(adapter, position)
            return
        }
        val item = adapter.toEntryArray()[position].file
        if (multiSelectMode) {
            setItemChecked(view, adapter, position, !adapter.toEntryArray()[position].selected)
            return
        }
        if (currentFolder!!.isRecycle()) {
            return
        }

        Log.d("gallery", "click $item")

        if (item.isDirectory()) {
            openPath(item.getPath()!!)
            return
        }
        if (!item.getMimeType().startsWith("video") && !item.getMimeType().startsWith("audio")
            && !item.getMimeType().startsWith("text") && !item.getMimeType().startsWith("application")
        ) {
            // .xmp side files are never previewed. A tap on one only shows an explanatory dialog.
            val ext = item.getExtension()
            if ((ext != null) && (ext.equals("xmp", ignoreCase = true))) {
                val builder = AlertDialog.Builder(hostContext)
                builder.setCancelable(true)
                builder.setMessage(R.string.xmpMessage)
                builder.setTitle(R.string.xmpTitle)
                builder.setPositiveButton(R.string.ok, null)
                builder.show()
                return
            }
            val archiveExt = item.getExtension()
            // A .pmx file is read as a zip archive of XMP entries by importXmp. A read error is
            // logged and nothing is opened.
            if ((archiveExt != null) && (archiveExt.equals("pmx", ignoreCase = true))) {
                try {
                    importXmp(item.openInputStream2()!!)
                } catch (e: IOException) {
                    FileUtils.logError("pmx import", e)
                }
                return
            }

            val previewPanel = (hostActivity as? Gallery)?.previewPane
            val currentClickTime = SystemClock.uptimeMillis()

            // Example, assuming a 300 ms timeout: a tap on a.jpg at 1000 ms and another at 1200 ms
            // is a double tap and falls through to openPreview, while a second tap at 1400 ms
            // counts as a single tap.
            val isDoubleTap = item.getPath() == this.lastClickedFilePath &&
                    currentClickTime - this.lastClickedCellTime <= ViewConfiguration.getDoubleTapTimeout()

            // The path and time are stored on every tap, so the next tap is always compared with
            // this one.
            this.lastClickedFilePath = item.getPath()
            this.lastClickedCellTime = currentClickTime

            // while the preview slider is open, a single tap only changes the previewed file
            if (!isDoubleTap && previewPanel != null && previewPanel.previewPane.visibility == View.VISIBLE) {
                if (previewPanel.currentFile?.getPath() != item.getPath()) {
                    previewPanel.currentFile = item
                    // Incrementing requestCounter gives this load its own number, which is passed
                    // to PreviewLoadThread along with the file. The progress view is shown and the
                    // image hidden until that thread delivers.
                    val generation = ++previewPanel.requestCounter
                    previewPanel.previewImage.visibility = View.GONE
                    previewPanel.progressView.visibility = View.VISIBLE
                    previewPanel.contentView.visibility = View.VISIBLE
                    previewPanel.emptyView.visibility = View.GONE
                    previewPanel.infoView.visibility = View.VISIBLE
                    PreviewLoadThread(previewPanel, item, generation, 1).start()

                    val galleryAdapter = this.adapter ?: return

                    val currentPreviewFile = (hostActivity as? Gallery)?.previewPane?.currentFile

                    // A GridView only has child views for visible rows, so child i belongs to
                    // adapter position firstVisiblePosition + i. Only the child showing the newly
                    // previewed non-folder file is highlighted, and every other visible cell is
                    // cleared.
                    val count = gridView.childCount
                    for (i in 0 until count) {
                        val positionAdapter = gridView.firstVisiblePosition + i
                        if (positionAdapter >= 0 && positionAdapter < galleryAdapter.toEntryArray().size) {
                            val entry = galleryAdapter.toEntryArray()[positionAdapter]
                            val child = gridView.getChildAt(i)
                            (child as? LinearLayout)?.let {
                                setHighlight(
                                    it,
                                    currentPreviewFile != null && !entry.file.isDirectory() && currentPreviewFile.getPath() == entry.file.getPath()
                                )
                            }
                        }
                    }
                    return
                }
            }
            // Clearing the last path means a third quick tap after this double tap starts a new
            // pair instead of counting as another double tap.
            lastClickedFilePath = null
            openPreview(item)
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // An SMB file must be downloaded before another app can open it. The horizontal dialog
            // can be cancelled, and cancelling interrupts the download thread.
            if (item.isSmb()) {
                val progressDialog = ProgressDialog(hostContext)
                progressDialog.setTitle(R.string.downloadingFile)
                progressDialog.setMessage(getString(R.string.downloadingFileInfo))
                progressDialog.setCancelable(true)
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                progressDialog.show()
                val downloadThread =
                    BackgroundWorker(this, item, intent, progressDialog, 2, false)
                progressDialog.setOnCancelListener { downloadThread.interrupt() }
                downloadThread.start()
            } else {
                // A local file is passed by file URI and anything else by its own URI. The chooser
                // is started with request code 2, which onActivityResult answers by invalidating
                // pendingFolder.
                val file = item.file
                if (file != null) {
                    intent.setDataAndType(Uri.fromFile(file), item.getMimeType())
                } else {
                    intent.setDataAndType(item.getUri(), item.getMimeType())
                }
                startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.chooseApp)),
                    2
                )
            }
            Log.d("mime", item.getMimeType())
            return
        } catch (activityNotFound: ActivityNotFoundException) {
        }
        // Reached only when no app can handle the intent. The failure is logged and nothing else
        // happens.
        Log.d("No App", "No Handler for " + item.getFullPath())
    }

    fun onNetworkItemClick(adapter: GalleryAdapter, position: Int) {
        // In network mode the adapter's items are the saved shares. A share with no password opens
        // the edit dialog instead of connecting.
        val entry = adapter.items[position]
        if (entry.password.isNullOrEmpty()) {
            Toast.makeText(hostContext, R.string.networkPasswordMissing, Toast.LENGTH_LONG).show()
            showNetworkEditDialog(entry, null)
            return
        }
        val path = FileUtils.normalizePath(entry.path)
        openPath("smb://" + if (!path.endsWith("/")) "$path/" else path)
    }

    fun showNetworkEditDialog(entry: NetworkShare?, onSaved: NetworkEditCallback?) {
        val inflater = requireActivity().layoutInflater
        val layout = inflater.inflate(R.layout.network_edit, null)
        val builder = MaterialAlertDialogBuilder(requireActivity())
        if (entry != null) {
            val path = layout.findViewById<EditText>(R.id.networkPath)!!
            path.setText(entry.path)
            val user = layout.findViewById<EditText>(R.id.networkUser)!!
            user.setText(entry.user)
            val password = layout.findViewById<EditText>(R.id.networkPass)!!
            password.setText(entry.password)
        }
        builder.setView(layout)
        // An id of -1 marks a new share and selects the "add" title. The save listener gets the
        // same id and the callback, so it can tell an insert from an update.
        val id = if (entry != null) entry.id else -1
        if (id == -1) {
            builder.setTitle(R.string.addNetwork)
        } else {
            builder.setTitle(R.string.editNetwork)
        }
        builder.setPositiveButton(R.string.save, NetworkDialogListener(layout, id, entry, this, onSaved))
        builder.show()
    }

    @JvmField var networkDiscovery: SmbDiscovery? = null

    fun loadNetwork(restartDiscovery: Boolean, callback: Runnable?) {
        // A restart stops the previous discovery, deletes the rows marked temporary in the network
        // table, and resets the shared SMB context before new discovery is created.
        if (restartDiscovery) {
            networkDiscovery?.stopAll()
            PhotoDatabase.database.delete("network", "temporary = 1", null)
            FileUtils.smbContext = null
            val handler = Handler(Looper.getMainLooper())
            val timedOut = Ref.BooleanRef()
            val discovery =
                SmbDiscovery(
                    hostContext,
                    androidx.emoji2.text.v_2(
                        this, 12,
                        timedOut,
                        handler
                    )
                )
            networkDiscovery = discovery
            val discoveryHandler = discovery.mainHandler
            val context = discovery.context

            // the local IPv4 address is used to scan the own subnet
            var hostAddress: String? = null
            try {
                val connectivity = context.getSystemService("connectivity") as ConnectivityManager?
                val network = if (connectivity == null) null else connectivity.activeNetwork
                val properties = if (network == null) null else connectivity!!.getLinkProperties(network)
                if (properties != null) {
                    for (address in properties.linkAddresses) {
                        if (address.address is Inet4Address) {
                            hostAddress = address.address.hostAddress
                            break
                        }
                    }
                }
            } catch (e: RuntimeException) {
            }
            discovery.cache = Clipboard(hostAddress, 15)
            try {
                val wifi = context.getSystemService("wifi") as WifiManager?
                if (wifi != null) {
                    // The multicast lock lets the device receive multicast packets during
                    // discovery. It is not reference-counted, so one release frees it however
                    // often it was acquired. Failure to get it is only logged.
                    discovery.multicastLock = wifi.createMulticastLock("photomate-smb-discovery")
                    discovery.multicastLock!!.setReferenceCounted(false)
                    discovery.multicastLock!!.acquire()
                }
            } catch (e: RuntimeException) {
                Log.d("smb_discovery", "no multicast lock: $e")
            }
            // stopRunnable runs 20 seconds after discovery starts, whether or not mDNS is
            // available. shutdownRunnable is scheduled 5 seconds after the mDNS query begins.
            discoveryHandler.postDelayed(discovery.stopRunnable, 20000L)
            val nsdManager = context.getSystemService("servicediscovery") as NsdManager?
            discovery.nsdManager = nsdManager
            // Without an NsdManager, or when discoverServices throws, the mDNS part is marked
            // finished at once. Both DiscoveryThread variants below still start.
            if (nsdManager == null) {
                discovery.markFinished()
            } else {
                val listener = DiscoveryListener(discovery, 0)
                discovery.discoveryListener = listener
                try {
                    // Protocol 1 is NsdManager.PROTOCOL_DNS_SD, and the query asks for SMB
                    // services over TCP.
                    nsdManager.discoverServices("_smb._tcp.", 1, listener)
                    discoveryHandler.postDelayed(discovery.shutdownRunnable, 5000L)
                } catch (e: RuntimeException) {
                    Log.d("smb_discovery", "mDNS unavailable: $e")
                    discovery.discoveryListener = null
                    discovery.markFinished()
                }
            }
            DiscoveryThread(discovery, 0).start()
            DiscoveryThread(discovery, 1).start()
        }
        hostActivity?.setTitle(R.string.networkTitle)
        findGlobalView(R.id.networkInfo).visibility = View.VISIBLE

        // A null result shows the "no networks" text and hides the grid. In that case the callback
        // is not run and the adapter is not replaced.
        val entries = PhotoDatabase.getNetworks()
        val noContent = findGlobalView(R.id.noContent) as TextView
        if (entries == null) {
            noContent.setText(R.string.noNetworks)
            noContent.visibility = View.VISIBLE
            gridView.visibility = View.GONE
            return
        }
        noContent.visibility = View.GONE
        gridView.visibility = View.VISIBLE

        // A new adapter is built from the stored shares and wired both ways with adapterListener.
        // The grid's click handlers are set here, and the callback runs synchronously after the
        // grid has the adapter.
        val networkAdapter = GalleryAdapter(hostContext, entries)
        adapter = networkAdapter
        networkAdapter.renderListener = adapterListener
        adapterListener.wrappedAdapter = networkAdapter
        gridView.setAdapter(adapter)
        gridView.setOnItemLongClickListener(ItemLongClickDispatcher(this, 0))
        gridView.setOnItemClickListener(ItemClickDispatcher(this, 0))
        if (callback != null) callback.run()
    }

    fun getRefreshDialog(): ProgressDialogBuilder {
        // reuse the refresh dialog of the Gallery activity while it is showing
        val existing = (activity!! as Gallery).refreshDialog
        if (existing != null) {
            val shown = existing.dialog
            if (shown != null && shown.isShowing) {
                return existing
            }
        }
        val cancelable = ProgressDialogBuilder(activity)
        cancelable.setTitle(R.string.refreshingList)
        cancelable.setMessage(getString(R.string.refreshingListInfo))
        cancelable.setIndeterminate(true)
        cancelable.builder.setNegativeButton(getString(R.string.cancel), GalleryDialogListener(this, 0))
        try {
            // The new dialog is stored on the activity only if show succeeds. If show throws, the
            // dialog is still returned but is not registered for reuse.
            cancelable.show()
            (activity!! as Gallery).refreshDialog = cancelable
        } catch (t: Throwable) {
        }
        return cancelable
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gallery, menu)
        ViewHelper.tintMenuIcons(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // network shares and the recycle bin offer no file actions
        val hideFileActions = isNetwork() || currentFolder!!.isRecycle()
        try {
            menu.findItem(R.id.purchase).setVisible(!Gallery2.isPurchased(hostContext))
            menu.findItem(R.id.batch_convert).setVisible(!hideFileActions)
            menu.findItem(R.id.diashow).setVisible(!hideFileActions)
            menu.findItem(R.id.menuDevelop).setVisible(!hideFileActions)
            menu.findItem(R.id.map).setVisible(!hideFileActions)
            menu.findItem(R.id.menu_camera_import).setVisible(!hideFileActions)
            menu.findItem(R.id.addFolder).setVisible(!hideFileActions && !isLibrary() && !isMediaStore())
            // Operator precedence makes this (local and not library and file actions allowed) or
            // media store.
            menu.findItem(R.id.showFilters)
                .setVisible((currentFolder?.isLocal() ?: false) && !isLibrary() && !hideFileActions || isMediaStore())
            menu.findItem(R.id.recycleClear).setVisible(currentFolder!!.isRecycle())
            menu.findItem(R.id.manageLibrary).setVisible(isLibrary())
            menu.findItem(R.id.libraryDetails).setVisible(isLibrary())
            menu.findItem(R.id.menu_addnetwork).setVisible(isNetwork())
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // A missing item throws on setVisible and ends the try block it sits in, so the two blocks
        // are kept separate.
        try {
            val item = menu.findItem(R.id.multiSelectPaste)
            val pasteMode = PreferenceManager.getDefaultSharedPreferences(hostContext).getInt("clipboard", -1)
            // Paste appears only for clipboard modes 0 and 1, which copyToClipboard passes for
            // copy and cut, and only when the clipboard source differs from this folder. Remove
            // ignores the library and media store checks, so it can clear the clipboard there too.
            val pref = (pasteMode == 1 || pasteMode == 0) && !hideFileActions && !isLibrary() && !isMediaStore() &&
                    PreferenceManager.getDefaultSharedPreferences(hostContext)
                        .getString("clipboardSource", "") != currentFolder.toString()
            item.setVisible(pref)
            val removeItem = menu.findItem(R.id.multiSelectRemove)
            val removeMode = PreferenceManager.getDefaultSharedPreferences(hostContext).getInt("clipboard", -1)
            val removePref = (removeMode == 1 || removeMode == 0) && !hideFileActions &&
                    PreferenceManager.getDefaultSharedPreferences(hostContext)
                        .getString("clipboardSource", "") != currentFolder.toString()
            removeItem.setVisible(removePref)
        } catch (t: Throwable) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled id returns true. Unknown ids return false so the host activity can handle
        // them.
        val id = item.itemId
        if (id == R.id.about) {
            startActivity(Intent(hostContext, AboutActivity::class.java))
            return true
        }
        if (id == R.id.purchase) {
            val intent = Intent(activity, Gallery2::class.java)
            intent.putExtra("force", true)
            startActivity(intent)
            return true
        }
        if (id == R.id.showTutorial) {
            val activity = activity!! as Gallery
            activity.drawerLayout.openDrawer(activity.sidebar)
            Log.d("gallery", "showSidebar()")
            // The drawer is opened first, and the tutorial task is posted 500 ms later on the
            // window's decor view.
            activity.window.decorView
                .postDelayed(GalleryTask2(activity, 3), 500L)
            return true
        }
        if (id == R.id.showFilters) {
            toggleFilters()
            return true
        }
        if (id == R.id.multiSelectPaste) {
            pasteClipboard()
            return true
        }
        if (id == R.id.help) {
            val activity = activity!! as Gallery
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.photoMateHelp))
            )
            activity.startActivity(i)
            return true
        }
        if (id == R.id.manageLibrary) {
            openManageLibrary()
            return true
        }
        if (id == R.id.libraryDetails) {
            val builder = MaterialAlertDialogBuilder(hostContext)
            builder.setCancelable(true)
            builder.setTitle(R.string.libraryDetails)
            // The placeholders %1 to %5 in the localized text are replaced with the file count,
            // three preview counts and the formatted size of the database file.
            var details = getString(R.string.libraryDetailsInfo)
            details = details.replace("%1", "" + PhotoDatabase.countFiles(null))
            details = details.replace("%2", "" + PhotoDatabase.countPreviews(0))
            details = details.replace("%3", "" + PhotoDatabase.countPreviews(1))
            details = details.replace("%4", "" + PhotoDatabase.countPreviews(2))
            details = details.replace("%5", ExifInfoActivity.formatFileSize(database.context.getDatabasePath("PhotoMate").length()))
            builder.setMessage(details)
            builder.setPositiveButton(R.string.close, null)
            builder.setNeutralButton(R.string.libraryDeleteOldFiles, GalleryDialogListener(this, 1))
            builder.setNegativeButton(R.string.libraryClear, GalleryDialogListener(this, 2))
            builder.show()
            return true
        }
        if (id == R.id.multiSelectRemove) {
            clipboard.clearClipboard()
            activity?.invalidateOptionsMenu()
            return true
        }
        if (id == R.id.menu_camera_import) {
            startActivityForResult(Intent(activity, cameraImport::class.java), 50)
            return true
        }
        if (id == R.id.addFolder) {
            PickFolder.showCreateFolderDialog(hostContext, currentFolder, TaggedValue(this, 0))
            return true
        }
        if (id == R.id.recycleClear) {
            val recycleBin = recycle
            recycleBin.confirm(
                app.dispatch2.TaskRunnable(
                    recycleBin,
                    8,
                    ActionRunnable(
                        this,
                        0
                    )
                ), R.string.recycleClear, R.string.recycleClearInfo
            )
            return true
        }
        if (id == R.id.batch_convert) {
            val intent = Intent(activity, ExportActivity::class.java)
            // Both the slideshow and the export receive the filter only while the panel is
            // visible. The null cast gives the if-expression the type LibraryFilter?, which
            // selects the Serializable overload of putExtra.
            intent.putExtra("path", currentFolder.toString())
            intent.putExtra(
                "libraryFilter",
                if (isLibraryFilterVisible()) filter else null as LibraryFilter?
            )
            startActivity(intent)
            return true
        }
        if (id == R.id.menuDevelop) {
            ViewHelper.startDevelopForResult(activity as BaseActivity?, 26)
            return true
        }
        if (id == R.id.menu_addnetwork) {
            showNetworkEditDialog(null, null)
            return true
        }
        if (id == R.id.startFolder) {
            val settings = PreferenceManager.getDefaultSharedPreferences(hostContext)
            val editor = settings.edit()
            editor.putString("startFolder", currentFolder.toString())
            // commit writes the start folder synchronously before the toast confirms it.
            editor.commit()
            Toast.makeText(
                activity,
                currentFolder!!.getName() + " " + getString(R.string.startFolderSet), Toast.LENGTH_LONG
            ).show()
            return true
        }
        if (id == R.id.refreshFiles) {
            reloadList()
            return true
        }
        if (id == R.id.map) {
            val intent = Intent(activity, mapview::class.java)
            intent.putExtra("path", currentFolder.toString())
            // The map prefers the activity's current library filter and falls back to the filter
            // in the activity's launch intent.
            val activityFilter = (activity!! as Gallery).getLibraryFilter()
            intent.putExtra(
                "libraryFilter",
                activityFilter ?: requireActivity().intent.getSerializableExtra("libraryFilter") as LibraryFilter?
            )
            startActivity(intent)
            return true
        }
        if (id == R.id.diashow) {
            val intent = Intent(activity, diashow::class.java)
            intent.putExtra("path", currentFolder.toString())
            intent.putExtra(
                "libraryFilter",
                if (isLibraryFilterVisible()) filter else null as LibraryFilter?
            )
            if (isMediaStore()) {
                intent.putExtra("mediaStoreFilter", mediaStoreFilter)
            }
            // Request code 3 marks a slideshow return for onActivityResult. The scale transition
            // is applied only when transitionGrowShrink is on, which is the default.
            startActivityForResult(intent, 3)
            if (PreferenceManager.getDefaultSharedPreferences(hostContext).getBoolean(
                    "transitionGrowShrink", true
                )
            ) {
                requireActivity().overridePendingTransition(
                    R.anim.scaleinactivity,
                    R.anim.scaleoutactivity
                )
            }
            return true
        }
        if (id == R.id.settings) {
            startActivityForResult(Intent(activity, Preferences::class.java), 0)
            return true
        }
        return false
    }

    fun loadFolder(callback: Runnable?) {
        // A library that lacks storage permission is not loaded at all. No dialog or thread is
        // started in that case.
        if (isLibrary() && Gallery2.lacksStoragePermission(hostContext)) return
        Log.d("gallery_fragment", "showFolder, offset $scrollOffset")

        filter.setIsLibrary(isLibrary())

        // folders on other storage volumes may need an access grant first
        if ("/storage/emulated/0" != currentFolder!!.getFullPath()) {
            for (volume in FileUtils.listStorageRoots(currentFolder!!.appContext, 0)) {
                if (volume.path == currentFolder!!.getFullPath()) {
                    if (!currentFolder!!.canWrite()) {
                        PickFolder.requestWriteAccess(activity, currentFolder)
                    }
                    break
                }
            }
        }

        val columns = if (currentFolder!!.isSmb()) 2 else 8
        largeColumns = ColumnSpec(columns, 2)
        smallColumns = ColumnSpec(max(columns / 2, 1), 1)

        try {
            activity?.invalidateOptionsMenu() // refresh the menu items
        } catch (t: Throwable) {
        }

        // The refresh dialog is shown before the loading thread starts. getRefreshDialog reuses it
        // if it is already showing.
        getRefreshDialog()

        val settings =
            PreferenceManager.getDefaultSharedPreferences(hostContext)

        if (isLibrary()) {
            if (ViewHelper.shouldShowHelp(hostActivity, R.string.helpLibrary)) {
                val helpActivity = hostActivity
                ViewHelper.showHelp(
                    helpActivity,
                    null,
                    ViewHelper.getHelpAnchor(helpActivity),
                    50.0f, R.string.helpLibrary, R.string.helpLibraryInfo, null
                )
            }

            // Auto-update starts with the first library folder and passes the full folder list to
            // the callback. Missing files are removed only when keepMissingFiles is turned off.
            if (database.getLibraryFolders() != null) {
                if (preferences.getBoolean("libraryAutoUpdate", true)) {
                    val folders = (library.database as PhotoDatabase).getLibraryFolders()!!
                    library.updateMode = 1
                    library.update(folders[0], false, 0, LibraryUpdateCallback(library, folders, false, 0))
                }

                if (!preferences.getBoolean("keepMissingFiles", true)) {
                    library.removeMissing(false, null)
                }
            }
        } else if (isLibraryFilterVisible() && !isMediaStore()) {
            val editor = settings.edit()

            // save the used filter for this folder
            var out: String? = null
            try {
                val bos = ByteArrayOutputStream()
                val oos = ObjectOutputStream(bos)
                oos.writeObject(filter)
                oos.close()
                out = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            editor.putString("filter_" + currentFolder!!.getPath(), out)
            editor.commit()
        }
        // The listing itself is built on this thread, given priority 9, above the normal 5. The
        // callback is passed along to it.
        val refresh: Thread = FolderLoadThread(this, callback)
        refresh.priority = 9
        refresh.start()
    }

    fun showRenameDialog(file: FileItem) {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        builder.setCancelable(true)
        builder.setTitle(file.getName())
        builder.setMessage(R.string.renameInfo)

        val textBox = EditText(activity)
        textBox.setSingleLine()
        textBox.setText(file.getName())
        builder.setView(textBox)
        // The text box starts with the current name. The positive listener receives the box and
        // the file and performs the rename.
        builder.setPositiveButton(
            R.string.ok,
            DialogActionListener3(textBox, 3, file, this)
        )
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    fun resetFilters() {
        // Media store filters reset completely. For folders, a new LibraryFilter keeps the
        // previous folder value, so a filter on "DCIM" is still on "DCIM" afterwards; in the
        // library even the folder is cleared.
        if (isMediaStore()) {
            mediaStoreFilter = MediaStoreFilter()
            setupFilterControls()
            reloadList()
            return
        }
        // reset all filters except for the last-known folder
        val folder = filter.folder
        filter = LibraryFilter()
        if (!isLibrary()) {
            filter.folder = folder
        }
        setupFilterControls()
        reloadList()
    }

    fun setupFilterControls() {
        // The method returns without work once the fragment is detached, since it needs resources
        // and the host context.
        activity ?: return
        val mediaStore = isMediaStore()
        if (!mediaStore) {
            findGlobalView(R.id.chooseFilters)
                .setOnClickListener(
                    GalleryClickListener(
                        this,
                        2
                    )
                )
            findGlobalView(R.id.resetFilters)
                .setOnClickListener(
                    GalleryClickListener(
                        this,
                        3
                    )
                )
            findGlobalView(R.id.libraryFilters).visibility = View.VISIBLE
            // Each spinner below follows the same pattern. It gets its value counts from
            // getGroupedCounts for one column under the current filter, is marked with the
            // filter's current choice, and is shown only if its key is in the visible filter set.
            // The matching label copies the spinner's visibility.
            val visibleFilters = getVisibleFilters()

            // OrderBy
            run {
                val filterSpinner = findGlobalView(R.id.libraryFilterOrderBy) as Spinner
                // The item-selected listener is detached while the adapter and the stored order
                // are set, and attached again only afterwards.
                filterSpinner.setOnItemSelectedListener(null)
                filterSpinner.setAdapter(
                    ArrayAdapter<String>(
                        hostContext,
                        android.R.layout.simple_dropdown_item_1line,
                        resources.getStringArray(R.array.libraryFilterOrderBy)
                    )
                )
                filterSpinner.setSelection(filter.getOrderByColumnId())
                filterSpinner.setOnItemSelectedListener(
                    SpinnerSelectionListener2(this, 0)
                )
                filterSpinner.setVisibility(if (visibleFilters.contains("order")) View.VISIBLE else View.GONE)
                findGlobalView(R.id.libraryFilterOrderByText).visibility = filterSpinner.visibility
            }

            // Dates
            setupDateFilter(false)
            findGlobalView(R.id.libraryFilterDates).visibility =
                if (visibleFilters.contains("date")) View.VISIBLE else View.GONE
            findGlobalView(R.id.libraryFilterDateText).visibility =
                findGlobalView(R.id.libraryFilterDates).visibility

            // Types
            val typesSpinner = findGlobalView(R.id.libraryFilterType) as LibrarySpinner
            val columnValues = database.getGroupedCounts("fileType", filter)
            typesSpinner.setLabel(R.string.libraryFilterType)
            typesSpinner.setItems(columnValues, filter.fileType, "", "")
            typesSpinner.setFilterSpinnerListener(
                GalleryFilterListener(
                    this,
                    6
                )
            )
            typesSpinner.visibility = if (visibleFilters.contains("type")) View.VISIBLE else View.GONE
            findGlobalView(R.id.libraryFilterTypeText).visibility = typesSpinner.visibility

            // Folder
            val folderSpinner = findGlobalView(R.id.libraryFilterFolder) as LibrarySpinner
            val folderValues = database.getGroupedCounts("folder", filter)
            folderSpinner.setLabel(R.string.libraryFilterFolder)
            folderSpinner.setItems(folderValues, filter.folder, "", "")
            folderSpinner.setFilterSpinnerListener(
                GalleryFilterListener(
                    this,
                    7
                )
            )
            // The folder choice is offered only in the library, because an ordinary folder is
            // already fixed by the path.
            folderSpinner.visibility =
                if (visibleFilters.contains("folder") && isLibrary()) View.VISIBLE else View.GONE
            findGlobalView(R.id.libraryFilterFolderText).visibility = folderSpinner.visibility

            run {
                // Cameras
                val filterSpinner = findGlobalView(R.id.libraryFilterCameras) as LibrarySpinner
                val values = database.getGroupedCounts("camera", filter)
                filterSpinner.setLabel(R.string.libraryFilterCamera)
                filterSpinner.setItems(values, filter.camera, "", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        8
                    )
                )
                filterSpinner.visibility =
                    if (visibleFilters.contains("camera")) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                findGlobalView(R.id.libraryFilterCameraText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // Lenses
                val filterSpinner = findGlobalView(R.id.libraryFilterLenses) as LibrarySpinner
                val values = database.getGroupedCounts("lensModel", filter)
                filterSpinner.setLabel(R.string.libraryFilterLens)
                filterSpinner.setItems(values, filter.lens, "", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        9
                    )
                )
                filterSpinner.visibility = if (visibleFilters.contains("lens")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findGlobalView(R.id.libraryFilterLensText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // Focals
                val filterSpinner = findGlobalView(R.id.libraryFilterFocals) as LibrarySpinner
                val values = database.getGroupedCounts("focal", filter)
                filterSpinner.setLabel(R.string.libraryFilterFocal)
                // The last two arguments are a prefix and a suffix for the displayed values, so
                // focal lengths show as, for example, "50mm", ISO values with "ISO" and apertures
                // with "F".
                filterSpinner.setItems(values, filter.focal, "", "mm")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        10
                    )
                )
                filterSpinner.visibility = if (visibleFilters.contains("focal")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findGlobalView(R.id.libraryFilterFocalText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // ISOs
                val filterSpinner = findGlobalView(R.id.libraryFilterISOs) as LibrarySpinner
                val values = database.getGroupedCounts("iso", filter)
                filterSpinner.setLabel(R.string.libraryFilterISO)
                filterSpinner.setItems(values, filter.iso, "ISO", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        11
                    )
                )
                filterSpinner.visibility = if (visibleFilters.contains("iso")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findGlobalView(R.id.libraryFilterISOText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // Apertures
                val filterSpinner = findGlobalView(R.id.libraryFilterApertures) as LibrarySpinner
                val values = database.getGroupedCounts("aperture", filter)
                filterSpinner.setLabel(R.string.libraryFilterApertures)
                filterSpinner.setItems(values, filter.aperture, "F", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        12
                    )
                )
                filterSpinner.visibility =
                    if (visibleFilters.contains("aperture")) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                findGlobalView(R.id.libraryFilterAperturesText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // Exposure Times
                val filterSpinner = findGlobalView(R.id.libraryFilterExposureTimes) as LibrarySpinner
                val values = database.getGroupedCounts("exposureTime", filter)
                filterSpinner.setLabel(R.string.libraryFilterExposureTimes)
                filterSpinner.setItems(values, filter.exposureTime, "", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        13
                    )
                )
                filterSpinner.visibility =
                    if (visibleFilters.contains("exposureTime")) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                findGlobalView(R.id.libraryFilterExposureTimesText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // Ratings
                val filterSpinner = findGlobalView(R.id.libraryFilterRatings) as LibrarySpinner
                val values = database.getGroupedCounts("rating", filter)
                filterSpinner.setLabel(R.string.libraryFilterRating)
                filterSpinner.setItems(values, filter.rating, "", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        2
                    )
                )
                filterSpinner.visibility = if (visibleFilters.contains("rating")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findGlobalView(R.id.libraryFilterRatingsText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // Labels
                val filterSpinner = findGlobalView(R.id.libraryFilterLabels) as LibrarySpinner
                val values = database.getGroupedCounts("label", filter)
                filterSpinner.setLabel(R.string.libraryFilterLabels)
                filterSpinner.setItems(values, filter.label, "", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        3
                    )
                )
                filterSpinner.visibility = if (visibleFilters.contains("label")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findGlobalView(R.id.libraryFilterLabelsText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // Keywords
                val filterSpinner = findGlobalView(R.id.libraryFilterKeywords) as LibrarySpinner
                val values = database.getGroupedCounts("keyword", filter)
                filterSpinner.setLabel(R.string.libraryFilterKeywords)
                filterSpinner.setItems(values, filter.keyword, "", "")
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        4
                    )
                )
                filterSpinner.visibility =
                    if (visibleFilters.contains("keywords")) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                findGlobalView(R.id.libraryFilterKeywordsText).visibility =
                    filterSpinner.getVisibility()
            }
            run {
                // IPTCs
                val filterSpinner = findGlobalView(R.id.libraryFilterIptc) as LibrarySpinner
                filterSpinner.setLabel(R.string.libraryFilterIPTC)
                // Unlike the other spinners, IPTC takes free text and has no grouped counts. It is
                // seeded only with the filter's current IPTC text.
                filterSpinner.setIsText(filter.iptc)
                filterSpinner.setFilterSpinnerListener(
                    GalleryFilterListener(
                        this,
                        5
                    )
                )
                filterSpinner.visibility = if (visibleFilters.contains("iptc")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                findGlobalView(R.id.libraryFilterIptcText).visibility =
                    filterSpinner.getVisibility()
            }
        } else {
            findGlobalView(R.id.libraryFilters).visibility = View.VISIBLE
            // The media store has no filter chooser. Reset uses its own click action, and the
            // order spinner lists the media store sort orders.
            findGlobalView(R.id.chooseFilters).visibility = View.GONE
            findGlobalView(R.id.resetFilters)
                .setOnClickListener(
                    GalleryClickListener(
                        this,
                        4
                    )
                )
            run {
                val filterSpinner = findGlobalView(R.id.libraryFilterOrderBy) as Spinner
                filterSpinner.setOnItemSelectedListener(null)
                filterSpinner.setAdapter(
                    ArrayAdapter<String>(
                        hostContext,
                        android.R.layout.simple_dropdown_item_1line,
                        resources.getStringArray(R.array.mediaStoreFilterOrderBy)
                    )
                )
                filterSpinner.setSelection(mediaStoreFilter.getSortOrderIndex())
                filterSpinner.setOnItemSelectedListener(
                    SpinnerSelectionListener2(this, 1)
                )
                filterSpinner.setVisibility(View.VISIBLE)
                findGlobalView(R.id.libraryFilterOrderByText).visibility = View.VISIBLE
            }
            val datesSpinner = findGlobalView(R.id.libraryFilterDates) as LibrarySpinnerDates
            datesSpinner.setLabel(R.string.libraryFilterDate)
            val loader = DateOptionsLoader(datesSpinner, this)
            datesSpinner.setOnModeChoosenListener(
                RunnableAdapter(
                    loader,
                    12,
                    datesSpinner
                )
            )
            datesSpinner.setFilterSpinnerListener(
                TaskHost(
                    this, 2,
                    datesSpinner
                )
            )
            // A month or day filter in use puts the date spinner into that mode and loads its
            // options at once. Otherwise it starts with the year counts.
            if (mediaStoreFilter.captureMonth != null) {
                datesSpinner.setFilterId(1)
                datesSpinner.setModeSet(true)
                loader.run()
            } else if (mediaStoreFilter.captureDay != null) {
                datesSpinner.setFilterId(2)
                datesSpinner.setModeSet(true)
                loader.run()
            } else {
                val years = FileUtils.getYearCounts(hostContext)
                datesSpinner.setItems(years, mediaStoreFilter.captureYear, "", "")
            }
            datesSpinner.setVisibility(View.VISIBLE)
            findGlobalView(R.id.libraryFilterDateText).visibility = View.VISIBLE

            // Types
            val typesSpinner = findGlobalView(R.id.libraryFilterType) as LibrarySpinner
            val typeValues = FileUtils.getMediaFilterCounts(hostContext, "mime_type")
            // Row 0 is passed through unchanged. From row 1 on, each MIME type gets a display name
            // and keeps its count, and the current selection is mapped the same way so it matches
            // the displayed names. The listener receives the raw rows.
            val displayNames = arrayOfNulls<Array<String>>(typeValues.size)
            displayNames[0] = typeValues[0]
            for (t in 1 until typeValues.size) {
                displayNames[t] = arrayOf(
                    MediaStoreFilter.mimeDisplayName(
                        typeValues[t][0]
                    ), typeValues[t][1]
                )
            }
            val mimeType = mediaStoreFilter.mimeType
            var selectedTypes: Array<String?>? = null
            if (mimeType != null) {
                selectedTypes = arrayOfNulls(mimeType.size)
                for (t in mimeType.indices) {
                    selectedTypes[t] = MediaStoreFilter.mimeDisplayName(mimeType[t])
                }
            }
            typesSpinner.setLabel(R.string.libraryFilterType)
            typesSpinner.setItems(displayNames, selectedTypes, "", "")
            typesSpinner.setFilterSpinnerListener(TaskHost(this, 3, typeValues))
            typesSpinner.setVisibility(View.VISIBLE)
            findGlobalView(R.id.libraryFilterTypeText).visibility = View.VISIBLE

            // Albums
            val albumsSpinner = findGlobalView(R.id.libraryFilterFolder) as LibrarySpinner
            val albumValues = FileUtils.getMediaFilterCounts(
                hostContext,
                "bucket_display_name"
            )
            albumsSpinner.setLabel(R.string.mediaStoreAlbum)
            albumsSpinner.setItems(albumValues, mediaStoreFilter.album, "", "")
            albumsSpinner.setFilterSpinnerListener(
                GalleryFilterListener(
                    this,
                    14
                )
            )
            albumsSpinner.setVisibility(View.VISIBLE)
            (findGlobalView(R.id.libraryFilterFolderText) as TextView).setText(R.string.mediaStoreAlbum)
            findGlobalView(R.id.libraryFilterFolderText).visibility = View.VISIBLE

            // the media store offers no EXIF based filters
            val hiddenIds = intArrayOf(
                R.id.libraryFilterCameras,
                R.id.libraryFilterCameraText,
                R.id.libraryFilterLenses,
                R.id.libraryFilterLensText,
                R.id.libraryFilterFocals,
                R.id.libraryFilterFocalText,
                R.id.libraryFilterISOs,
                R.id.libraryFilterISOText,
                R.id.libraryFilterApertures,
                R.id.libraryFilterAperturesText,
                R.id.libraryFilterExposureTimes,
                R.id.libraryFilterExposureTimesText,
                R.id.libraryFilterRatings,
                R.id.libraryFilterRatingsText,
                R.id.libraryFilterLabels,
                R.id.libraryFilterLabelsText,
                R.id.libraryFilterKeywords,
                R.id.libraryFilterKeywordsText,
                R.id.libraryFilterIptc,
                R.id.libraryFilterIptcText
            )
            // The EXIF-based filters are hidden for the media store, and each lookup is
            // null-checked before it is hidden.
            for (id in hiddenIds) {
                val v = globalView.findViewById<View>(id)
                if (v != null) {
                    v.visibility = View.GONE
                }
            }
        }
    }

    fun setupDateFilter(autoOpen: Boolean) {
        val datesSpinner = findGlobalView(R.id.libraryFilterDates) as LibrarySpinnerDates
        // The column to group by comes from the filter's date mode. A mode that is already set is
        // reflected in the spinner.
        val columnValues = database.getGroupedCounts(filter.getDateMode(), filter)
        datesSpinner.setLabel(R.string.libraryFilterDate)
        datesSpinner.setModeSet(filter.hasDateMode())
        datesSpinner.setItems(columnValues, filter.date, "", "")
        datesSpinner.setOnModeChoosenListener(
            DateOptionsLoader(
                this,
                datesSpinner
            )
        )
        datesSpinner.setFilterSpinnerListener(
            GalleryFilterListener(
                this,
                15
            )
        )
        // With autoOpen the spinner opens itself. setupFilterControls calls this with false.
        if (autoOpen) {
            datesSpinner.performClick()
        }
    }

    /**
     * Lists every non-folder entry, which is what select-all compares against. Without an adapter
     * it is empty.
     */
    val selectableFiles: ArrayList<FileItem>
        get() {
            val currentAdapter = adapter ?: return ArrayList()

            val files = ArrayList<FileItem>()
            for (entry in currentAdapter.toEntryArray()) {
                if (!entry.file.isDirectory()) {
                    files.add(entry.file)
                }
            }
            return files
        }


    /**
     * Collects every entry whose selected flag is set. That can include folders marked by
     * markCurrentFolder, because folder entries are not filtered out here.
     */
    val selectedItems: ArrayList<FileItem>
        get() {
            val currentAdapter = adapter ?: return ArrayList()

            val files = ArrayList<FileItem>()
            for (entry in currentAdapter.toEntryArray()) {
                if (entry.selected) {
                    files.add(entry.file)
                }
            }
            return files
        }

    fun copyToClipboard(cmdType: Int) {
        // Nothing happens when the selection is empty. Otherwise the adapter's selection goes to
        // the clipboard and selection mode ends.
        if (this.selectedItems.size > 0) {
            clipboard.copyFromSelection(currentFolder, adapter, cmdType)
            exitMultiSelect()
        }
    }

    fun onItemLongClick(view: View?, adapter: GalleryAdapter, position: Int) {
        if (isNetwork()) {
            showNetworkMenu(adapter, position)
            return
        }
        val item = adapter.toEntryArray()[position].file
        // A long press on a folder offers open, map, rename and delete instead of entering
        // selection mode.
        if (item.isDirectory()) {
            val builder =
                AlertDialog.Builder(hostContext)
            builder.setTitle(item.getName())
            val items = arrayOf<CharSequence>(
                getString(R.string.openFolder),
                getString(R.string.mapView),
                getString(R.string.renameFile),
                getString(R.string.deleteFolder)
            )
            builder.setItems(items, ItemMenuListener(this, item, 0))
            builder.show()
            return
        }
        val selecting = multiSelectMode
        // Already in selection mode, a long press hands the action mode to the adapter and lets
        // ViewHelper update the grid selection from this position.
        if (selecting) {
            adapter.actionMode = actionMode
            ViewHelper.updateGridSelection(gridView, adapter, position)
            return
        }
        if (selecting) {
            clearSelection()
            multiSelectMode = false
            Toast.makeText(hostContext, R.string.multiSelectDisabled, Toast.LENGTH_LONG).show()
            actionMode?.finish()
        } else {
            // a long press on a file starts the selection mode
            multiSelectMode = true
            Toast.makeText(hostContext, R.string.multiSelectEnabled, Toast.LENGTH_LONG).show()
            val appCompatActivity = activity as? AppCompatActivity
            var mode: ActionMode? = null
            if (appCompatActivity != null) {
                val callback = SelectionActionModeCallback(this, 1)
                val modes = arrayOfNulls<ActionMode>(1)
                val starter = ActionModeCallback(modes, 6, appCompatActivity, callback)
                if (appCompatActivity.delegate.startSupportActionMode(starter) != null) {
                    mode = modes[0]
                }
            }
            actionMode = mode
        }
        // After the grid and menu are redrawn, the pressed item becomes the first selected entry.
        gridView.invalidateViews()
        activity?.invalidateOptionsMenu()
        setItemChecked(view, adapter, position, true)
    }

    fun getVisibleFilters(): Set<String> {
        // Returns the keys the user chose to show, such as "camera" or "iso". When the preference
        // is missing, the default keys come from the filters_default_id array.
        return preferences.getStringSet(
            "visibleFilters",
            HashSet(listOf(*resources.getStringArray(R.array.filters_default_id)))
        )!!
    }

    fun toggleFilters() {
        // The library never toggles the panel. Its filters are handled elsewhere.
        if (isLibrary()) {
            return
        }
        if (isMediaStore()) {
            // Hiding the media store panel updates the pagination and reloads. Showing it starts a
            // background action, but only when storage permission is granted.
            if (isLibraryFilterVisible()) {
                findGlobalView(R.id.libraryFilters).visibility = View.GONE
                updatePagination()
                reloadList()
            } else {
                if (!Gallery2.lacksStoragePermission(hostContext)) {
                    Thread(ActionRunnable(this, 1)).start()
                }
            }
            return
        }
        if (isLibraryFilterVisible()) {
            findGlobalView(R.id.libraryFilters).visibility = View.GONE
            // Hiding a folder's panel also deletes its stored filter, so loadFolder and
            // onCreateView treat the folder as unfiltered again.
            preferences.edit().remove("filter_" + currentFolder!!.getPath()).apply() // the folder opens unfiltered again
            reloadList()
        } else {
            // Showing the panel blocks input with a progress dialog that cannot be cancelled while
            // LibraryTask prepares the filter data.
            val dialog =
                ProgressDialogBuilder(hostContext)
            dialog.setTitle(R.string.preparingFilter)
            dialog.setMessage(getString(R.string.preparingFilterInfo))
            dialog.setIndeterminate(false)
            dialog.builder.setCancelable(false)
            dialog.show()
            val started = LibraryTask(this, dialog, 1)
            started.start()
        }
    }

    fun exitMultiSelect() {
        // This only acts while selection mode is on, so it is safe to call after every reload.
        // Clearing happens before finishing the action mode and redrawing.
        if (multiSelectMode) {
            multiSelectMode = false
            clearSelection()
            if (actionMode != null) {
                actionMode!!.finish()
            }
            this.gridView.invalidateViews()
            activity?.invalidateOptionsMenu()
        }
    }

    fun clearSelection() {
        for (entity in this.adapter!!.toEntryArray()) {
            entity.selected = false
        }
    }

    fun keepPosition() {
        Log.d("gallery", "keep position")
        // With a thumbnail loader in place, the refresh dialog is shown if not already visible and
        // LibraryTask does the work. Otherwise the list is rebuilt and ScrollPositionRunnable
        // scrolls back to the first visible position saved here.
        if (thumbnailLoader != null) {
            val dialog = getRefreshDialog()
            val shown = dialog.dialog
            if (shown == null || !shown.isShowing) {
                dialog.show()
            }
            LibraryTask(this, dialog, 0).start()
            exitMultiSelect()
            return
        }
        val firstVisiblePosition = gridView.firstVisiblePosition
        reloadWithCacheClear(true, ScrollPositionRunnable(this, firstVisiblePosition, 3))
    }

    fun updatePagination() {
        val pagination = globalView.findViewById<View>(R.id.mediaStorePagination)
        if (pagination != null && isMediaStore()) {
            // Up to 500 media store items fit on one page, so the controls are hidden. page is
            // zero-based, so page 0 of 3 reads "1 / 3", and the previous and next buttons are
            // enabled from the filter's own page checks.
            if (mediaStoreCount <= 500) {
                pagination.visibility = View.GONE
                return
            }
            pagination.visibility = View.VISIBLE
            val totalPages = mediaStoreFilter.getTotalPages(mediaStoreCount)
            (findGlobalView(R.id.mediaStorePage) as TextView).text =
                (mediaStoreFilter.page + 1).toString() + " / " + totalPages
            val previous = findGlobalView(R.id.mediaStorePrev)
            val next = findGlobalView(R.id.mediaStoreNext)
            previous.isEnabled = mediaStoreFilter.hasPreviousPage()
            next.isEnabled = mediaStoreFilter.hasNextPage(mediaStoreCount)
            previous.setOnClickListener(GalleryClickListener(this, 0))
            next.setOnClickListener(GalleryClickListener(this, 1))
            return
        }
        // Outside the media store the bar is always hidden.
        if (pagination != null) {
            pagination.visibility = View.GONE
        }
    }

    /** Whether the grid is attached and its view is built, so it can be reloaded. */
    fun isReady(): Boolean {
        return activity != null && ::globalView.isInitialized
    }

    fun isLibraryFilterVisible(): Boolean {
        // The panel's visibility is the only record of whether a filter is in use. Saving state,
        // the menus, loadFolder and the slideshow and export intents all read it.
        return findGlobalView(R.id.libraryFilters).visibility == View.VISIBLE
    }

    fun findGlobalView(id: Int): View {
        // Throws when the id is not in the inflated gallery layout, because of the !!.
        return globalView.findViewById<View>(id)!!
    }

    fun isLibrary(): Boolean {
        val folder = currentFolder ?: return false
        return folder.isLibrary()
    }

    fun isMediaStore(): Boolean {
        val folder = currentFolder ?: return false
        return folder.isMediaStore()
    }

    fun isNetwork(): Boolean {
        val folder = currentFolder ?: return false
        // The network share list is marked by a folder whose string form is "network".
        return folder.toString() == "network"
    }

    fun showNetworkMenu(adapter: GalleryAdapter, position: Int) {
        val shares = adapter.items
        val builder = AlertDialog.Builder(hostContext)
        builder.setTitle(shares[position].path)
        val items = arrayOf<CharSequence>(
            getString(R.string.editNetwork),
            getString(R.string.delete)
        )
        // The dialog offers edit and delete. The listener gets the whole share list and the
        // position to act on.
        builder.setItems(items, DialogChoiceListener(this, shares, position, 3))
        builder.show()
    }

    fun openManageLibrary() {
        // Android 13 (API 33) and later need the runtime POST_NOTIFICATIONS permission, so the
        // request goes first and its callback takes over. Older versions open the manager
        // directly.
        if (Build.VERSION.SDK_INT >= 33) {
            ViewHelper.requestPermission(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), GalleryPermissionCallback(this, 3))
            return
        }
        showLibraryManager()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    fun showLibraryManager() {
        val builder = MaterialAlertDialogBuilder(hostContext)
        builder.setCancelable(true)
        builder.setTitle(R.string.manageLibrary)
        var folderAdapter: LibraryFolderAdapter? = null
        val folders = database.getLibraryFolders()
        // Without library folders the dialog has no list and no refresh-all button, but adding a
        // folder is always offered.
        if (folders != null) {
            folderAdapter = LibraryFolderAdapter(hostContext, R.layout.library_folder_row, R.id.name, folders)
            folderAdapter.folders = folders
            folderAdapter.libraryManager = LibraryManager(hostActivity, 7)
            builder.setAdapter(folderAdapter, DialogClickListener(1))
        }
        if (folders != null && folders.isNotEmpty()) {
            builder.setPositiveButton(R.string.libraryRefreshAll, GalleryDialogListener(this, 6))
        }
        builder.setNeutralButton(R.string.addLibraryFolder, GalleryDialogListener(this, 7))
        builder.setNegativeButton(R.string.close, DialogClickListener(2))
        val dialog = builder.show()
        if (folderAdapter != null) {
            // The change hook is set after show because it needs the dialog that show returns.
            folderAdapter.onChanged = RunnableAdapter(dialog, 13, this)
        }
    }

    fun setItemChecked(view: View?, adapter: GalleryAdapter, position: Int, checked: Boolean) {
        // Folders cannot be selected, so the call does nothing for them. A non-null view is
        // required, and invalidating the action mode refreshes its menu for the new count.
        if (!adapter.toEntryArray()[position].file.isDirectory()) {
            adapter.toEntryArray()[position].selected = checked
            setSelectedBackground(view!!, adapter.toEntryArray()[position].selected)
            actionMode?.invalidate()
        }
    }

    fun onActionItemClicked(item: MenuItem): Boolean {
        val itemId = item.itemId
        var index = 0
        // Restoring shows a progress dialog that cannot be cancelled, with one step per selected
        // file, while a BackgroundWorker does the work. The onDone action runs when it finishes.
        if (itemId == R.id.recycleRestore) {
            val recycleBin = recycle
            val files = selectedItems
            val onDone = ActionRunnable(this, 5)
            val context = recycleBin.context as Context
            val dialog = ProgressDialog(context)
            dialog.setTitle(R.string.restore)
            dialog.setMessage(context.getString(R.string.restore))
            dialog.max = files.size
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            dialog.setCancelable(false)
            dialog.show()
            BackgroundWorker(recycleBin, files, dialog, onDone, 5).start()
            return true
        }
        if (itemId == R.id.recycleDelete) {
            val recycleBin = recycle
            val files = selectedItems
            val onDone = ActionRunnable(this, 6)
            recycleBin.confirm(
                ConfirmedAction(recycleBin, 16, files, null, onDone),
                R.string.confirmDelete, R.string.confirmDeleteInfo
            )
            return true
        }
        // Stacking and the two batch conversions first move the selection into the clipboard with
        // mode 2, which is what the started screen works from.
        if (itemId == R.id.menuBatchStacking) {
            clipboard.copyFromSelection(currentFolder, adapter, 2)
            exitMultiSelect()
            startActivity(ViewHelper.createIntentWithFilters(activity as BaseActivity?, StackingSetupActivity::class.java))
            return true
        }
        if (itemId == R.id.menuSendToPc) {
            val files = selectedItems
            // With an empty selection nothing happens, and the method still returns true at the
            // end.
            if (!files.isEmpty()) {
                val paths = ArrayList<String>()
                for (file in files) {
                    paths.add(file.toString())
                }
                val intent = Intent(hostContext, SendToPcActivity::class.java)
                intent.putStringArrayListExtra("files", paths)
                exitMultiSelect()
                startActivity(intent)
                return true
            }
        } else if (itemId == R.id.multiSelectAll) {
            Log.d("select_all", selectedItems.size.toString() + " " + selectableFiles.size)
            // select everything unless everything is selected already
            val selectAll = selectedItems.size != selectableFiles.size
            val count = adapter!!.toEntryArray().size
            while (index < count) {
                if (!adapter!!.toEntryArray()[index].file.isDirectory()) {
                    adapter!!.toEntryArray()[index].selected = selectAll
                }
                index++
            }
            gridView.invalidateViews()
            actionMode?.invalidate()
        } else {
            if (itemId == R.id.menuBatchSharing) {
                val intent = Intent("android.intent.action.SEND_MULTIPLE")
                intent.type = "*/*"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The selection is written to the clipboard, then read back from the preference
                // keys clipboard0, clipboard1 and so on until the first empty value, and the
                // clipboard is cleared again. If prepareDownload throws, the failure action runs.
                clipboard.copyFromSelection(currentFolder, adapter, 2)
                val files = ArrayList<FileItem>()
                while (true) {
                    val path = preferences.getString("clipboard$index", "")!!
                    if (path == "") {
                        break
                    }
                    files.add(FileItem(hostContext, path))
                    index++
                }
                clipboard.clearClipboard()
                val onFailed = androidx.activity.e_2(this, 1)
                try {
                    FileUtils.prepareDownload(requireActivity(), files, ShareCallback(onFailed, 2, intent, this))
                } catch (t: Throwable) {
                    onFailed.invoke()
                }
                return true
            }
            if (itemId == R.id.multiSelectCopy) {
                copyToClipboard(0)
                return true
            }
            if (itemId == R.id.multiSelectCut) {
                copyToClipboard(1)
                return true
            }
            if (itemId == R.id.multiSelectDelete) {
                val recycleBin = recycle
                val context = recycleBin.context as Context
                val files = selectedItems
                val onDone = ActionRunnable(this, 8)
                // A delete that includes any network file is refused completely.
                for (file in files) {
                    if (RecycleBin.isNetworkFile(file)) {
                        Toast.makeText(context, R.string.deleteFolderNetworkRefused, Toast.LENGTH_LONG).show()
                        return true
                    }
                }
                if (!files.isEmpty()) {
                    // media store files need the user's consent to be deleted
                    var needsConsent = false
                    // On Android 10 and later, any file with a media store id needs the system
                    // delete consent. If deleteImages takes over, it runs the confirmed action
                    // itself. Otherwise the normal confirm-and-delete path below is used.
                    for (file in files) {
                        if (file != null && Build.VERSION.SDK_INT >= 29 && file.mediaId >= 0L) {
                            needsConsent = true
                            break
                        }
                    }
                    if (needsConsent && context is Activity && MediaStoreDelete.deleteImages(
                            context, files,
                            ConfirmedAction(recycleBin, 15, files, null, onDone)
                        )
                    ) {
                        return true
                    }
                }
                val dialog = ProgressDialog(context)
                dialog.setTitle(R.string.delete)
                dialog.setMessage(context.getString(R.string.delete))
                dialog.max = files.size
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                dialog.setCancelable(false)
                dialog.show()
                val firstFile = files[0]
                recycleBin.confirm(
                    ConfirmedAction(recycleBin, 12, files, dialog, onDone),
                    R.string.confirmDelete, R.string.confirmDeleteInfo
                )
                return true
            }
            if (itemId == R.id.menuBatchRating) {
                // Batch rating opens only when the current folder does not need a write-access
                // grant first. The dialog's state object is kept in ratingDialog, and every button
                // in the layout is bound to it.
                if (!Gallery.needsWriteAccess(hostActivity, currentFolder)) {
                    val ratingActivity = hostActivity
                    val rating = com.google.android.gms.internal.consent_sdk.p_2()
                    rating.a = null
                    rating.b = ""
                    rating.c = ""
                    rating.g = null
                    rating.h = null
                    rating.e = ratingActivity
                    rating.f = ratingActivity
                    ratingDialog = rating
                    rating.i = CancelListener()
                    rating.j = app.holder.ClipboardHolder(this, 10)
                    ratingDialog!!.h = com.google.android.gms.internal.mlkit_common.m_2()
                    val batch = ratingDialog!!
                    val host = batch.e as FragmentActivity
                    val builder = AlertDialog.Builder(host)
                    val layout = LayoutInflater.from(host).inflate(R.layout.batch_rating, null)
                    val keywords = layout.findViewById<View>(R.id.keywordsBatch)!!
                    val chooseLocation: View = layout.findViewById<Button>(R.id.xmpChooseLocation)!!
                    batch.d = chooseLocation
                    chooseLocation.setOnClickListener(app.ui.LocationClickListener(batch, 0))
                    val xmpBatch: View = layout.findViewById<Button>(R.id.xmpBatch)!!
                    xmpBatch.setOnClickListener(ActionClickListener(batch, 3, xmpBatch))
                    keywords.setOnClickListener(app.ui.LocationClickListener(batch, 1))
                    builder.setView(layout)
                    builder.setTitle(R.string.batchRating)
                    builder.setCancelable(true)
                    builder.setOnCancelListener(batch.i as CancelListener)
                    builder.setPositiveButton(R.string.Apply, ItemClickHandler(batch, 11, layout))
                    builder.show()
                    return true
                }
            } else {
                if (itemId == R.id.menuBatchConvertSelection) {
                    clipboard.copyFromSelection(currentFolder, adapter, 2)
                    exitMultiSelect()
                    val intent = Intent(activity, ExportActivity::class.java)
                    intent.putExtra("path", currentFolder.toString())
                    intent.putExtra("clipboard", true)
                    startActivityForResult(intent, 6)
                    clearSelection()
                    return true
                }
                if (itemId == R.id.menuImageDevelop) {
                    ViewHelper.startDevelopForResult(activity as BaseActivity?, 26)
                    return true
                }
                // Any id other than the slideshow item reaches the single-file actions, which all
                // work on the first selected file. Unknown ids return false.
                if (itemId != R.id.menuImageDiashow) {
                    if (itemId == R.id.menuImageQuickView) {
                        ViewHelper.openQuickView(activity as BaseActivity?)
                        return true
                    }
                    if (itemId == R.id.menuImageRename) {
                        showRenameDialog(selectedItems[0])
                        return true
                    }
                    if (itemId == R.id.menuImageRemove) {
                        val file = selectedItems[0]
                        recycle.remove(file, true, GalleryDialogListener(this, file))
                        return true
                    }
                    return false
                }
                val intent = Intent(hostContext, diashow::class.java)
                intent.putExtra("path", currentFolder.toString())
                intent.putExtra(
                    "libraryFilter",
                    if (isLibraryFilterVisible()) filter else null as LibraryFilter?
                )
                // The slideshow starts at the first selected file and returns with request code 3,
                // like the menu slideshow.
                intent.putExtra("start", selectedItems[0].toString())
                startActivityForResult(intent, 3)
                if (PreferenceManager.getDefaultSharedPreferences(hostContext).getBoolean("transitionGrowShrink", true)) {
                    requireActivity().overridePendingTransition(R.anim.scaleinactivity, R.anim.scaleoutactivity)
                }
            }
        }
        return true
    }

    fun openPreview(file: FileItem) {
        val uri = Uri.parse("file://" + file.getFullPath())
        val previewActivity = hostActivity
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(previewActivity)
        // The preferred method defaults to "quickview". "ask" lists the methods without the first
        // entry while the full ids array goes to the listener. The scale transition follows every
        // choice when it is enabled.
        val method = defaultSharedPreferences.getString("previewMethod2", "quickview")!!
        lastPreviewFile = file
        if (method == "ask") {
            val builder = MaterialAlertDialogBuilder(Objects.requireNonNull(previewActivity))
            builder.setTitle(file.getName())
            val entries = previewActivity!!.resources.getStringArray(R.array.previewMethodsEntries)
            val ids = previewActivity.resources.getStringArray(R.array.previewMethodsIds)
            val list = ArrayList(listOf(*entries))
            list.removeAt(0)
            builder.setItems(list.toTypedArray(), ClickDispatcher(this, 10, ids))
            builder.setCancelable(true)
            builder.show()
        } else if (method == "develop") {
            ViewHelper.startDevelopForResult(activity as BaseActivity?, 26)
        } else {
            ViewHelper.openQuickView(activity as BaseActivity?)
        }
        if (defaultSharedPreferences.getBoolean("transitionGrowShrink", true)) {
            previewActivity!!.overridePendingTransition(R.anim.scaleinactivity, R.anim.scaleoutactivity)
        }
    }

    fun openPath(path: String) {
        val gallery = hostActivity as? Gallery
        if (gallery != null) {
            // The preview pane is hidden before the activity switches folders, so it does not keep
            // showing a file from the old folder.
            gallery.previewPane?.hide()
        }
        (activity!! as Gallery).openFolder(path)
    }

    fun pasteClipboard() {
        val activity = activity ?: return
        // A clipboard value of -1 means nothing is pending, so only the menu is refreshed.
        if (PreferenceManager.getDefaultSharedPreferences(hostContext).getInt("clipboard", -1) != -1) {
            pasteCount = 0
            val progress = ProgressDialogCompat(hostContext)
            val title = getString(R.string.pasteProgress)
            val dialog = progress.dialog
            dialog.setTitle(title)
            val message = getString(R.string.pasteProgressInfo)
            // The dialog's progress bar may not exist yet. In that case the message and maximum
            // are stored as pending values instead of being applied to the bar.
            if (progress.progressBar != null) {
                progress.builder.setMessage(message)
            } else {
                progress.pendingMessage = message
            }
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(hostContext)
            val mode = defaultSharedPreferences.getInt("clipboard", -1)
            val count = clipboard.clipboardCount()
            val bar = progress.progressBar
            if (bar != null) {
                bar.max = count
                progress.updateDialog()
            } else {
                progress.pendingMax = count
            }
            dialog.setCancelable(true)
            dialog.show()
            // keep the screen on while pasting
            activity.window.addFlags(128)
            // The paste runs on its own thread with the stored clipboard mode and updates this
            // dialog.
            PasteThread(defaultSharedPreferences, this, mode, progress).start()
            return
        }
        activity.invalidateOptionsMenu()
    }

    fun prepareActionMenu(menu: Menu) {
        val size = selectedItems.size
        var singleImage = false
        // Single-file actions appear only when exactly one image is selected. Delete is hidden in
        // that case because remove covers it, so one selected video still shows delete.
        if (size == 1) {
            singleImage = selectedItems[0].isImageFile()
        }
        try {
            menu.findItem(R.id.menuImageDiashow).setVisible(singleImage)
            menu.findItem(R.id.menuImageQuickView).setVisible(singleImage)
            menu.findItem(R.id.menuImageRename).setVisible(singleImage)
            menu.findItem(R.id.menuImageRemove).setVisible(singleImage)
            menu.findItem(R.id.menuImageDevelop).setVisible(singleImage)
            menu.findItem(R.id.multiSelectCut).setVisible(size > 0)
            menu.findItem(R.id.multiSelectCopy).setVisible(size > 0)
            menu.findItem(R.id.multiSelectDelete).setVisible(size > 0 && !singleImage)
            menu.findItem(R.id.menuBatchRating).setVisible(size > 0)
            menu.findItem(R.id.menuBatchConvertSelection).setVisible(size > 0)
            menu.findItem(R.id.menuBatchSharing).setVisible(size > 0 && currentFolder!!.isLocal())
            // Stacking needs at least two files.
            menu.findItem(R.id.menuBatchStacking).setVisible(size > 1)
            menu.findItem(R.id.menuSendToPc).setVisible(size > 0 && Gallery2.isSendToPcAvailable(hostContext))
        } catch (t: Throwable) {
        }
        // The recycle items sit in their own block, so a failure in the first block does not
        // prevent them from being set.
        try {
            menu.findItem(R.id.recycleDelete).setVisible(size > 0)
            menu.findItem(R.id.recycleRestore).setVisible(size > 0)
        } catch (t: Throwable) {
        }
    }

    fun importXmp(stream: InputStream): Boolean {
        // collects the xmp files of a pmx archive as (name without extension, content)
        val entries = ArrayList<Array<String>>()
        try {
            val zip = ZipInputStream(stream)
            while (true) {
                val nextEntry = zip.nextEntry
                var content = ""
                if (nextEntry == null) {
                    zip.close()
                    break
                }
                val name = nextEntry.name
                // The extension is the text after the last dot, so "set/IMG_1.xmp" is kept under
                // the name "set/IMG_1". Other entries are skipped.
                val parts = Regex("\\.").split(name, 0).toTypedArray()
                val extension = parts[parts.size - 1]
                if (extension.equals("xmp", ignoreCase = true)) {
                    val buffer = ByteArray(1024)
                    // The whole entry is read into memory before it is decoded as UTF-8.
                    val bytes = ByteArrayOutputStream() // decoded whole: a character may span two reads
                    while (true) {
                        val read = zip.read(buffer)
                        if (read <= 0) {
                            break
                        }
                        bytes.write(buffer, 0, read)
                    }
                    content = bytes.toString("UTF-8")
                    entries.add(
                        arrayOf(
                            nextEntry.name.substring(0, nextEntry.name.length - parts[parts.size - 1].length - 1),
                            content
                        )
                    )
                }
            }
        } catch (t: Throwable) {
            // Any read error ends the import with false and shows no dialog.
            t.printStackTrace()
            return false
        }
        // The names found are joined one per line and inserted as %1 in the confirmation text.
        var names = ""
        for (entry in entries) {
            if (names != "") {
                names += "\n"
            }
            names += entry[0]
        }
        val builder = AlertDialog.Builder(hostContext)
        builder.setCancelable(true)
        builder.setTitle(R.string.xmpImport)
        builder.setNegativeButton(R.string.cancel, null)
        if (!entries.isEmpty()) {
            builder.setMessage(getString(R.string.xmpImportMessage).replace("%1", names))
            // OK hands all collected entries to the listener. An archive with no XMP entries shows
            // an error instead, and the method returns false.
            builder.setPositiveButton(R.string.ok, ClickDispatcher(entries, 11, this))
        } else {
            builder.setMessage(R.string.xmpImportError)
        }
        builder.show()
        return !entries.isEmpty()
    }

    companion object {
        /**
         * Shared by all instances. onCreateView creates it and reloadWithCacheClear empties it.
         */
        lateinit var galleryCache: ThumbnailCache

        @JvmStatic
        fun setSelectedBackground(view: View, selected: Boolean) {
            // A selected cell gets the app's selection colour and the tick mark. An unselected
            // cell gets colour 0, which is transparent, and the tick is hidden.
            val tick = view.findViewById<ImageView>(R.id.icon_tick)!!
            tick.visibility = View.GONE
            if (selected) {
                view.setBackgroundColor(Gallery.selectedColor)
                tick.visibility = View.VISIBLE
                return
            }
            view.setBackgroundColor(0)
            tick.visibility = View.GONE
        }

        @JvmStatic
        fun markCurrentFolder(adapter: GalleryAdapter, folder: FileItem) {
            // Exactly the entries whose path equals the folder's path are marked, and all others
            // are cleared.
            for (entity in adapter.toEntryArray()) {
                entity.selected = (entity.file.getPath() == folder.getPath())
            }
        }

        @JvmStatic
        fun updateTitle(fragment: GalleryFragment) {
            val activity = fragment.activity
            if (activity != null) {
                val title = fragment.getString(R.string.library)
                val galleryAdapter = fragment.adapter
                // The title is the localized "library" string plus the entry count, with 0 when
                // there is no adapter.
                activity.title = title + " (" + (if (galleryAdapter == null) 0 else galleryAdapter.count) + ")"
            }
        }

        @JvmStatic
        fun setHighlight(view: LinearLayout, highlight: Boolean) {
            var background: GradientDrawable? = null
            if (highlight) {
                // The stroke width is 3 dp turned into pixels, so a density of 2.75 gives 8 px.
                // The fill is the same blue at alpha 60.
                val density = view.resources.displayMetrics.density

                val gradient = GradientDrawable()
                gradient.setColor(Color.argb(60, 35, 120, 170))
                gradient.setStroke((3 * density).toInt(), Color.rgb(35, 150, 220))
                background = gradient
            }
            // The highlight is set as the foreground, so it does not replace the selection
            // background. A null foreground removes the highlight.
            view.foreground = background
        }
    }
}
