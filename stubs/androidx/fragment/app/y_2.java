package androidx.fragment.app;

/** Stand-in for R8's shared throw helpers: q for an unreachable listener call, y for a bad argument, x for a missing value. */
public final class y_2 {
    public static void q() {
        throw new IllegalStateException("unexpected listener call");
    }

    public static void y(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A required value was null (AutoValue builders). */
    public static void x(String message) {
        throw new NullPointerException(message);
    }
}
