/*
 * Single-method callback that receives the file shown when a preview button is pressed.
 */
package com.elrelia.component.activity;

import app.filebrowser.ExtendedFile;

/**
 * Action of one of the gallery preview pane's buttons (open, develop, more) on the item shown.
 */
public interface PreviewActionListener {
    void onAction(ExtendedFile item);
}
