/*
 * Click listener for the Gallery activity: branch 0 opens the folder picker, and any other branch
 * shows the options.
 */
package com.elrelia.component.activity;

import android.view.View;

/** Listens for gallery click actions and routes them to the right handler. */
public final class GalleryClickListener2 implements View.OnClickListener {
    public final Gallery gallery;
    public final int branch;

    public GalleryClickListener2(Gallery gallery, int branch) {
        this.branch = branch;
        this.gallery = gallery;
    }

    @Override
    public final void onClick(View v) {
        switch (branch) {
            case 0: {
                Gallery self = gallery;
                // Request code 15 marks the folder picker's result when it returns to the gallery.
                PickFolder.start(self, 15);
                break;
            }
            default: {
                Gallery self = gallery;
                self.showOptions();
                break;
            }
        }
    }
}
