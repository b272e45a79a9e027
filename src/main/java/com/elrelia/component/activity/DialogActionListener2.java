package com.elrelia.component.activity;

import android.content.DialogInterface;

import app.filebrowser.ExtendedFile;

/**
 * Dialog button handler of several screens, picked by kind; target and arg hold what the kind
 * needs. Kind 6: a file shown in QuickView was deleted; its page is removed from the viewer.
 */
public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object arg;
    public final boolean flag;

    public DialogActionListener2(Object target, int kind, Object arg) {
        this(target, kind, arg, false);
    }

    public DialogActionListener2(Object target, int kind, Object arg, boolean flag) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 6: {
                QuickView quickView = (QuickView) target;
                int position = quickView.indexOfPath(((ExtendedFile) arg).toString());
                if (position != -1) {
                    QuickView.removeItem(quickView, position);
                }
                return;
            }
            default:
                throw new UnsupportedOperationException("dialog action kind " + kind);
        }
    }
}
