/*
 * Uncaught-exception hook that saves the thread name and stack trace into private preferences,
 * then passes the crash on to the previous handler.
 */
package app.gallery;

import android.content.Context;

import com.elrelia.component.PhotoMateApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	public final Thread.UncaughtExceptionHandler defaultHandler;
	public final PhotoMateApplication application;

	public CrashReportHandler(final PhotoMateApplication application, final Thread.UncaughtExceptionHandler defaultHandler) {
		this.application = application;
		this.defaultHandler = defaultHandler;
	}

	@Override
	public final void uncaughtException(final Thread thread, final Throwable t) {
		try {
			final StringWriter sw = new StringWriter();
			sw.append("Thread: ");
			sw.append(thread.getName());
			sw.append('\n');
			t.printStackTrace(new PrintWriter(sw));
			String trace = sw.toString();
			// The trace is capped at 60000 characters before it is stored under the key trace.
			if (trace.length() > 60000)
				trace = trace.substring(0, 60000);
			// commit writes synchronously, so the trace is stored before control moves to the
			// default handler.
			application.getSharedPreferences("crashReporter", Context.MODE_PRIVATE).edit()
				.putString("trace", trace).commit();
		} catch (final Throwable t2) {
			// storing the trace must not hide the original crash
		}
		// With no prior handler the method returns right after storing.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, t);
	}
}
