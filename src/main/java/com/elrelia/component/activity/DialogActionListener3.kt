/*
 * Handles a dialog button click by dispatching on action to one of ten branches: codes 0 to 8,
 * with any other code treated as a clipboard copy. target, first and second are untyped and cast
 * inside each branch, so the creator must pass the types that branch expects or the click throws
 * ClassCastException. The branches cover applying edits to files, the what's-new preference,
 * visible filters, renaming with an XMP sidecar, network editing, manual PC connect, PIN pairing,
 * camera import and copying text.
 */
package com.elrelia.component.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.util.Log
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.Toast
import com.tssystems.photomate3.R
import app.crop.XmpSidecar
import app.filebrowser.ExtendedFile
import app.gallery.NetworkEntry
import app.gallery2.CameraToggle
import transfer.DiscoveredPeer

class DialogActionListener3(
    @JvmField val target: Any?,
    @JvmField val action: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            // which 0 applies to first alone; any other button applies to the whole list in
            // second.
            0 -> (target as Develop).applyToFiles(
                if (which == 0) kotlin.collections.listOf(first as ExtendedFile) else second as ArrayList<ExtendedFile>
            )

            1 -> {
                (target as Gallery).onWhatsNewDismissed()
                val edit = (first as SharedPreferences).edit()
                // The preference stores the inverse of the checkbox: a ticked box saves false.
                edit.putBoolean("showWhatsNew", !(second as CheckBox).isChecked)
                edit.commit()
            }

            2 -> {
                // Filter dialog: store the checked filter names as the
                // visible filters.
                val keys = target as Array<*>
                val checked = first as BooleanArray
                val dlg = second as GalleryFragment
                val grantedPermissions = HashSet<String>()
                // keys and checked are parallel arrays; checked shorter than keys throws. Nothing
                // ticked stores an empty set.
                for (i in keys.indices) {
                    if (checked[i]) {
                        grantedPermissions.add(keys[i] as String)
                    }
                }
                val p = dlg.preferences
                p.edit().putStringSet("visibleFilters", grantedPermissions).commit()
                dlg.resetFilters()
            }

            3 -> {
                val editText = target as EditText
                val file = first as ExtendedFile
                val galleryFragment = second as GalleryFragment
                // Stripping slashes keeps the new file in the same parent directory: "a/b.jpg"
                // becomes "ab.jpg".
                val name = editText.getText().toString().replace("/", "")
                try {
                    val newFile = ExtendedFile(file.parentFile, name)
                    Log.d("rename", newFile.path)
                    // Goes ahead when the name is unchanged or the target is free; otherwise it
                    // shows the toast and returns without keepPosition.
                    if (newFile.isSameFile(file) || !newFile.exists()) {
                        // Looked up while the image is still at its old path.
                        val sidecar = XmpSidecar.findSidecar(
                            galleryFragment.hostContext, file
                        )
                        // A false result from moveTo is silent: no toast, and the sidecar stays
                        // put.
                        if (file.moveTo(newFile)) {
                            val targetSidecar = XmpSidecar.findSidecar(
                                galleryFragment.hostContext, newFile
                            )
                            // The sidecar follows only after a successful image move, when both
                            // lookups return a value and the old sidecar exists.
                            if (sidecar != null && targetSidecar != null) {
                                if (sidecar.exists()) {
                                    sidecar.moveTo(targetSidecar)
                                }
                            }
                        }
                    } else {
                        Toast.makeText(
                            galleryFragment.hostContext,
                            galleryFragment.getString(R.string.renameTargetExists)
                            .replace("%1", newFile.name),
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }
                } catch (t: Throwable) {
                    // Any failure shows a generic error, after which keepPosition still runs.
                    Toast.makeText(galleryFragment.hostContext, R.string.error, Toast.LENGTH_LONG).show()
                    t.printStackTrace()
                }
                galleryFragment.keepPosition()
            }

            4 -> {
                val galleryFragment = target as GalleryFragment
                // ImportAction is built here and handed to the edit dialog together with the entry
                // from first.
                val importAction = ImportAction(galleryFragment, second as String)
                galleryFragment.showNetworkEditDialog(first as NetworkEntry, importAction)
            }

            5 -> {
                // Manual connect: take host and optional port and say
                // hello to the PC on a background thread.
                val activity = target as SendToPcActivity
                val portField = first as EditText
                val hostField = second as EditText
                val portStr = portField.text.toString().trim { it <= ' ' }
                // A blank or non-numeric port keeps 8749: "abc" gives 8749 and "9000" gives 9000.
                var port = 8749
                try { port = portStr.toInt() } catch (nfe: NumberFormatException) { /* keep default */ }
                val entered = hostField.text.toString().trim { it <= ' ' }
                // An empty host closes the dialog without a status update or thread.
                if (entered.isEmpty()) return
                // Status is set on the UI thread before the worker starts.
                activity.statusText.text = activity.getString(R.string.sendToPcChecking).replace("%1", entered)
                Thread(
                    BackgroundTask(activity, entered, port, 2),
                    "send-to-pc-hello"
                ).start()
            }

            6 -> {
                // PIN dialog: pair with the chosen peer using the entered
                // PIN on a background thread.
                val activity = target as SendToPcActivity
                val peer = first as DiscoveredPeer
                val pinField = second as EditText
                // The trimmed PIN is passed as entered, empty or not.
                val pin = pinField.text.toString().trim { it <= ' ' }
                Thread(
                    SendToPcTask(activity, peer, pin, 0),
                    "send-to-pc-pair"
                ).start()
            }

            7 -> {
                val dialogActionListener3 = target as cameraImport
                // Action 7 takes the ids ready-made from second and passes true.
                dialogActionListener3.importSelected(
                    first as CameraToggle,
                    second as LongArray,
                    true
                )
            }

            8 -> {
                val dialogActionListener3 = target as cameraImport
                // Action 8 reads the GridView's checked item ids at click time and passes false.
                dialogActionListener3.importSelected(
                    first as CameraToggle,
                    (second as GridView).checkedItemIds,
                    false
                )
            }

            else -> {
                val activity = target as Activity
                val str = first as String
                val str2 = second as String
                // Every unmatched action code lands here; first is the clip label and second the
                // copied text.
                val clipboardManager =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText(str, str2))
                // Duration 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(activity, "Copied", 0).show()
            }
        }
    }
}
