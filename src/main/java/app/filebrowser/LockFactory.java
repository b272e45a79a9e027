package app.filebrowser;

import java.util.function.Function;

/**
 * Creates a new lock object for a cache key.
 */
public final class LockFactory implements Function
{
	/**
	 * Always returns a new Object; the key is not used to build it.
	 */
	@Override
	public Object apply(Object o)
	{
		final String key = (String)o;
		return new Object();
	}
}
