/*
 * Moves input focus to a second field once the watched text is exactly four characters long. The
 * mode value selects a branch, but every branch applies the same four-character rule, and the
 * before-change and on-change callbacks do nothing.
 */
package com.elrelia.component.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class AutoFocusTextWatcher implements TextWatcher {
    public final int mode;
    public final EditText nextField;

    public AutoFocusTextWatcher(final EditText nextField, final int mode) {
        super();
        this.mode = mode;
        this.nextField = nextField;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        switch (this.mode) {
            case 0: {
                // The check is equality, not at-least, so focus moves when the length becomes
                // four. Pasting past four skips the jump, and deleting back down to four triggers
                // it again.
                if (editable.length() == 4) {
                    this.nextField.requestFocus();
                }
                return;
            }
            default: {
                if (editable.length() == 4) {
                    this.nextField.requestFocus();
                }
                return;
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        switch (this.mode) {
            default:
            case 0:
                break;
        }
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        switch (this.mode) {
            default:
            case 0:
                break;
        }
    }
}
