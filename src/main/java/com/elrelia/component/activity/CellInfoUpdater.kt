/*
 * Applies the results of a CellInfoTask on the UI thread. It shows the rating view with the given
 * value and tints the filename text by matching the label against the five stored label names.
 */
package com.elrelia.component.activity

import android.view.View
import android.widget.LinearLayout
import app.crop.XmpSidecar
import com.elrelia.component.view.LabelViewRound
import com.elrelia.component.view.RatingView
import com.tssystems.photomate3.R

class CellInfoUpdater(
    private val layout: LinearLayout,
    private val showRating: Boolean,
    private val rating: Int,
    private val showLabel: Boolean,
    private val gallery: GalleryFragment,
    private val label: String
) : Runnable {
    override fun run() {
        if (showRating) {
            val rating = layout.findViewById<RatingView>(R.id.ratingCell)!!
            rating.setVisibility(View.VISIBLE)
            rating.setRating(this.rating)
        }
        val text = layout.findViewById<View>(R.id.text)!!
        if (showLabel) {
            // get labels

            val labels = XmpSidecar.loadLabels(
                gallery.preferences
            )
            // Index of the first of the five stored labels equal to label, or -1 if none matches;
            // loadLabels must return at least five entries.
            val labelIndex = run {
                var labelIndex = -1
                for (i in 0..4) {
                    if (labels[i] == label) {
                        labelIndex = i
                        break
                    }
                }
                labelIndex
            }

            // An unmatched label gives 0, a transparent background. A match at index 2 reads
            // LABEL_COLORS[3]; the AND keeps the RGB bits and caps alpha, so an opaque 0xFF alpha
            // becomes 0x88.
            val color: Int = if (labelIndex == -1) {
                0
            } else {
                LabelViewRound.LABEL_COLORS[labelIndex + 1] and 0x88FFFFFF.toInt()
            }
            text.setBackgroundColor(color)
        }
    }
}
