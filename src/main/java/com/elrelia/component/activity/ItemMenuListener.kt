/*
 * Handles the item context menu and what follows it. With action 0, the clicked index picks open,
 * map view, rename or delete for the item; any other action refreshes the preview pane and reloads
 * the list.
 */
package com.elrelia.component.activity

import android.content.DialogInterface
import android.content.Intent
import app.filebrowser.ExtendedFile

class ItemMenuListener(
    private val gallery: GalleryFragment,
    private val item: ExtendedFile,
    private val action: Int
) : DialogInterface.OnClickListener {
    public override fun onClick(dlg: DialogInterface?, val1: Int) {
        when (action) {
            0 ->
            {
                val f = item

                // Indexes above 3 do nothing.
                when (val1) {
                    0 -> gallery.openPath(f.toString())
                    1 ->{
                        val intent = Intent(gallery.hostContext, mapview::class.java)
                        intent.putExtra("path", f.toString())
                        gallery.startActivity(intent)
                    }

                    2 -> gallery.showRenameDialog(f)
                    // The listener handed to recycle is this class with action 1, whose branch
                    // below refreshes the pane and reloads the list.
                    3 -> gallery.recycle.delete(
                        f, false,
                        ItemMenuListener(gallery, f, 1)
                    )
                }

                return
            }

            else -> {
                val g = gallery.hostActivity

                if (g is Gallery) {
                    val pane = g.previewPane
                    if (pane != null) {
                        pane.refresh()
                    }
                }
                gallery.reloadList()
                return
            }
        }
    }
}
