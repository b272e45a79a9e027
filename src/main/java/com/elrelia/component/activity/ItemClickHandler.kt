/*
 * Dispatches a dialog button or item tap to one of twelve actions chosen by kind, casting target
 * and argument to the types that branch needs. The branches set crop aspect ratios and export DPI,
 * JPEG quality and presets, reset raw settings and remove an item from QuickView. Others pick a
 * rename suggestion, share text, apply a picked color, delete recursively or run a batch rating
 * over the clipboard. Any kind below 0 or above 10 takes the batch rating branch.
 */
package com.elrelia.component.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import app.ui.BatchRatingTask
import app.holder.ClipboardHolder
import com.google.android.gms.internal.consent_sdk.p_2
import com.rarepebble.colorpicker.ColorPreference
import com.elrelia.component.persistence.ExportPreference
import com.elrelia.component.persistence.PhotoDatabase
import com.elrelia.component.view.ButtonSeekBar
import com.elrelia.component.view.LabelViewRound
import com.tssystems.photomate3.R
import app.crop.RawSettings
import app.dispatch.TaskRunnable
import app.filebrowser.ExtendedFile
import app.gallery.Cancelable

class ItemClickHandler(
    val target: Any?,
    val kind: Int,
    val argument: Any?
) : DialogInterface.OnClickListener {

    /**
     * Fills the same fields as the primary constructor but takes argument first and target third;
     * swapped is not stored.
     */
    constructor(argument: Any?, kind: Int, target: Any?, swapped: Boolean) : this(target, kind, argument)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val dialogView = argument as View
                // Empty or non-numeric aspect text returns here, before any constraint is saved.
                val x = dialogView.findViewById<EditText>(R.id.aspectX)!!.editableText.toString().toFloatOrNull() ?: return
                val y = dialogView.findViewById<EditText>(R.id.aspectY)!!.editableText.toString().toFloatOrNull() ?: return
                // Both values must parse. For example, X "3" and Y "2" call saveConstrain(target,
                // 3f, 2f).
                CropActivity.saveConstrain(target as CropActivity, x, y)
            }
            1 -> {
                (target as ExportActivity).apply {
                    val dpiSelect = argument as EditText
                    // Empty or non-integer input is ignored, leaving the previous DPI in place.
                    dpiSelect.editableText.toString().toIntOrNull()?.let { exportPreference.setDPI(it) }
                    // This runs even when the input was rejected, so the size info is refreshed
                    // either way.
                    refreshSizeInfo()
                }
            }
            2 -> {
                (target as ExportActivity).apply {
                    val thisSeekBar = argument as ButtonSeekBar
                    // The progress is used as the quality unchanged: progress 85 gives quality 85.
                    quality = thisSeekBar.progress

                    // The preferences object is only used as an apply scope; the quality is stored
                    // through exportPreference.
                    PreferenceManager.getDefaultSharedPreferences(context).apply {
                        exportPreference.setJPGQuality(quality)
                    }

                }
            }
            3 -> {
                (target as ExportPresetLongClickListener).apply {
                    val preference = argument as ExportPreference
                    val name: String? = preference.name
                    val selection: String
                    var selectionArgs: Array<String>? = null
                    // In SQL, "=" never matches NULL, so a preset without a name needs IS NULL,
                    // with no arguments, to be deleted.
                    if (name == null) {
                        selection = "name IS NULL"
                    } else {
                        selection = "name = ?"
                        selectionArgs = arrayOf(name)
                    }
                    PhotoDatabase.database.delete("exportPreferences", selection, selectionArgs)
                    activity.reload()
                }
            }
            4 -> {
                (target as ExportMenuClickListener).activity.apply {
                    val dialogView = argument as EditText
                    // The name is set before save so that the stored preset carries it, and reload
                    // runs after the save.
                    exportPreference.name = dialogView.editableText.toString()
                    ExportActivity.prepareExport(this)
                    exportPreference.save()
                    reload()
                }
            }
            5 -> {
                argument as RawSettings
                // Clears the corrections and zeroes feather, offset, dehaze and the split toning
                // values, and resets spacing to sharpnessBase. All of this happens before the
                // target task runs.
                argument.removeAllCorrections()
                argument.feather = 0
                argument.offset = 0
                argument.spacing = argument.sharpnessBase
                argument.setIntegerValue(1, 0, "crs:Dehaze")
                argument.setIntegerValue(1, 0, "crs:SplitToningShadowHue")
                argument.setIntegerValue(1, 0, "crs:SplitToningShadowSaturation")
                argument.setIntegerValue(1, 0, "crs:SplitToningHighlightHue")
                argument.setIntegerValue(1, 0, "crs:SplitToningHighlightSaturation")
                argument.setIntegerValue(1, 0, "crs:SplitToningBalance")
                // luminanceMode is forced to 2 only when luminanceSmoothing is nonzero.
                if (argument.luminanceSmoothing != 0)
                    if (argument.luminanceMode != 2) {
                        argument.luminanceMode = 2
                    }
                (target as TaskRunnable).run()
            }
            6 -> {
                argument as ExtendedFile
                target as QuickView
                // Nothing changes when cachedTimestamp is negative and the file still exists.
                // Otherwise the selected position is removed from the adapter and from QuickView.
                // Any Throwable, such as one from an out-of-range position, is swallowed.
                if (argument.cachedTimestamp < 0 && argument.stillExists()) return
                try {
                    val pos = target.mainGallery.selectedItemPosition
                    val list = target.mainAdapter
                    list.entries.removeAt(pos)
                    list.notifyChanged()
                    QuickView.removeItem(target, pos)
                } catch (re: Throwable) {
                }
            }
            7 -> {
                (target as renameActivity).renameStringField.setText((argument as Array<String>)[which])
                dialog!!.cancel()
            }
            8 -> {
                argument as e4.g
                (target as String).let {
                    e4.b0_2.m(
                        argument.a,
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, target), "Share via"
                        )
                    )
                }
            }
            9 -> {
                val color = (argument as k8.b_2).color
                (target as ColorPreference).let {
                    // The color is passed to c only when ColorPreference.a returns true for it.
                    if (ColorPreference.a(it, color)) it.c(color)
                }
            }
            10 -> {
                // The deletion finishes and the dialog is cancelled before the same dialog and
                // which are passed on to the target listener.
                ExtendedFile.deleteRecursive(argument as ExtendedFile)
                dialog!!.cancel()
                (target as DialogInterface.OnClickListener).onClick(dialog, which)
            }
            else -> {
                val args = target as p_2
                val dialogView = argument as View
                val context: Context = args.e as Context
                val holder = args.j as ClipboardHolder?
                if (holder != null) {
                    val fragment = holder.target as GalleryFragment
                    fragment.clipboard.copyFromSelection(fragment.currentFolder, fragment.adapter, 2)
                }
                // The progress dialog is made non-cancelable, so the user cannot dismiss it while
                // the task runs.
                val loadingDialog = Cancelable(context)
                loadingDialog.setTitle(R.string.batchRatingWait)
                loadingDialog.setMessage(context.getString(R.string.batchRatingInfo))
                (loadingDialog.builder.params as alert.AlertParams).cancelable = false
                // constructed only for its side effects
                PhotoDatabase(context)
                val emoji = androidx.emoji2.text.v_2(context, 6)
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val removeRating = dialogView.findViewById<CheckBox>(R.id.xmpBatchRemoveRating)!!
                val removeLabel = dialogView.findViewById<CheckBox>(R.id.xmpBatchRemoveLabel)!!
                val removeKeywords = dialogView.findViewById<CheckBox>(R.id.xmpBatchRemoveKeywords)!!
                // The checkbox states are read once, here, before the task starts.
                val removeLabelChecked = removeLabel.isChecked
                val removeRatingChecked = removeRating.isChecked
                val removeKeywordsChecked = removeKeywords.isChecked
                // count the filled clipboard slots
                val clipboardPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                // Slots are counted from clipboard0 upward until the first missing or empty one.
                // With clipboard0 and clipboard1 set and clipboard2 missing, the count is 2, which
                // becomes the dialog maximum; a gap ends the count.
                var count = 0
                var slot = 0
                while (clipboardPreferences.getString("clipboard$slot", "") != "") {
                    slot++
                    count++
                }
                loadingDialog.setMax(count)
                loadingDialog.show()
                val ratingBar = dialogView.findViewById<RatingBar>(R.id.ratingBatch)!!
                val labelView = dialogView.findViewById<LabelViewRound>(R.id.labelBatch)!!
                // toInt truncates the rating, so 3.5 stars becomes 3.
                val rating = ratingBar.rating.toInt()
                val label = labelView.label
                // The task receives every value gathered above, including the progress dialog.
                BatchRatingTask(
                    args, preferences,
                    rating, removeRatingChecked,
                    emoji, label, removeLabelChecked,
                    removeKeywordsChecked, loadingDialog
                ).start()
            }
        }
    }

}
