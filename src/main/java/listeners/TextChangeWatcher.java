/*
 * Forwards text edits to a screen chosen by kind, and acts only once an edit has been applied.
 * Kind 1 rebuilds the rename screen's example line; every other kind throws.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.elrelia.component.activity.renameActivity;
import com.tssystems.photomate3.R;

/**
 * Text watcher of several screens, chosen by kind; owner is the kind's screen. Kind 1: a field of
 * the rename screen changed, so its example names are built again from the current pattern.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final Object owner;
    public final int kind;

    public TextChangeWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * Only the after-edit callback does anything; this callback and the next one are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 1: {
                // The example is built from renameStringField, not from s, so an edit in any
                // watched field refreshes it from the current pattern.
                renameActivity activity = (renameActivity) owner;
                ((TextView) activity.findViewById(R.id.example)).setText(activity.buildExample(activity.renameStringField.getEditableText().toString()));
                return;
            }
            // An unhandled kind fails on the first edit instead of being silently ignored.
            default:
                throw new UnsupportedOperationException("text watcher kind " + kind);
        }
    }
}
