/*
 * Adapts two unrelated actions to Runnable; the untyped target and argument are cast according to
 * kind.
 */
package callbacks;

import android.app.AlertDialog;

import com.elrelia.component.activity.DateOptionsLoader;
import com.elrelia.component.activity.GalleryFragment;

/**
 * A Runnable made from another object, told apart by kind. Kind 12: the date spinner's mode was
 * chosen, so the date options are loaded for it. Kind 13: the library folders changed, so the
 * library manager dialog is closed and opened again with the new list.
 */
public final class RunnableAdapter implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public RunnableAdapter(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                ((DateOptionsLoader) target).run();
                return;
            default:
                ((AlertDialog) target).dismiss();
                ((GalleryFragment) argument).showLibraryManager();
        }
    }
}
