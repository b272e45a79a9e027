package app.filebrowser;

import java.io.File;
import java.util.function.ToLongFunction;

/**
 * Returns the last-modified time of a file.
 */
public final class FileModifiedTimeFn implements ToLongFunction
{
	/**
	 * Key extractor used to sort cache files by modification time.
	 */
	@Override
	public long applyAsLong(Object oFi)
	{
		final File fi = (File)oFi;
		return fi.lastModified();
	}
}
