/*
 * Adapts a single-file provider to the array contract by wrapping its one file, null included, in
 * a one-element array.
 */
package com.elrelia.component.nfcbeam;

import app.filebrowser.ExtendedFile;

public abstract class NFCReceiver implements NFCMultiReceiver {
	
	public abstract ExtendedFile provideFileToSend();

	@Override
	public ExtendedFile[] provideFilesToSend() {
		return new ExtendedFile[]{provideFileToSend()};
	}
	
}
