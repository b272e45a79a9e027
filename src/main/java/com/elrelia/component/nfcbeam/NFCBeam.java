/*
 * Returns at once when the device lacks the NFC system feature; otherwise it looks up the default
 * NFC adapter for the given activity.
 */
package com.elrelia.component.nfcbeam;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

public class NFCBeam {

	public static void register(Activity act, NFCMultiReceiver callback){
		if (!act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			return;
		}
		
		NfcAdapter.getDefaultAdapter(act);
		
	}
	
}
