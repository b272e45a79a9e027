/*
 * Handles the two buttons of the send-to-PC screen, with the mode telling them apart. Mode 0 opens
 * a web page through a VIEW intent and shows a hint toast if no app can handle it. The default
 * mode shows a dialog for entering a host and port by hand.
 */
package com.elrelia.component.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import alert.AlertParams;
import dialog.DialogBuilder;

import com.tssystems.photomate3.R;

public final class SendToPcClickListener implements View.OnClickListener {
    public final int mode;
    public final SendToPcActivity activity;

    public SendToPcClickListener(SendToPcActivity context, int mode) {
        this.mode = mode;
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        int port;
        SendToPcActivity activity = this.activity;
        switch (mode) {
            case 0:
                port = SendToPcActivity.DEFAULT_STATE;
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://desktop-link.example/pc")));
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(activity, R.string.sendToPcNoPcHint, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                port = SendToPcActivity.DEFAULT_STATE;
                View view = activity.getLayoutInflater().inflate(R.layout.send_to_pc_manual, null);
                EditText host = (EditText) view.findViewById(R.id.sendToPcHost);
                EditText portText = (EditText) view.findViewById(R.id.sendToPcPort);
                // The port field starts filled with 8749, which the user may overwrite.
                portText.setText(String.valueOf(8749));
                DialogBuilder alert = new DialogBuilder(activity);
                alert.setTitle(R.string.sendToPcAddManually);
                ((AlertParams) alert.params).customView = view;
                // The OK listener receives the activity and both EditText fields, with mode 5
                // choosing what it does. Cancel has no listener.
                alert.setPositiveButton(R.string.ok, new DialogButtonListener(activity, 5, portText, host));
                alert.setNegativeButton(R.string.cancel, null);
                alert.show();
                break;
        }
    }
}
