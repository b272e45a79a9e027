/*
 * Tells whether a given extension package is installed and how long its demo lasts, caching found
 * packages in a static map shared by all callers.
 */
package com.elrelia.component.general;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.List;

public class Extensions {
    public static String EXTENSION_RAW = "com.tssystems.photomate.raw";
    public static final String RAW_EXTENSION_MARKET = "https://play.google.com/store/apps/details?id=com.tssystems.photomate.raw";
    private static final HashMap<String, Integer> checked = new HashMap<>();
    /**
     * Half a day in milliseconds: 24 * 60 * 60 * 1000 / 2 = 43,200,000 ms, which is 12 hours.
     */
    private static final int TIME_RAW_DEMO = 24 * 60 * 60 * 1000 / 2;

    /**
     * Only EXTENSION_RAW has a demo time; any other package gives 0.
     */
    public static long getExtensionDemoTime(String package_name) {
        if (package_name.equals(EXTENSION_RAW))
            return TIME_RAW_DEMO;
        else
            return 0;
    }

    /**
     * A package that is found is cached as 1 and answered from the map from then on. A package
     * that is not found is not cached, so each later call scans the installed list again.
     */
    public static boolean isExtensionAvailable(Context context, String package_name) {
        // check if extension was checked before
        if (checked.containsKey(package_name))
            return checked.get(package_name) == 1;

        // check all installed packages for the given package and store the result
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo info : packages) {
            if (info.packageName.equals(package_name)) {
                checked.put(package_name, 1);
                return true;
            }
        }

        return false;
    }
}
