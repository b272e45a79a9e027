/*
 * Maps the positions of a folder chooser list onto fixed places, favorite folders and action
 * entries. Positions 0 to 2 are the library, the media store and the start folder. The base list's
 * LibraryKey entries are read at i - headerCount. When pickState.b is set, a network entry sits at
 * pickState.a + 3, and the add entry and an optional pick-folder entry follow it. getFolder,
 * getIconResource, getPlaceObject and getTitle each test the network position first, then the
 * fixed and action positions, and only then fall back to the base list.
 */
package app.gallery2;

import android.preference.PreferenceManager;
import android.util.Log;

import app.filebrowser.ExtendedFile;

import com.google.android.gms.internal.ads.rr;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.PickFolder;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.persistence.LibraryKey;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

public final class FolderListAdapter
    extends ActivityHolder
  {
    public final Gallery gallery;
    /**
     * The number of positions added on top of the base list. The constructor sets it to 6 when
     * PickFolder is supported and to 4 when it is not.
     */
    public int extraCount;
    /**
     * Built in the constructor from the number of root folders and the pick-support flag. Its a
     * and b fields place the network entry and the add entry.
     */
    public final rr pickState;
    /**
     * The offset subtracted from a position to index the base list. The recycle branches apply
     * only when this value is 4.
     */
    public final int headerCount;

    public final boolean isNetworkPosition
      (
        int i
      )
      {
        // For example, with pickState.b set and pickState.a equal to 5, only position 8 is the
        // network entry.
        return
            this.pickState.b
        &&
            i == this.pickState.a + 3;
      }

    @Override
    public final ExtendedFile getFolder
      (
        int i
      )
      {
        ExtendedFile folder;

        Log.d("click folder", "" + i);
        // The network test comes first, so it wins over any fixed-position branch that would match
        // the same index.
        if (this.isNetworkPosition(i))
          {
            folder = ExtendedFile.fromPath(this.gallery, "network");
          }
        else if (i == 0)
          {
            folder = ExtendedFile.fromPath(this.gallery, "library");
          }
        else if (i == 1)
          {
            folder =  ExtendedFile.fromPath(this.gallery, "mediastore");
          }
        else if (i == 2)
          {
            folder = ExtendedFile.fromPath(this.gallery, Preferences.resolveStartFolder(this.gallery));
          }
        else if (i == 3 && this.headerCount == 4)
          {
            folder = ExtendedFile.fromPath(this.gallery, "recycle");
          }
        else
          {
            int index = this.getFolderIndex(i);
            // A negative index gives a null folder. With pickState.a equal to 2 and the network
            // entry enabled, position 6 gives 6 - 3 = 3, which is not below 2, so the result is
            // null.
            if (index < 0)
              {
                folder = null;
              }
            else
              {
                // The same offset of 3 that getFolderIndex uses, applied through headerCount; the
                // LibraryKey's key is opened as the path.
                folder = ExtendedFile.fromPath(this.gallery, ((LibraryKey) (this.getItem(i - this.headerCount))).key);
              }
          }
        return folder;
      }

    @Override
    public final int getIconResource
      (
        int i
      )
      {
        int icon;

        if (this.isNetworkPosition(i))
          {
            icon = R.drawable.ic_network;
          }
        else if (i == this.getAddPosition())
          {
            icon = R.drawable.ic_folder_add;
          }
        else if (i == this.getAddPosition() + 1 && PickFolder.isSupported())
          {
            icon = R.drawable.ic_folder_pick;
          }
        else if (i == 0)
          {
            icon = R.drawable.ic_library;
          }
        else if (i == 1)
          {
            icon = R.drawable.mobile_check_48px;
          }
        else if (i == 2)
          {
            icon = R.drawable.ic_home;
          }
        else if (i == 3 && this.headerCount == 4)
          {
            icon = R.drawable.ic_delete;
          }
        else
          {
            int index = this.getFolderIndex(i);
            // A folder whose LibraryKey has a filter shows the library icon, and a plain folder
            // shows the folder icon. A position outside the folder range also gets the folder
            // icon, because the filter is taken as null.
            icon =
                (
                        index < 0
                    ?
                        null
                    :
                        ((LibraryKey) (this.getItem(i - this.headerCount))).filter
                )
              == null
                ?
                    R.drawable.ic_folder
                :
                    R.drawable.ic_library;
          }
        return icon;
      }

    @Override
    public final boolean isAddEntry
      (
        int i
      )
      {
        return i == this.getAddPosition() || i == this.getAddPosition() + 1 && PickFolder.isSupported();
      }

    @Override
    public final Object getPlaceObject
      (
        int i
      )
      {
        Object object1;
        if (this.isNetworkPosition(i))
          {
            object1 = FavoritePlacesDefault.Network;
          }
        else if (i == this.getAddPosition() || i == this.getAddPosition() + 1 && PickFolder.isSupported())
          {
            object1 = null;
          }
        else if (i == 0)
          {
            object1 = FavoritePlacesDefault.Library;
          }
        else if (i == 1)
          {
            object1 = FavoritePlacesDefault.MediaStore;
          }
        else if (i == 2)
          {
            object1 = FavoritePlacesDefault.Home;
          }
        else if (i == 3 && this.headerCount == 4)
          {
            object1 = null;
          }
        else
          {
            // Any other position returns whatever the base list holds at i - headerCount.
            object1 = this.getItem(i - this.headerCount);
          }
        return object1;
      }

    @Override
    public final String getTitle
      (
        int i
      )
      {
        String text;
        if (this.isNetworkPosition(i))
          {
            text = this.gallery.getString(R.string.networkTitle);
          }
        else if (i == this.getAddPosition())
          {
            text = this.gallery.getString(R.string.addFavorite);
          }
        else if (i == this.getAddPosition() + 1 && PickFolder.isSupported())
          {
            text = this.gallery.getString(R.string.addFolderPick);
          }
        else if (i == 0)
          {
            text = this.gallery.getString(R.string.library);
          }
        else if (i == 1)
          {
            text = this.gallery.getString(R.string.mediaStore);
          }
        else if (i == 2)
          {
            text = this.gallery.getString(R.string.startFolder);
          }
        else if (i == 3 && this.headerCount == 4)
          {
            text = this.gallery.getString(R.string.recycleFolder);
          }
        else
          {
            // Unlike getFolder, this branch does not check getFolderIndex before reading the base
            // list.
            text = ((LibraryKey) (this.getItem(i - this.headerCount))).resolveName();
          }
        return text;
      }

    // the add-favorite entry follows the fixed entries, the folders and the optional network entry
    public final int getAddPosition()
      {
        // For example, with pickState.a equal to 4 and pickState.b set, this gives 3 + 4 + 1 = 8.
        return 3 + this.pickState.a + (this.pickState.b ? 1 : 0);
      }

    // index into the folder list, or -1 if the position is not a folder
    public final int getFolderIndex
      (
        int i
      )
      {
        // With pickState.a equal to 2: i = 3 gives 0, i = 4 gives 1, and both i = 5 and i = 1 give
        // -1.
        int i1 = i - 3;
        int result = i1 >= 0 && i1 < this.pickState.a ? i1 : -1;
        return result;
      }

    @Override
    public final int getCount()
      {
        // The base count plus extraCount, so the action entries and the network entry get rows.
        return super.getCount() + this.extraCount;
      }

    public FolderListAdapter
      (
        Gallery activity,
        LibraryKey[] rootFolders
      )
      {
        super(activity, rootFolders);

        /** fixed entries before the folders: library, mediastore, start folder */
        this.headerCount = 3;

        this.gallery = activity;
        new PhotoDatabase(activity);
        PreferenceManager.getDefaultSharedPreferences(activity);

        this.extraCount = 4;
        boolean pickEnabled = PickFolder.isSupported();
        this.pickState = new rr(rootFolders.length, pickEnabled);
        this.extraCount = (pickEnabled ? 3 : 1) + 3;
        // The overlays array is sized through getCount, which includes extraCount, so this line
        // must follow extraCount's final assignment. It provides one slot per position.
        this.overlays = new FolderSubList [getCount()];
      } // end FolderListAdapter
  } // end FolderListAdapter
