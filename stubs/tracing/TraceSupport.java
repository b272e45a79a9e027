package tracing;

/** Stand-in for androidx.core.os.TraceCompat: the API level tracing is available from. */
public final class TraceSupport {
    public static final int level = android.os.Build.VERSION.SDK_INT;
}
