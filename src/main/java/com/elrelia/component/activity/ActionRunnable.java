/*
 * Runs one of several gallery refresh actions on a GalleryFragment, with the action chosen by the
 * integer mode given at construction. Most modes leave multi-select and reload the list. Modes 1
 * and 8 do no work themselves: each posts a new ActionRunnable, with mode 2 or mode 10, onto the
 * UI thread of the fragment's activity. Mode 10 has no case of its own, so it lands in the default
 * branch.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.widget.Toast;

import app.gallery.Cancelable;

import com.tssystems.photomate3.R;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final GalleryFragment target;

    public ActionRunnable(GalleryFragment fragment, int mode) {
        this.action = mode;
        this.target = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                GalleryFragment fragment = target;
                fragment.exitMultiSelect();
                fragment.reloadList();
                break;
            case 1:
                fragment = target;
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    // If the fragment is detached, getActivity() returns null and the follow-up
                    // action is dropped without notice.
                    activity.runOnUiThread(new ActionRunnable(fragment, 2));
                }
                break;
            case 2:
                fragment = target;
                // The filter controls are set up before the reload, so the reload runs after that
                // setup.
                fragment.setupFilterControls();
                fragment.reloadList();
                break;
            case 3:
                try {
                    // Both casts assume the host activity is a Gallery. getClass() throws when the
                    // dialog is null, and the catch swallows that, so nothing is dismissed or
                    // cleared in that case.
                    Cancelable dialog = ((Gallery) (target.getActivity())).refreshDialog;
                    dialog.getClass();
                    dialog.dismiss();
                    ((Gallery) target.getActivity()).refreshDialog = null;
                } catch (Throwable ignored) {
                }
                break;
            case 4:
                // Only redraws the visible grid cells; the list is not reloaded.
                target.getGridView().invalidateViews();
                break;
            case 5:
                fragment = target;
                // Same as mode 0, except that a long toast about the start folder is shown first.
                Toast.makeText(fragment.getHostContext(), R.string.restoreStartFolder, Toast.LENGTH_LONG).show();
                fragment.exitMultiSelect();
                fragment.reloadList();
                break;
            case 6:
                fragment = target;
                fragment.exitMultiSelect();
                fragment.reloadList();
                break;
            case 7:
                target.reloadList();
                break;
            case 8:
                fragment = target;
                Activity hostActivity = fragment.getActivity();
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new ActionRunnable(fragment, 10));
                }
                break;
            case 9:
                target.reloadList();
                break;
            default:
                fragment = target;
                fragment.exitMultiSelect();
                fragment.reloadList();
                break;
        }
    }
}
