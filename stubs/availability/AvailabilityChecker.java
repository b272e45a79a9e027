package availability;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for com.google.android.gms.common.GoogleApiAvailabilityLight. The check asks the package
 * manager whether the Play services package is installed, enabled and new enough; the codes are the
 * library's ConnectionResult codes.
 */
public final class AvailabilityChecker {
    public static final AvailabilityChecker INSTANCE = new AvailabilityChecker();

    /** The Play services client version the app was built against. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private AvailabilityChecker() {
    }

    /**
     * 0 = available, 1 = missing, 2 = older than minApkVersion, 3 = disabled.
     */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        // No signing check is made, so the library's code 9 for a wrongly signed package never
        // comes back.
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return 3;
        }
        if (info.versionCode < minApkVersion) {
            return 2;
        }
        return 0;
    }

    /**
     * The intent that lets the user fix errorCode: the store page of Play services when it is
     * missing or outdated, its app settings when it is disabled, otherwise null.
     */
    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource) {
        switch (errorCode) {
            case 1:
            case 2: {
                Uri.Builder uri = Uri.parse("market://details").buildUpon()
                        .appendQueryParameter("id", GOOGLE_PLAY_SERVICES_PACKAGE);
                if (trackingSource != null) {
                    uri.appendQueryParameter("pcampaignid", "gcore_" + GOOGLE_PLAY_SERVICES_VERSION_CODE + "-" + trackingSource);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                return intent;
            }
            case 3:
                return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", GOOGLE_PLAY_SERVICES_PACKAGE, null));
            default:
                return null;
        }
    }
}
