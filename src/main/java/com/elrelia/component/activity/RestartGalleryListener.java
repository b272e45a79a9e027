/*
 * Dialog button listener that opens Gallery2 with the force extra set to true.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class RestartGalleryListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Context context;

    public RestartGalleryListener(Context context, int i) {
        this.mode = i;
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {

        int i2 = this.mode;
        Context context = this.context;

        // Both mode values start the same intent and the pressed button index is ignored, so every
        // click has the same effect.
        switch (i2) {
            case 0:
                Intent intent = new Intent(context, (Class<?>) Gallery2.class);
                intent.putExtra("force", true);
                context.startActivity(intent);
                return;
            default:
                Intent intent2 = new Intent(context, (Class<?>) Gallery2.class);
                intent2.putExtra("force", true);
                context.startActivity(intent2);
                return;
        }
    }
}
