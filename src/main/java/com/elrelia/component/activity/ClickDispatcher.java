package com.elrelia.component.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog button listener of several screens, chosen by kind; owner is the screen and payload what
 * the button acts on. Kind 16 (ErrorDialogQueue's Copy button) puts the payload text on the
 * clipboard.
 */
public final class ClickDispatcher implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object payload;

    public ClickDispatcher(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 16: {
                Context context = (Context) owner;
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("error", (String) payload));
                break;
            }
            default:
                break;
        }
    }
}
