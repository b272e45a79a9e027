/*
 * Contract for anything that can supply an array of files, as ExtendedFile objects, to be sent.
 */
package com.elrelia.component.nfcbeam;

import app.filebrowser.ExtendedFile;

public interface NFCMultiReceiver {

	public ExtendedFile[] provideFilesToSend();
	
}
