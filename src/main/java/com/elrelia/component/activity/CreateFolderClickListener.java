/*
 * Handles the OK button of a create-folder dialog. It makes a directory named from the text field
 * inside the given folder, then updates whichever UI opened the dialog. The TaggedValue's tag
 * picks the path: 0 reloads a GalleryFragment, and anything else drives a folder picker reached
 * through a PickFolderClickListener.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import app.filebrowser.ExtendedFile;

import java.util.Stack;

public final class CreateFolderClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final ExtendedFile folder;
    public final TaggedValue dialogOwner;

    public CreateFolderClickListener(EditText input, ExtendedFile folder, TaggedValue dialogOwner) {
        this.input = input;
        this.folder = folder;
        this.dialogOwner = dialogOwner;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String userFolderName = this.input.getText().toString();
        // An empty name closes the dialog without creating or refreshing anything.
        if(userFolderName.equals("")) return;
        ExtendedFile user = new ExtendedFile(this.folder, userFolderName);
        boolean created = user.createDirectory();

        TaggedValue container = this.dialogOwner;
        int kind = container.tag;
        switch(kind) {
            // The gallery list is reloaded whether or not the directory was created.
            case 0: GalleryFragment g = (GalleryFragment)container.value;
                    g.reloadList();
                    break;
            default: PickFolderClickListener p = (PickFolderClickListener)container.value;
                    PickFolder obj = p.folder;
                    // Only on success does the picker move into the new folder. The current
                    // folder's path is pushed onto history first (null when none is set) so the
                    // previous location stays recorded, and then the menu is invalidated to
                    // reflect the new folder.
                    if(created) {
                        Stack<String> os = obj.history;
                        ExtendedFile b = obj.currentFolder;
                        if(b == null) {
                            os.push(null);
                        }
                        else {
                            os.push(b.toString());
                        }
                        obj.currentFolder = user;
                        obj.refresh();
                        obj.invalidateOptionsMenu();
                    }
                    else {
                        obj.refresh();
                    }
        }

    }
}
