/*
 * Binds one gallery grid cell per position. getView reuses or inflates the cell, applies selection
 * and highlight, sizes it from the column width and resets its badges. It then fills the image
 * from galleryCache or hands the work to pools: ThumbnailTask or ImageHolder on galleryThreads,
 * and CellInfoTask or LayoutUpdateTask on galleryInfoThreads. Folder placeholder icons go through
 * buildMessage and the fragment's handler. Each cell is stamped with its position as a Double id,
 * so a repeated bind can stop early and async results can be matched to the cell.
 */
package com.elrelia.component.activity

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.compat.MaskLayer
import app.filebrowser.ExtendedFile
import app.filebrowser.GroupedImageFile
import app.gallery.ImageSlot
import app.gallery.ViewHelper
import app.gallery2.ItemList
import com.elrelia.component.decoder.BitmapOperations
import com.elrelia.component.view.ExtendedImageView
import com.elrelia.component.view.RatingView
import com.tssystems.photomate3.R
import decoder.BitmapHolder
import decoder.PlaceholderThumbnail as IconBitmap
import decoder.ImageDecoder
import java.util.Locale

class GalleryAdapter(private val gallery: GalleryFragment) : MaskLayer(2, false) {
    /**
     * Created once, on the first getView, with one slot per item in the wrapped list; it is not
     * resized if the item count changes later.
     */
    private var loadingThreads: Array<Thread?>? = null
    override fun getView(pos: Int, cv: View?, parent: ViewGroup?): View {
        val handler: Handler = gallery.handlerHelper
        if (loadingThreads == null) loadingThreads = arrayOfNulls((wrappedAdapter as ItemList).count)

        var layout = cv as LinearLayout?

        if (cv == null) {
            Log.d("getView", "init new one!")
            val inflater =
                gallery.hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            layout = inflater!!.inflate(R.layout.cell, null) as LinearLayout?
        }

        // Any Throwable from the selection and highlight step is swallowed, so the rest of the
        // cell is still bound.
        try {
            val slot = gallery.adapter!!.toEntryArray()[pos]
            val selected = slot.selected
            val item = slot.file
            GalleryFragment.Companion.setSelectedBackground(layout!!, selected)
            val host = gallery.hostActivity
            var current: ExtendedFile? = null
            if (host is Gallery) {
                val pane = host.previewPane
                if (pane != null) current = pane.currentFile
            }
            GalleryFragment.Companion.setHighlight(
                layout,
                current != null && !item.isDirectory() && current.getCanonicalPath() == item.getCanonicalPath()
            )
        } catch (ex: Throwable) {
        }

        val cell: ExtendedImageView? =
            layout!!.findViewById<View>(R.id.image) as ExtendedImageView?
        if (cell == null) return layout
        val d = pos.toDouble()
        // Example: a 1080 px wide grid with 3 columns gives 360, itemWidth 360 / 1.3 = 276 after
        // truncation, and itemHeight 276 * 1.1 = 303. numColumns must be non-zero for the integer
        // division.
        var columnWidth = this.gallery.gridView.width / this.gallery.gridView.numColumns
        val itemWidth = (columnWidth / 1.3).toInt()
        val itemHeight = (itemWidth * 1.1f).toInt()
        val params = AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            itemHeight
        )
        // Height is applied before the early return below, so a cell already showing this position
        // is still resized when the column width changes.
        layout.setLayoutParams(params)
        // the cell already shows this position
        if (cell.hasImageId(d)) return layout
        Preferences.applyThumbnailScaling(cell)
        cell.setIsIcon(false)
        // This Double id is what hasImageId checks on later binds, and it is the value d passed to
        // every task and handler message for this cell.
        cell.setId(d)
        cell.setViewType(1)
        val text: TextView = layout.findViewById<TextView>(R.id.text)!!
        val load = layout.findViewById<View>(R.id.loadingCell)!!
        val rating = layout.findViewById<RatingView>(R.id.ratingCell)!!
        val icon = layout.findViewById<ImageView>(R.id.icon_play)!!
        val tick = layout.findViewById<ImageView>(R.id.icon_tick)!!
        val edited: View = layout.findViewById<View>(R.id.edited)!!
        val grouped: View = layout.findViewById<View>(R.id.grouped)!!
        val raw: View = layout.findViewById<View>(R.id.raw)!!
        // Recycled cells may carry badges from another file, so all four are hidden here and only
        // those that apply are shown again.
        rating.setVisibility(View.GONE)
        edited.setVisibility(View.GONE)
        grouped.setVisibility(View.GONE)
        raw.setVisibility(View.GONE)

        // Network listings get a faded network drawable and the entry name; no thumbnail, badge or
        // info task is scheduled.
        if (gallery.isNetwork()) {
            load.setVisibility(View.GONE)
            icon.setVisibility(View.GONE)
            tick.setVisibility(View.GONE)

            val bm: Bitmap?
            bm = BitmapFactory.decodeResource(
                gallery.hostContext.getResources(),
                R.drawable.network
            )
            cell.setImageBitmap(ViewHelper.applyFadeFilter(bm))
            cell.setIsIcon(true)

            cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE)


            text.setText(gallery.adapter!!.items[pos].getName())
            return layout
        }

        val file: ExtendedFile = (gallery.adapter!!.entries[pos] as ImageSlot).file
        text.setText(file.getName())

        // show text or not
        if (gallery.hideFilenames && file.isFile()) {
            text.setVisibility(View.GONE)
        } else {
            val context = gallery.hostContext

            // Example: screenWidthDp 390 gives round(3.0) = 3, so the filename is hidden once the
            // gallery column count exceeds 6.
            val currentColumns =
                Math.round(context.resources.configuration.screenWidthDp / 130f)

            text.visibility = if (Gallery.getColumnCount(context) > currentColumns * 2) View.GONE else View.VISIBLE

            cell.setScaleType(ImageView.ScaleType.FIT_CENTER)
        }

        if (file is GroupedImageFile) {
            grouped.setVisibility(View.VISIBLE)
        }
        val ext = file.getExtension()
        if (ImageDecoder.rawExtensions.contains(ext.lowercase(Locale.getDefault()))) {
            raw.setVisibility(View.VISIBLE)
        }

        // Files with an xmp extension get no rating, label or edit information.
        if (!file.getExtension().equals("xmp", ignoreCase = true)) {
            val prefs = gallery.preferences
            val showLabel = prefs.getBoolean("galleryShowLabels", false)
            val showRating = prefs.getBoolean("galleryShowRatings", false)

            // Rating and label tint are cleared before CellInfoTask runs, so a recycled cell does
            // not show the previous file's values meanwhile; CellInfoUpdater sets them again.
            rating.setVisibility(View.GONE)
            text.setBackgroundColor(0)
            if (showRating || showLabel) {
                gallery.galleryInfoThreads.execute(
                    CellInfoTask(
                        layout, pos, showRating,
                        gallery, file, showLabel
                    )
                )
            }
            val showEdits = prefs.getBoolean("galleryShowEdits", false)
            edited.setVisibility(View.GONE)
            if (showEdits) {
                gallery.galleryInfoThreads.execute(
                    LayoutUpdateTask(
                        layout, pos, gallery,
                        file, showEdits
                    )
                )
            }
        }


        if (file.getMimeType()
                .startsWith("video")
        ) icon.setVisibility(View.VISIBLE) else icon.setVisibility(
            View.GONE
        )
        load.setVisibility(View.GONE)

        // This is the target pixel count for the decoder. A view not yet measured has width or
        // height 0 and falls back to 200 * 1000 = 200000.
        var size = cell.getWidth() * cell.getHeight()
        if (size == 0) size = 200 * 1000

        val cache = GalleryFragment.Companion.galleryCache
        // Thumbnails are cached under file.toString(). On a miss, the file's icon is looked up
        // under mime_cache/<resource id>, the same key form that buildMessage writes.
        var data = cache.get(file.toString()) as BitmapHolder?
        // try to get mimetype image
        if (data == null) {
            val res = file.getIconResource()
            data = GalleryFragment.Companion.galleryCache.get("mime_cache/$res") as BitmapHolder?
            if (data != null && data.isValid()) cell.setIsIcon(false)
        }

        // cached
        if (data != null && data.isValid()) {
            cell.setImageBitmapData(data)
            // Placeholder bitmaps are centred and never scaled up, while real thumbnails keep the
            // scale type set earlier.
            if (data is IconBitmap) cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        } else {
            // --- no cached thumbnail
            cell.setImageBitmap(null)

            // Library entries and plain files show the loading view and are decoded by
            // ThumbnailTask; directories outside the library go to the two branches below.
            if (gallery.isLibrary() || !file.isDirectory()) {
                load.setVisibility(View.VISIBLE)
                val imageHolder = cell
                // === Schedule Bitmap Decoder ================
                gallery.galleryThreads.execute(
                    ThumbnailTask(layout, pos, file, this, size, layout, d, gallery, imageHolder)
                )
            } else if (file.isDirectory() && gallery.preferences.getBoolean(
                    "renderFolderImages",
                    true
                )
            ) {
                // With renderFolderImages on (default true), an ImageHolder task builds the folder
                // image while the empty folder icon is sent at once as a placeholder.
                val imageHolder = cell
                gallery.galleryThreads.execute(
                    ImageHolder(layout, pos, file, imageHolder, d, gallery, layout)
                )

                // show emtpy icon
                handler.sendMessage(buildMessage(R.drawable.folder_empty, layout, d))
            } else {
                handler.sendMessage(buildMessage(R.drawable.folder_empty, layout, d))
            }
        }
        return layout
    }

    /**
     * Takes drawable id from the cache or decodes it. Decoded resources other than nopicture get
     * the fade filter and are cached as IconBitmap under mime_cache/<id>. A decode failure is
     * swallowed, so bmp stays null but is still wrapped and sent.
     */
    private fun buildMessage(id: Int, layout: LinearLayout, d: Double): Message {
        val gallery = this.gallery
        var bmp: Bitmap? = null

        val cache = GalleryFragment.Companion.galleryCache
        val holder = cache.get("mime_cache/$id") as BitmapHolder?
        if (holder != null && holder.isValid()) {
            bmp = holder.bitmap
        } else {
            try {
                bmp = BitmapFactory.decodeResource(gallery.hostContext.getResources(), id)
                if (id != R.drawable.nopicture) bmp = ViewHelper.applyFadeFilter(bmp)
                GalleryFragment.Companion.galleryCache.put(
                    "mime_cache/$id",
                    IconBitmap(bmp)
                )
            } catch (ex: Throwable) {
            }
        }

        // === set image =======================
        val m: Message = Message()
        // what is 3 for the empty folder icon and 4 otherwise. obj holds the image view, the
        // layout, the bitmap wrapper and the position id d in that order, and the handler must
        // unpack them the same way.
        m.what = 4
        if (id == R.drawable.folder_empty) m.what = 3
        m.obj = arrayOf<Any?>(
            layout.findViewById<View?>(R.id.image), layout,
            IconBitmap(
                bmp
            ), d
        )

        return m
    }

    companion object {
        /**
         * Fetches a MediaStore thumbnail, using item.cachedTimestamp as the image row id. On Q and
         * later the content resolver is asked for a thumbSize by thumbSize thumbnail; earlier
         * versions use the MINI_KIND thumbnail. Any Throwable yields null.
         */
        fun loadThumbnail(adapter: GalleryAdapter, item: ExtendedFile, thumbSize: Int): Bitmap? {
            val gallery = adapter.gallery
            val id = item.cachedTimestamp
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                    )

                    return gallery.hostContext.getContentResolver().loadThumbnail(
                        uri, Size(thumbSize, thumbSize), null
                    )
                } else {
                    val m =
                        MediaStore.Images.Thumbnails.getThumbnail(
                            gallery.hostContext.getContentResolver(),
                            id,
                            MediaStore.Images.Thumbnails.MINI_KIND,
                            null
                        )
                    if (m == null) return null

                    // Only the pre-Q path rotates. When cachedFlags is above 1 and getTiffRotation
                    // maps it to a non-zero angle, a rotated, filtered copy is returned; otherwise
                    // the MediaStore bitmap is returned unchanged.
                    val flag = item.cachedFlags
                    if (flag > 1) {
                        val angle = BitmapOperations.getTiffRotation(flag).toFloat()
                        if (angle != 0f) {
                            val matrix = Matrix()
                            matrix.postRotate(angle)
                            val rotatedBitmap =
                                Bitmap.createBitmap(m, 0, 0, m.getWidth(), m.getHeight(), matrix, true)
                            return rotatedBitmap
                        }
                    }
                    return m
                }
            } catch (e: Throwable) {
                return null
            }
        }
    }
}
