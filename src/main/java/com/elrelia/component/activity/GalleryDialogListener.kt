/*
 * Handles clicks for several gallery dialogs, with the action code fixed at construction deciding
 * what happens. Code 0 steps back through the activity's path stack, and 1 and 2 open confirmation
 * dialogs whose OK chains to actions 4 and 5. Code 3 refreshes the preview pane and reloads the
 * list, 4 to 6 start library and extra-data work, and any other code opens PickFolder. The clicked
 * button index is never read.
 */
package com.elrelia.component.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import dialog.DialogBuilder
import alert.AlertParams
import app.filebrowser.ExtendedFile
import metadata.ExtraHolder
import app.tasks.TaskThread
import com.tssystems.photomate3.R

class GalleryDialogListener constructor(
    private val gallery: GalleryFragment,
    private val action: Int
) : DialogInterface.OnClickListener {
    /**
     * The file argument is ignored; this form always builds action 3.
     */
    constructor(gallery: GalleryFragment, file: ExtendedFile?) : this(gallery, 3)

    public override fun onClick(dialog: DialogInterface?, val1: Int) {
        when (action) {
            0 -> {
                val w: Activity? = gallery.activity
                if (w != null) {
                    val activity = w as Gallery?

                    val stack = activity!!.pathStack

                    // With one stack entry or none, the activity closes. Otherwise two pops run:
                    // for a stack [A, B, C], the first removes C and the second yields B to
                    // navigate to, leaving [A].
                    if (stack.size <= 1) activity.finish()
                    else {
                        stack.pop()
                        val path = stack.pop() as String?
                        activity.navigateTo(path, null)
                        activity.updateUI()
                    }
                    // Failures while cancelling the dialog are ignored.
                    try {
                        dialog!!.cancel()
                    } catch (ex: Throwable) {
                    }
                }
                return
            }

            1 -> {
                val builder = DialogBuilder(gallery.hostContext)
                (builder.params as AlertParams).cancelable = true
                builder.setTitle(R.string.libraryDeleteOldFiles)
                builder.setMessage(R.string.libraryDeleteOldFilesInfo)
                // Nothing is deleted from this dialog itself; only its OK button, through action
                // 4, runs the deletion, and cancel does nothing.
                builder.setPositiveButton(R.string.ok, GalleryDialogListener(gallery, 4))
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
                return
            }

            2 -> {
                val builder = DialogBuilder(gallery.hostContext)
                (builder.params as AlertParams).cancelable = true
                builder.setTitle(R.string.libraryClear)
                builder.setMessage(R.string.libraryClearInfo)
                // This uses the same two-step confirmation, with OK leading to action 5.
                builder.setPositiveButton(R.string.ok, GalleryDialogListener(gallery, 5))
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
                return
            }

            3 -> {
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

            4 -> {
                val library = gallery.library

                library.deleteOldFiles(
                    true, ActionRunnable(
                        this.gallery,
                        7
                    )
                )
                return
            }

            5 -> {
                val library = gallery.library
                TaskThread(library, 13, ActionRunnable(this.gallery, 9)).start()
                return
            }

            6 -> {
                ExtraHolder.refresh(gallery.hostContext, LibraryRefresher(gallery, 0))
                return
            }

            else -> {
                val context = gallery.hostContext
                val myIntent = Intent(context, PickFolder::class.java)
                // The picked folder comes back to the fragment under request code 34.
                gallery.startActivityForResult(myIntent, 34)
                return
            }
        }
    }
}
