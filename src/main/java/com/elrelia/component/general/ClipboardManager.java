/*
 * Keeps a file clipboard in the default SharedPreferences so it outlives the current screen. An
 * int under "clipboard" holds the mode or CLIPBOARD_EMPTY, "clipboardSource" holds the source
 * folder, and paths sit under "clipboard0", "clipboard1" and so on, without gaps. Writers clear
 * the old entries before storing new ones, and readers find the end of the list at the first
 * missing or empty index.
 */
package com.elrelia.component.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elrelia.component.Debug;
import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.adapter.ImageAdapter;
import com.elrelia.component.filesystem.ExtendedFile;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.List;

public class ClipboardManager {
    public static final int CLIPBOARD_EMPTY = -1;
    /**
     * MODE_JUST_PUT fills the clipboard without the ready-to-paste toast, and hasPasteableData
     * does not count it.
     */
    public static final int MODE_COPY = 0, MODE_CUT = 1, MODE_JUST_PUT = 2;
    private final Context context;
    private final SharedPreferences preferences;

    public ClipboardManager(Context context) {
        this.context = context;

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Marks the clipboard empty and removes path keys from index 0 up to the first empty one,
     * which relies on paths being stored without gaps. commit writes synchronously, so the next
     * edit sees the cleared state.
     */
    public void clearItems() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("clipboard", CLIPBOARD_EMPTY);

        for (int i = 0; ; i++) {
            if (preferences.getString("clipboard" + i, "").equals(""))
                break;

            editor.remove("clipboard" + i);
        }

        editor.commit();
    }

    public void copyCutItems(ExtendedFile source, ImageAdapter adapter, int mode) {
        ArrayList<ExtendedFile> items = new ArrayList<>();
        for (ImageList item : adapter.getImageListFiles())
            if (item.selected)
                items.add(item.file);

        copyCutItems(source, items, mode);
    }

    public void copyCutItems(ExtendedFile source, ArrayList<ExtendedFile> list, int mode) {
        // Cleared first so a shorter list leaves no old paths after its end. With 5 stored and 2
        // new, clipboard2 to clipboard4 would otherwise still be counted.
        clearItems();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("clipboard", mode);
        editor.putString("clipboardSource", source.toString());

        // Paths are written from index 0 up: three files fill clipboard0 to clipboard2, and
        // getCount then returns 3.
        int i = 0;
        for (ExtendedFile file : list) {
            editor.putString("clipboard" + i, file.toString());

            i++;
        }

        editor.commit();

        if (mode != MODE_JUST_PUT)
            Toast.makeText(context, R.string.readyToPaste, Toast.LENGTH_LONG).show();

        Debug.log("copyCut", mode + "");
    }

    /**
     * checked must have at least list.size() entries; entry i selects list.get(i).
     */
    public void copyCutItems(ExtendedFile source, List<ExtendedFile> list, boolean[] checked, int mode) {
        ArrayList<ExtendedFile> selectedItems = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (checked[i])
                selectedItems.add(list.get(i));
        }

        copyCutItems(source, selectedItems, mode);
    }

    public String getClipboardPath(GalleryFragment gallery) {
        return PreferenceManager.getDefaultSharedPreferences(gallery.context).getString("clipboardSource", "");
    }

    /**
     * Counts consecutive non-empty path keys from index 0; an empty clipboard gives 0.
     */
    public int getCount() {
        int i = 0;

        for (;; i++)
            if (preferences.getString("clipboard" + i, "").equals(""))
                break;

        return i;
    }

    public ArrayList<ExtendedFile> getFileList() {
        ArrayList<ExtendedFile> list = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            String path = preferences.getString("clipboard" + i, "");
            list.add(ExtendedFile.fromString(context, path));
        }

        return list;
    }

    /**
     * True for every stored mode, MODE_JUST_PUT included, while hasPasteableData accepts only copy
     * and cut.
     */
    public boolean hasData(GalleryFragment gallery) {
        return PreferenceManager.getDefaultSharedPreferences(gallery.context).getInt("clipboard", CLIPBOARD_EMPTY) != CLIPBOARD_EMPTY;
    }

    public boolean hasPasteableData(GalleryFragment gallery) {
        int clipboard = PreferenceManager.getDefaultSharedPreferences(gallery.context).getInt("clipboard", CLIPBOARD_EMPTY);

        return clipboard == MODE_CUT || clipboard == MODE_COPY;
    }
}
