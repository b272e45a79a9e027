/*
 * Handles the rename screen's three buttons. Option 1 lists the rename presets, shown as built
 * examples, in a single-choice dialog, and option 0 closes the screen. Any other option saves the
 * fields into the preference and returns its JSON as a RESULT_OK extra.
 */
package com.elrelia.component.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.tssystems.photomate3.R;

public final class RenameDialogClickListener2 implements View.OnClickListener {
    public final renameActivity activity;
    public final int option;

    public RenameDialogClickListener2(final renameActivity activity, final int option) {
        super();
        this.option = option;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final int option = this.option;
        // n stays -1 when no preset matches the current pattern, which leaves no item checked in
        // the list.
        int n = -1;
        final renameActivity activity = this.activity;
        switch (option) {
            case 1: {
                final int noRequest = renameActivity.NO_REQUEST;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.presets);
                final String[] stringArray = activity.getResources().getStringArray(R.array.renamePresets);
                final String[] array = new String[stringArray.length];
                int n2 = 0;
                for (final String ss : stringArray) {
                    array[n2] = activity.buildExample(ss);
                    // The comparison uses the trimmed field text, and if two presets match, the
                    // later index wins.
                    if (ss.equals(activity.renameStringField.getText().toString().trim())) {
                        n = n2;
                    }
                    ++n2;
                }
                // The list displays the built examples, while ItemClickHandler kind 7 receives the
                // raw preset strings.
                builder.setSingleChoiceItems(array, n, new ItemClickHandler(activity, 7, stringArray));
                builder.setNegativeButton(R.string.cancel, null);
                builder.setCancelable(true);
                builder.show();
                return;
            }
            case 0: {
                activity.finish();
                return;
            }
            default: {
                // Each numeric field is saved on its own, so a parse failure, such as an empty
                // start field, skips only that key and leaves it untouched.
                try {
                    activity.preference.setInt("renamingStartNumber", Integer.parseInt(activity.startNumberField.getText().toString()));
                } catch (Throwable e) {
                }
                try {
                    activity.preference.setInt("renamingDigitsNumber", Integer.parseInt(activity.digitsField.getText().toString()));
                } catch (Throwable e) {
                }
                try {
                    activity.preference.setInt("renamingStepNumber", activity.getStepNumber());
                } catch (Throwable e) {
                }
                // The pattern string is saved exactly as typed, without trimming.
                activity.preference.setString("renamingString", activity.renameStringField.getText().toString());
                final Intent intent = new Intent();
                intent.putExtra("json", activity.preference.toJSON());
                // -1 is Activity.RESULT_OK, and the preference JSON travels under the json extra.
                activity.setResult(-1, intent);
                activity.finish();
                return;
            }
        }
    }
}
