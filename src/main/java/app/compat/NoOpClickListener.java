/*
 * Provides a shared, stateless click listener that does nothing, used for buttons that should only
 * dismiss their dialog.
 */
package app.compat;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
