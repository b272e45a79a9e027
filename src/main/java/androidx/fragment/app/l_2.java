/*
 * For kind 2, b must be an ExportHandler, and its activity field gives the screen to finish. Any
 * other kind throws UnsupportedOperationException from the cancel callback.
 */
package androidx.fragment.app;

import android.content.DialogInterface;

import com.elrelia.component.activity.ExportHandler;

/**
 * Dialog cancel listener of several screens, chosen by kind (a); b is the kind's target. Kind 2:
 * the export's "file exists" dialog was cancelled, so the export screen closes as with its Close
 * button.
 */
public final class l_2 implements DialogInterface.OnCancelListener {
    public final int a;
    public final Object b;

    public l_2(Object obj, int i) {
        // Arguments come target first and kind second, the reverse of the field order.
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.a) {
            case 2:
                ((ExportHandler) this.b).activity.finish();
                return;
            default:
                throw new UnsupportedOperationException("cancel kind " + this.a);
        }
    }
}
