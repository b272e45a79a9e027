package androidx.activity;

/** Stand-in for androidx.activity.FullyDrawnReporter: reports fully drawn once. */
public class p_2 {
    public final Runnable reportFullyDrawn;
    public boolean reported;

    public p_2(Runnable reportFullyDrawn) {
        this.reportFullyDrawn = reportFullyDrawn;
    }

    /** The posted report: runs the report callback unless it already ran. */
    public static void a(p_2 reporter) {
        synchronized (reporter) {
            if (reporter.reported) {
                return;
            }
            reporter.reported = true;
        }
        reporter.reportFullyDrawn.run();
    }
}
