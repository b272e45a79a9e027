/*
 * Handles taps in several list dialogs; kind picks the branch and sets how owner and data are
 * cast. Kind 0 stores a new exposure editing choice and runs the RefreshTask callback. Kind 1
 * renames a library entry or deletes a favorite place, kind 2 removes a folder from uriFolders,
 * and any other kind edits or deletes a network entry. In kind 0, index is compared with the
 * tapped position; in the other kinds, it picks the entry to act on.
 */
package com.elrelia.component.activity

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.ArrayAdapter
import android.widget.EditText
import com.elrelia.component.persistence.LibraryKey
import com.elrelia.component.persistence.PhotoDatabase
import com.tssystems.photomate3.R
import app.filebrowser.StorageUtils
import app.filebrowser.StorageVolume
import app.gallery.NetworkEntry
import adapters.RefreshTask
import alert.AlertParams
import dialog.DialogBuilder

class DialogChoiceListener(
    val owner: Any?,
    val data: Any?,
    val index: Int,
    val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * Builds a kind 0 listener in which preferences becomes owner and develop becomes data.
     */
    constructor(index: Int, preferences: SharedPreferences?, develop: RefreshTask?) : this(preferences, develop, index, 0)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val sharedPreferences = owner as SharedPreferences
                val develop = data as RefreshTask
                // Tapping the option equal to index writes nothing and skips the callback. With
                // index 1, tapping 2 stores 2 and runs the callback, while tapping 1 only cancels
                // the dialog.
                if (which != index) {
                    sharedPreferences.edit().putInt("exposureEditing", which).commit()
                    develop.callback.run()
                }
                dialog!!.cancel()
            }
            1 -> {
                val gallery = owner as Gallery
                val files = data as Array<LibraryKey>
                if (which == 0) {
                    val builder = DialogBuilder(gallery)
                    builder.setTitle(R.string.renameFile)
                    builder.setMessage(R.string.renameInfo)
                    val nameField = EditText(gallery)
                    nameField.setSingleLine()
                    // The field starts with the entry's resolved name, and saving is handed to
                    // RenameDialogClickListener with the same files and index.
                    nameField.setText(files[index].resolveName())
                    val params = builder.params as AlertParams
                    params.view = nameField
                    params.cancelable = true
                    builder.setPositiveButton(R.string.save, RenameDialogClickListener(gallery, files, index, nameField))
                    builder.setNegativeButton(R.string.cancel, DialogClickListener(0))
                    builder.show()
                } else if (which == 1) {
                    val placeKey = files[index].kind
                    // The favorite place row is found by matching its id column against the
                    // entry's kind value.
                    PhotoDatabase.database.delete("favoritePlacesV2", "id = ?", arrayOf("$placeKey"))
                    gallery.refreshPlaces()
                }
            }
            2 -> {
                val gallery = owner as Gallery
                val adapter: ArrayAdapter<*> = data as FolderAdapter
                // The volume's path is the value matched against the uri column.
                val path = (adapter.getItem(index) as StorageVolume).path
                PhotoDatabase.database.execSQL("DELETE FROM uriFolders WHERE uri = ?", arrayOf(path))
                gallery.refreshFolders()
            }
            else -> {
                val galleryFragment = owner as GalleryFragment
                val networkEntries = data as Array<NetworkEntry>
                if (which == 0) {
                    galleryFragment.showNetworkEditDialog(networkEntries[index], null)
                } else if (which == 1) {
                    // fails while the fragment's database is not yet initialized
                    galleryFragment.database
                    PhotoDatabase.database.delete("network", "id = ?", arrayOf("${networkEntries[index].id}"))
                    // After the row is deleted, the network list held by the cache store is
                    // cleared, if a store exists.
                    val cache = StorageUtils.cacheStore
                    if (cache != null) {
                        cache.networks = null
                    }
                    galleryFragment.keepPosition()
                }
                dialog!!.cancel()
            }
        }
    }

}
