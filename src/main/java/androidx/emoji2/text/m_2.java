/*
 * Dispatches on kind, casting target and the two arguments to what that kind needs. Unlike the
 * other kind-switched runnables here, an unknown kind returns without doing anything.
 */
package androidx.emoji2.text;

import com.elrelia.component.activity.DialogActionListener3;
import com.elrelia.component.activity.PickFolder;
import com.elrelia.component.activity.cameraImport;
import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;

/**
 * UI-thread action chosen by kind, acting on target with two arguments. Kind 9: the camera
 * import's target folder is not writable, so write access is requested and a dialog waits for the
 * user; its OK runs the import of the selection (first: the adapter, second: the item ids).
 * Kind 4: Develop's file list was loaded (target: the DevelopWorkerThread, first: the files,
 * second: the saved instance state).
 */
public final class m_2 implements Runnable {
    public final Object target;
    public final int kind;
    public final Object first;
    public final Object second;

    public m_2(Object target, int kind, Object first, Object second) {
        this.target = target;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
                ((com.elrelia.component.activity.Develop) ((com.elrelia.component.activity.DevelopWorkerThread) this.target).owner)
                        .onFilesLoaded((java.util.List<app.filebrowser.ExtendedFile>) this.first, (android.os.Bundle) this.second);
                return;
            case 9: {
                cameraImport activity = (cameraImport) this.target;
                PickFolder.requestWriteAccess(activity, activity.importFolder);
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setMessage(R.string.destFolderNotWritableInfo);
                ((AlertParams) builder.params).cancelable = true;
                // Kind 7 of DialogActionListener3 gets the activity plus first and second, so OK
                // imports exactly the selection that was captured when this runnable was made.
                builder.setPositiveButton(R.string.ok, new DialogActionListener3(activity, 7, this.first, this.second));
                // Cancel only closes the dialog, and nothing is imported.
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                return;
            }
            default:
                return;
        }
    }
}
