package com.elrelia.component.nfcbeam;

import com.elrelia.component.filesystem.ExtendedFile;

/**
 * Supplies the files to send over an NFC beam.
 */
public interface NFCMultiReceiver {

	public ExtendedFile[] provideFilesToSend();
	
}
