/*
 * Dialog click handler that reads the text in the input field and submits it, together with the
 * device info from AboutActivity, for the stored row id. It acts the same whichever button it is
 * attached to.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.EditText;

public final class NameConfirmListener implements DialogInterface.OnClickListener {

	public final AboutActivity activity;
	public final long rowId;
	public final EditText input;

	public NameConfirmListener(AboutActivity activity, long rowId, EditText input) {
		this.activity = activity;
		this.rowId = rowId;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
			String name = this.input.getEditableText().toString();
			DeviceInfo deviceInfo = AboutActivity.getDeviceInfo(this.activity);
			AboutActivity.submitName(this.activity, this.rowId, name, deviceInfo);
	}
}
