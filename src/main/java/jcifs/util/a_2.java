/*
 * Throw helpers that never return normally, although they are declared void. g, h and w throw
 * IOException without a throws clause, via sneakyThrow. s throws IllegalStateException, and d
 * wraps its cause in RuntimeException. Code after a call to any of them is unreachable, but the
 * compiler cannot know that.
 */
package jcifs.util;

import java.io.IOException;

/**
 * Shared throw helpers of the app (not a jcifs-ng class; the shrinker put them into this
 * package). Each one always throws; checked exceptions leave undeclared, as from the original
 * call sites' "throw new ...".
 */
public final class a_2 {

	private a_2() {
	}

	/** throw new IOException(message) */
	public static void g(String message) {
		// Uses throw on sneakyThrow's result so the compiler accepts the statement. sneakyThrow
		// itself throws first, and nothing is ever returned.
		throw sneakyThrow(new IOException(message));
	}

	/** throw new IOException(message + value) */
	public static void h(String message, Object value) {
		// The message and value are joined by string concatenation, so a null value appears as
		// "null".
		throw sneakyThrow(new IOException(message + value));
	}

	/** throw new IOException(message), for a stream that ended early */
	public static void w(String message) {
		throw sneakyThrow(new IOException(message));
	}

	/** throw new IllegalStateException(message) */
	public static void s(String message) {
		throw new IllegalStateException(message);
	}

	/** A failed remote call, rethrown unchecked. */
	public static void d(Throwable cause) {
		// The cause is kept, so the original stack trace is preserved.
		throw new RuntimeException(cause);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
