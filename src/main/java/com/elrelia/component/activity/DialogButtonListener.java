/*
 * One dialog button listener class serves several dialogs. The kind picks the branch, and owner,
 * first and second are cast to the types that branch expects. The two-argument constructor leaves
 * first and second null, so it only suits branches that ignore them. Branches that do network work
 * start a new Thread, so the button callback on the UI thread returns at once. An unknown kind
 * throws.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elrelia.component.view.LibrarySpinnerDates;
import com.tssystems.photomate3.R;

import transfer.DiscoveredPeer;

/**
 * Dialog button handler of several owners, chosen by kind.
 * Kind 9: the grouping mode picked for a LibrarySpinnerDates (which = index into its modeNames);
 * the spinner then acts as a list and its mode listener reloads the values.
 * Kind 5: SendToPcActivity's manual host (first = port field, second = host field): the PC there
 * is asked for its info off the UI thread (BackgroundTask kind 2).
 * Kind 6: SendToPcActivity's pairing code for a discovered PC (first = the peer, second = the code
 * field): pairing runs off the UI thread (SendToPcTask mode 0).
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Its type depends on kind: a LibrarySpinnerDates for 9 and a SendToPcActivity for 5 and 6. A
     * wrong pairing fails with a ClassCastException in onClick.
     */
    public final Object owner;
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogButtonListener(Object owner, int kind) {
        this(owner, kind, null, null);
    }

    public DialogButtonListener(Object owner, int kind, Object first, Object second) {
        this.owner = owner;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 9: {
                LibrarySpinnerDates spinner = (LibrarySpinnerDates) owner;
                // which is the tapped item's position; it is stored before the mode flag is set
                // and the listener runs, so the listener runs with the new filter id already in
                // place.
                spinner.setFilterId(which);
                spinner.setModeSet(true);
                if (spinner.modeListener != null) {
                    spinner.modeListener.run();
                }
                break;
            }
            case 5: {
                SendToPcActivity activity = (SendToPcActivity) owner;
                // Both fields are trimmed, so " 8750 " parses as 8750 and surrounding spaces never
                // reach the host name.
                String host = ((EditText) second).getText().toString().trim();
                int port;
                try {
                    port = Integer.parseInt(((EditText) first).getText().toString().trim());
                } catch (NumberFormatException e) {
                    // An empty or unreadable port falls back to the default port the field starts
                    // with.
                    port = 8749;
                }
                // The localized text's "%1" placeholder is replaced by the host before the check
                // starts.
                activity.statusText.setText(activity.getString(R.string.sendToPcChecking).replace("%1", host));
                new Thread(new BackgroundTask(activity, host, port, 2)).start();
                break;
            }
            case 6: {
                SendToPcActivity activity = (SendToPcActivity) owner;
                String code = ((EditText) second).getText().toString().trim();
                new Thread(new SendToPcTask(activity, (DiscoveredPeer) first, code, 0)).start();
                break;
            }
            default:
                throw new IllegalStateException("DialogButtonListener kind " + kind + " is not handled");
        }
    }
}
