/*
 * Lists a stack of folder paths with the newest first, capped at 20 rows. Position i maps to stack
 * index size - i - 1. getFolder turns that path into an ExtendedFile, and the title, the item and
 * the place object are all derived from it. getItem returns the folder as a string, and
 * getPosition casts its argument to String before the base lookup.
 */
package app.gallery2;

import app.filebrowser.ExtendedFile;

import com.elrelia.component.activity.Gallery;
import com.tssystems.photomate3.R;

import java.util.Stack;

public final class StackFolderAdapter
    extends ActivityHolder
  {
    public final Stack folders;

    @Override
    public final Object getItem
      (
        int i
      )
      {
        return getFolder(i).toString();
      }

    @Override
    public final ExtendedFile getFolder
      (
        int i
      )
      {
        // With 5 paths, position 0 reads index 4 and position 4 reads index 0.
        Stack folders = this.folders;
          // newest entry first
          int index = folders.size() - i - 1;
        return ExtendedFile.fromPath(getContext(), (String) folders.get(index));
      }

    @Override
    public final int getIconResource
      (
        int i
      )
      {
        return R.drawable.ic_folder;
      }

    @Override
    public final Object getPlaceObject
      (
        int i
      )
      {
        return this.getFolder(i);
      }

    @Override
    public final String getTitle
      (
        int i
      )
      {
        return getFolder(i).getShortPath();
      }

    @Override
    public final int getPosition
      (
        Object HEADER_THREAD
      )
      {
        // An argument that is not a String throws ClassCastException.
        return super.getPosition((String) HEADER_THREAD);
      }

    @Override
    public final int getCount()
      {
        int count;
        // A stack of 30 paths shows 20 rows, which map to indices 29 down to 10, so the oldest
        // paths are hidden.
        if (super.getCount() > 20)
          count = 20;
        else
          count = super.getCount();
        return count;
      }

    public StackFolderAdapter
      (
        Gallery gallery,
        Stack stack
      )
      {
        super(gallery, stack);
        this.folders = stack;
      } // end StackFolderAdapter
  } // end StackFolderAdapter
