/*
 * Checks that the application installs CrashReportHandler as the default uncaught-exception
 * handler. A handler built on the same application must write the crash's thread name and trace
 * into the crashReporter preferences, then pass the very same exception on to the next handler.
 */
package app.gallery;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportHandlerTest {
    @Test
    public void theApplicationStoresTheTraceThenPassesTheCrashOn() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReportHandler);
        Throwable[] passedOn = new Throwable[1];
        CrashReportHandler installed = (CrashReportHandler) handler;
        // The second handler is chained to a lambda that records what it receives, so the crash
        // goes to the lambda and not to a real default handler.
        CrashReportHandler chained = new CrashReportHandler(installed.application, (t, e) -> passedOn[0] = e);
        RuntimeException crash = new RuntimeException("boom");
        chained.uncaughtException(new Thread("worker"), crash);

        String trace = installed.application.getSharedPreferences("crashReporter", Context.MODE_PRIVATE)
                .getString("trace", "");
        assertTrue(trace.startsWith("Thread: worker\njava.lang.RuntimeException: boom"));
        assertSame(crash, passedOn[0]);
        assertSame(RuntimeEnvironment.getApplication(), installed.application);
    }
}
