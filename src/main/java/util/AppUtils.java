/*
 * Provides two static helpers: one renders a DateTimeFields value as ISO 8601 text, and the other
 * reports whether the app runs as an instant app. The second caches its answer in two public
 * static fields and is synchronized on the class, so each check and update of both fields happens
 * as one step.
 */
package util;

import a3.DateTimeFields;

import android.content.Context;

import b5.PlatformVersion;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class AppUtils {
    /**
     * Stays null until the first computation and is set back to null before each recomputation.
     */
    public static Boolean instantAppCache = null;
    /**
     * Cache key: the stored answer is reused only while this same application context object is
     * passed in.
     */
    public static Context appContext = null;

    /**
     * Renders the date as ISO 8601 text, stopping at the first unset part (month, day, time).
     */
    public static String formatDateTime(DateTimeFields dateTimeFields) {
        StringBuffer stringBuffer = new StringBuffer();
        // When n is false, nothing is appended and an empty string is returned.
        if (dateTimeFields.n) {
            // English symbols keep ASCII digits under any default locale, and 0000 pads to four
            // digits, e.g. 987 becomes "0987".
            DecimalFormat decimalFormat = new DecimalFormat("0000", new DecimalFormatSymbols(Locale.ENGLISH));
            stringBuffer.append(decimalFormat.format(dateTimeFields.a));
            if (dateTimeFields.b != 0) {
                // The quoted hyphen is a literal prefix, so b, and then c if it is nonzero, each
                // print as -NN, e.g. 3 then 7 give "-03-07".
                decimalFormat.applyPattern("'-'00");
                stringBuffer.append(decimalFormat.format(dateTimeFields.b));
                int i3 = dateTimeFields.c;
                if (i3 != 0) {
                    stringBuffer.append(decimalFormat.format(i3));
                    if (dateTimeFields.q) {
                        stringBuffer.append('T');
                        decimalFormat.applyPattern("00");
                        stringBuffer.append(decimalFormat.format(dateTimeFields.d));
                        stringBuffer.append(':');
                        stringBuffer.append(decimalFormat.format(dateTimeFields.e));
                        int i4 = dateTimeFields.f;
                        if (i4 != 0 || dateTimeFields.k != 0) {
                            double d = i4;
                            double d2 = dateTimeFields.k;
                            // This is f plus k scaled by 1e-9, e.g. f 5 and k 250000000 give 5.25,
                            // printed ":05.25" because # drops trailing zeros.
                            double d3 = d + (d2 / 1.0E9d);
                            decimalFormat.applyPattern(":00.#########");
                            stringBuffer.append(decimalFormat.format(d3));
                        }
                        if (dateTimeFields.r) {
                            long timeInMillis = dateTimeFields.a().getTimeInMillis();
                            int offset = dateTimeFields.g.getOffset(timeInMillis);
                            if (offset == 0) {
                                stringBuffer.append('Z');
                            } else {
                                // The offset is read as milliseconds, e.g. -19800000 gives hours
                                // -5 and minutes 30, printed "-05:30" because the pattern forces a
                                // sign.
                                int i5 = offset / 3600000;
                                int iAbs = Math.abs((offset % 3600000) / 60000);
                                decimalFormat.applyPattern("+00;-00");
                                stringBuffer.append(decimalFormat.format(i5));
                                decimalFormat.applyPattern(":00");
                                stringBuffer.append(decimalFormat.format(iAbs));
                            }
                        }
                    }
                }
                return stringBuffer.toString();
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Tells whether the app runs as an instant app; the answer is cached per application context.
     */
    public static synchronized boolean isInstantApp2(Context context) {
        Context applicationContext = context.getApplicationContext();
        Context context2 = appContext;
        if (context2 != null) {
            Boolean bool = instantAppCache;
            // The comparison is by identity, so an equal but different context object still misses
            // the cache.
            if (bool != null && context2 == applicationContext) {
                return bool.booleanValue();
            }
        }
        instantAppCache = null;
        // When PlatformVersion.e() holds, the package manager answers directly; otherwise the app
        // counts as instant only if the runtime class loads.
        if (PlatformVersion.e()) {
            instantAppCache = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantAppCache = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                instantAppCache = Boolean.FALSE;
            }
        }
        // Stored after the answer is computed, so the next call with this context returns the
        // cached value.
        appContext = applicationContext;
        return instantAppCache.booleanValue();
    }
}
