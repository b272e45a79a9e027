/*
 * Runs one of several UI updates or persistence steps, chosen by the integer kind, and casts
 * target and argument to whatever types that kind expects. Kinds 1 and 2 build a SectionView from
 * a list, store it in a slot, indent it, attach it and then invoke a callback. Kinds 3, 7, 9 and
 * 24 refresh images, listeners or a peer list, kind 8 deletes the recycle root before running an
 * action, and kind 14 records a discovered SMB host. An unlisted kind does nothing, and a target
 * or argument of the wrong type fails with a cast exception.
 */
package app.dispatch2

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.emoji2.text.v_2

import com.elrelia.component.activity.ActionRunnable
import com.elrelia.component.activity.BackgroundWorker
import com.elrelia.component.activity.GalleryFragment
import com.elrelia.component.activity.SendToPcActivity
import com.elrelia.component.decoder.v2.BitmapData
import com.elrelia.component.persistence.PhotoDatabase

import java.util.ArrayList

import kotlin.jvm.internal.Ref.BooleanRef

import app.gallery2.ThumbnailLoadTask
import app.gallery2.FolderListThread as ScanThread
import app.gallery2.FolderSubList as SectionView
import loading.SectionLoader
import gallery.ItemsListener

import transfer.DeviceDiscovery
import transfer.DiscoveredPeer

import app.filebrowser.ImageListLoader
import app.filebrowser.StorageUtils as SmbUtils
import app.filebrowser.ExtendedFile
import app.gallery.NetworkEntry
import app.discovery.HostEntry
import app.discovery.SmbDiscovery
import actions.FileActionHost
import runnables.DispatchRunnable

/**
 * Runnable whose work is selected by [kind]; [target] and [argument] carry the objects that work acts on.
 */
class TaskRunnable(val target: Any?, val kind: kotlin.Int, val argument: Any?) : Runnable {

    /** Same as the primary constructor, with argument and target given in the opposite order. */
    constructor(argument: Any?, kind: kotlin.Int, target: Any?, flag: Boolean) : this(target, kind, argument)

    override fun run() {
        when (kind) {
            1 -> {
                val sectionHolder = target as SectionLoader
                val sectionState = sectionHolder.state
                // The new view is stored in its slot before it is attached, so the slot and the
                // container hold the same instance, and index must be valid for overlays.
                sectionState.overlays[sectionHolder.index] = SectionView(sectionState.activity, sectionState.host, argument as List<Any?>?, sectionState.callback)
                // Padding is in pixels and indents only the left edge by 20.
                sectionState.overlays[sectionHolder.index].setPadding(20, 0, 0, 0)
                sectionHolder.container.addView(sectionState.overlays[sectionHolder.index])
                val listener = sectionState.callback
                // The callback is optional and runs only after the view is attached.
                listener?.run()
            }
            2 -> {
                val sectionState2 = (target as ScanThread).builder
                // Does the same as kind 1, but the state comes from the scan thread's builder, and
                // the slots and callback live on builder.view.
                sectionState2.view.slots[sectionState2.index] = SectionView(sectionState2.activity, sectionState2.host, argument as List<Any?>?, sectionState2.view.callback)
                sectionState2.view.slots[sectionState2.index].setPadding(20, 0, 0, 0)
                sectionState2.container.addView(sectionState2.view.slots[sectionState2.index])
                val listener2 = sectionState2.view.callback
                listener2?.run()
            }
            // The argument must be a non-null BitmapData, so a null argument fails the cast.
            3 -> (target as ThumbnailLoadTask).imageView.setImageBitmapData(argument as BitmapData)
            9 -> {
                val bitmap = argument as Bitmap?
                val bgWorker = target as BackgroundWorker
                // A null bitmap hides the extra layout instead of clearing the image.
                if (bitmap != null) {
                    (bgWorker.payload as ImageView).setImageBitmap(bitmap)
                } else {
                    (bgWorker.extra as LinearLayout).visibility = View.GONE
                }
            }
            // Every listener receives the same list instance, and a non-ItemsListener entry
            // throws, so listeners after it are not notified.
            7 -> for (value in (target as ImageListLoader).listeners) {
                (value as ItemsListener).onItemsChanged(argument as List<Any?>)
            }
            8 -> {
                // The action runs only after the recursive delete returns.
                ExtendedFile.deleteRecursive((target as FileActionHost).getRecycleRoot())
                (argument as ActionRunnable).run()
            }
            14 -> {
                val ormDiscovery: SmbDiscovery = target as SmbDiscovery
                // Once discovery is stopping, late results write nothing to the database or the
                // UI.
                if (!ormDiscovery.stopping.get()) {
                    val listener14: v_2 = ormDiscovery.listener
                    val entry14: HostEntry = argument as HostEntry
                    val fragment = listener14.b as GalleryFragment
                    var found = false
                    val host14 = entry14.host
                    val name14 = entry14.name

                    fun saveIfNecessary() {
                        // A known host only gets its scanned name when it was discovered and has no name yet;
                        // an unknown host is stored as a new discovered network
                        PhotoDatabase.getNetworks()?.let { arr ->
                            val ormSmbHost = SmbUtils.getSmbHost("smb://$host14")
                            for (entry11 in arr) {
                                // Both URLs are reduced to their SMB host, so hosts match only if
                                // they agree after that reduction. A null host for the scanned
                                // entry matches nothing, so it is saved as new.
                                val matchesOrm = ormSmbHost != null && ormSmbHost == SmbUtils.getSmbHost("smb://${entry11.path}")
                                if (matchesOrm) {
                                    if (entry11.discovered && entry11.displayName == null) {
                                        // A null or blank name leaves the row unchanged, and a
                                        // name like " NAS " is stored as "NAS".
                                        if (name14 != null && name14.trim().isNotEmpty()) {
                                            PhotoDatabase.database.update("network", ContentValues().apply { put("name", name14.trim())}, "id = ?", arrayOf("${entry11.id}"))
                                        }
                                    }
                                    // Any match counts as found, even when no update happens, so a
                                    // known host is never saved twice, and the search stops at the
                                    // first match.
                                    found = true
                                    break
                                }
                            }
                        }

                        // If getNetworks returns null, found stays false and the host is saved as
                        // a new network.
                        if (!found) {
                            val network = NetworkEntry(-1, host14, "", "")
                            network.discovered = true
                            network.setName(name14)
                            PhotoDatabase.saveNetwork(network)
                        }
                    }


                    // Reading the lateinit property fails when the fragment's database is not set up yet
                    fragment.database
                    saveIfNecessary()

                    // The BooleanRef acts as a once-flag: the first result sets it and posts a
                    // refresh 400 ms later, and further results skip posting while it stays true.
                    if (fragment.isNetwork()) {
                        val refBool = listener14.c as BooleanRef
                        if (!refBool.element) {
                            refBool.element = true
                            (listener14.d as Handler).postDelayed(DispatchRunnable(refBool, 17, fragment), 400L)
                        }
                    }
                }

            }
            24 -> {
                val helper = target as DeviceDiscovery
                val peers = argument as ArrayList<DiscoveredPeer>
                val activity = helper.activity as SendToPcActivity
                // Clearing first makes the map mirror only the latest list, and peers with
                // duplicate keys keep the last one.
                activity.discoveredPcs.clear()
                peers.forEach { peer -> activity.discoveredPcs[peer.key()] = peer }
                activity.refreshList()
            }
        }
    }
}
