/*
 * Extracts the embedded JPEG preview of a raw file with the dcraw decoder; a file not on local
 * storage is first copied to a temporary file, which is deleted afterwards.
 */
package com.elrelia.component.decoder.raw;

import android.content.Context;

import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.dcraw.DCRawDecoder;

public class DCRawThumb {
	public static RawParser.RawParserData getPreview(Context context, ExtendedFile file) {
		ExtendedFile tmpFile = file;
		if (!file.isLocal()) {
			tmpFile = ExtendedFile.createTempFile(context);
			ExtendedFile.copyFile(context, file, tmpFile);
		}
		RawParser.RawParserData data = new RawParser.RawParserData(DCRawDecoder.getJpgBitmap(tmpFile.toString()));
		if (tmpFile != file)
			tmpFile.delete();
		return data;
	}
}
