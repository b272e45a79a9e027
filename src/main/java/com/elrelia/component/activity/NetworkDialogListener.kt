/*
 * Saves a network location built from the dialog's path, user and password fields into
 * PhotoDatabase. It then refreshes either through the supplied callback or by reloading the
 * gallery with a cache clear.
 */
package com.elrelia.component.activity

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import callbacks.InvocableCallback
import com.elrelia.component.persistence.PhotoDatabase
import app.gallery.NetworkEntry
import com.tssystems.photomate3.R

class NetworkDialogListener(
    private val view: View,
    private val id: Int,
    private val existing: NetworkEntry?,
    private val gallery: GalleryFragment,
    private val callback: InvocableCallback?
) : DialogInterface.OnClickListener {
    /**
     * The clicked button index is not read, so every click saves.
     */
    public override fun onClick(dlg: DialogInterface?, action: Int) {
        val path =
            (view.findViewById<View?>(R.id.networkPath) as EditText).editableText.toString()
        val user =
            (view.findViewById<View?>(R.id.networkUser) as EditText).editableText.toString()
        val pass =
            (view.findViewById<View?>(R.id.networkPass) as EditText).editableText.toString()

        val n = NetworkEntry(id, path, user, pass)

        // keep cache if same file / uid
        // propagate previous errors
        if (existing != null && path == existing.path) {
            // Example: editing the user or password but keeping the path reuses the old cache key,
            // while changing the path starts without it.
            n.useCache(existing.cacheKey)
        }
        if (existing != null && existing.failed) {
            // A previously failed entry stays marked failed only when the password field is left
            // empty.
            if (pass.length == 0) n.failed = true
        }

        PhotoDatabase.saveNetwork(n)

        if (callback != null) callback.invoke()
        else gallery.reloadWithCacheClear(false, null)

        dlg!!.cancel()
    }
}
