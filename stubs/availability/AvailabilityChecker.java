package availability;

/**
 * Stand-in for com.google.android.gms.common.GoogleApiAvailabilityLight (Play services are not
 * served).
 */
public final class AvailabilityChecker {
    public static final AvailabilityChecker INSTANCE = new AvailabilityChecker();

    private AvailabilityChecker() {
    }
}
