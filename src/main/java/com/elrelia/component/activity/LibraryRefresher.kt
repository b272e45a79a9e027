package com.elrelia.component.activity

import android.widget.Toast
import com.tssystems.photomate3.R
import com.elrelia.component.persistence.PhotoDatabase
import folders.FolderRow
import tasks.LibraryUpdateCallback as ScanContinuation

/**
 * Shows the background refresh toast and starts a library scan. Kind 0 scans the library
 * folders of a [GalleryFragment]; any other kind scans the folder of a [FolderRow].
 */
class LibraryRefresher(
  val target: Any,
  val kind: Int,
) {
  /**
   * value is handed unchanged to every scanFolder call.
   */
  fun refresh(value: Boolean) {
    when (kind) {
      0 -> {
        val b = target as GalleryFragment
        Toast.makeText(b.hostContext, b.getString(R.string.libraryRefreshBackground), Toast.LENGTH_LONG).show()
        val library = b.library
        // Only the first library folder is scanned here; ScanContinuation gets the full list and
        // goes on to the rest. An empty list throws at s[0].
        val s = (library.database as PhotoDatabase).getLibraryFolders()!!
        // The library is set to state 1 before the scan starts.
        library.updateMode = 1
        library.update(s[0], value, 1, ScanContinuation(library, s, value, 1))
      }
      else -> {
        val b = target as FolderRow
        val c = b.list
        Toast.makeText(c.context, c.context.getString(R.string.libraryRefreshBackground), Toast.LENGTH_LONG)
          .show()
        // Only this row's folder is scanned, with no continuation, so no other folders follow.
        c.libraryManager.update(c.folders[b.position], value, 1, null)
      }
    }
  }
}
