/*
 * Keeps one process-wide DatabaseHelper on the static instance, built on the first getHelper call
 * and returned to every later caller.
 */
package util;

import android.content.Context;

import s4.DatabaseHelper;

public final class ServiceHolder {
    public static final ServiceHolder instance = new ServiceHolder();
    public DatabaseHelper helper;

    public ServiceHolder() {
        this.helper = null;
    }

    // Lazily creates the shared helper, preferring the application context.
    public static DatabaseHelper getHelper(Context context) {
        DatabaseHelper databaseHelper;
        ServiceHolder serviceHolder = instance;
        // Locking the shared instance means concurrent first calls create only one helper.
        synchronized (serviceHolder) {
            if (serviceHolder.helper == null) {
                // The application context outlives Activities, so the long-lived helper does not
                // keep a shorter-lived context alive.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                serviceHolder.helper = new DatabaseHelper(context, 1);
            }
            databaseHelper = serviceHolder.helper;
        }
        return databaseHelper;
    }
}
