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
import util.StringHelper

class DialogChoiceListener(
    val owner: Any?,
    val data: Any?,
    val index: Int,
    val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * Builds the exposure-editing choice listener; index is the choice that is currently selected.
     */
    constructor(index: Int, preferences: SharedPreferences?, develop: RefreshTask?) : this(preferences, develop, index, 0)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val sharedPreferences = owner as SharedPreferences
                val develop = data as RefreshTask
                // Choosing the current option changes nothing and does not refresh; the dialog
                // still closes.
                if (which != index) {
                    // commit() writes synchronously, so the refresh below reads the new value.
                    sharedPreferences.edit().putInt("exposureEditing", which).commit()
                    develop.run()
                }
                dialog!!.cancel()
            }
            1 -> {
                val gallery = owner as Gallery
                val files = data as Array<LibraryKey>
                // Choice 0 renames the place, choice 1 removes it from favourites; other choices
                // do nothing.
                if (which == 0) {
                    val builder = k6.b_2(gallery.activity)
                    builder.E(R.string.renameFile)
                    builder.z(R.string.renameInfo)
                    val nameField = EditText(gallery.activity)
                    nameField.setSingleLine()
                    nameField.setText(files[index].resolveName())
                    val params = builder.b as f.b_2
                    params.t = nameField
                    params.m = true
                    builder.C(R.string.save, RenameClickListener(gallery, files, index, nameField))
                    builder.A(R.string.cancel, CancelClickListener(0))
                    builder.q()
                } else if (which == 1) {
                    val placeKey = files[index].placeKey
                    // The id is compared as text, so the place key is turned into a string first.
                    PhotoDatabase.db.delete("favoritePlacesV2", "id = ?", arrayOf(StringHelper.concat(placeKey, "")))
                    gallery.reloadPlaces()
                }
            }
            2 -> {
                val gallery = owner as Gallery
                val adapter: ArrayAdapter<*> = data as FolderAdapter
                val path = (adapter.getItem(index) as StorageVolume).uri
                PhotoDatabase.db.execSQL("DELETE FROM uriFolders WHERE uri = ?", arrayOf(path))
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
                    PhotoDatabase.db.delete("network", "id = ?", arrayOf("${networkEntries[index].id}"))
                    val cache = StorageUtils.networkCache
                    if (cache != null) {
                        // Clearing the cached entry makes the next access reload the network list
                        // without the deleted entry.
                        cache.cachedEntry = null
                    }
                    galleryFragment.keepScrollPosition()
                }
                dialog!!.cancel()
            }
        }
    }

}
