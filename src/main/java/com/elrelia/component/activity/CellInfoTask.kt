/*
 * Runs off the UI thread to collect one gallery cell's rating and colour label, then posts a
 * CellInfoUpdater to the activity's UI thread with the results. The rating comes from
 * metadata.p(item) when that is non-null; otherwise it is read from the first element of v_2.y,
 * cast to XmpSidecar.
 */
package com.elrelia.component.activity

import android.content.Context
import android.widget.LinearLayout
import androidx.emoji2.text.v_2
import tasks.ViewTask
import app.crop.XmpSidecar
import app.filebrowser.ExtendedFile

class CellInfoTask(
    private val layout: LinearLayout,
    private val id: Int,
    private val showRating: Boolean,
    private val gallery: GalleryFragment,
    private val item: ExtendedFile?,
    private val showLabel: Boolean
) : ViewTask(layout, id) {
    override fun execute() {
        // A rating of 0 and an empty label are what reach the updater when a flag is off or the
        // item is null.
        var rating = 0
        val item = item
        if (showRating) {
            val metadata = gallery.textRenderer!!

            if (item != null) {
                val exif = metadata.p(item)
                if (exif != null) {
                    rating = exif.rating
                } else {
                    val imageSources = v_2.y(
                        metadata.d as Context, item
                    )
                    rating = (imageSources[0] as XmpSidecar).getRating()
                }
            }
        }

        var label = ""
        if (showLabel) {
            val metadata = gallery.textRenderer!!
            label = metadata.r(item)
        }
        // If the fragment has no activity, nothing is posted and the cell keeps the cleared state
        // the adapter gave it.
        gallery.activity?.runOnUiThread(
            CellInfoUpdater(
                layout,
                showRating,
                rating,
                showLabel,
                gallery,
                label
            )
        )
    }
}
