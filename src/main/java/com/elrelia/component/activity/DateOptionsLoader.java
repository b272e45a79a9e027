/*
 * Runs one of two jobs for a gallery fragment's date filter. Branch 0 builds spinner entries by
 * querying MediaStore image rows for DATE_TAKEN and counting them per month or per day, or by
 * taking per-year counts from StorageUtils, then hands the entries and the matching title set to
 * the spinner. Branch 1 copies the spinner's current mode into the fragment's filter and re-runs
 * its date filter setup.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.provider.MediaStore;

import com.elrelia.component.view.LibrarySpinnerDates;

import app.filebrowser.StorageUtils;

/** Loads date filter options into the spinner, or applies the spinner's date mode to the fragment. */
public final class DateOptionsLoader implements Runnable {
    public final GalleryFragment owner;
    public final LibrarySpinnerDates spinner;
    public final int branch;

    /**
     * Argument order picks the job: spinner first selects branch 0, the entry builder.
     */
    public DateOptionsLoader(LibrarySpinnerDates spinner, GalleryFragment fragment) {
        branch = 0;
        this.spinner = spinner;
        this.owner = fragment;
    }

    /**
     * Fragment first selects branch 1, which applies the chosen mode.
     */
    public DateOptionsLoader(GalleryFragment fragment, LibrarySpinnerDates spinner) {
        branch = 1;
        this.owner = fragment;
        this.spinner = spinner;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                LibrarySpinnerDates spinner = this.spinner;
                GalleryFragment fragment = owner;
            String mode = spinner.getMode();
            String[][] entries;
            String[] title;
            // The literal comes first in equals, so a null mode raises no error and falls through
            // to the year branch.
            if ("dateMonth".equals(mode)) {
                Context ctx = fragment.getHostContext();
                // Reverse ordering puts the newest month first; zero-padded keys make string order
                // match time order, so month 9 becomes 09 and sorts below 10.
                java.util.TreeMap<String, Integer> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
                int totalCount = 0;
                try {
                    android.net.Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    android.database.Cursor c = ctx.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATE_TAKEN}, null, null, null);
                    if (c != null) {
                        // The total counts every returned row, including rows skipped below, so
                        // the leading entry can exceed the sum of the bucket counts.
                        totalCount = c.getCount();
                        java.util.Calendar cal = java.util.Calendar.getInstance();
                        while (c.moveToNext()) {
                            long dateTaken = c.getLong(0);
                            // Rows with a zero or negative timestamp get no bucket.
                            if (dateTaken > 0) {
                                cal.setTimeInMillis(dateTaken);
                                // Calendar months run from zero, hence the added one.
                                String monthKey = String.format(java.util.Locale.US, "%04d-%02d",
                                        cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH) + 1);
                                // The first hit for a key stores 1, and each later hit stores the
                                // old count plus one.
                                Integer count = months.get(monthKey);
                                months.put(monthKey, count != null ? count + 1 : 1);
                            }
                        }
                        c.close();
                    }
                } catch (Exception ex) {
                    // A failure is only logged; buckets filled before it are still turned into
                    // entries, and with none the list holds just the total row.
                    android.util.Log.d("MediaStore", "getMonths error: " + ex.getMessage());
                }
                // One extra slot at index 0 holds the all-dates row, an empty key with the total
                // count; bucket rows follow in map order as key and count strings.
                entries = new String[months.size() + 1][];
                entries[0] = new String[]{"", totalCount + ""};
                int i = 1;
                for (java.util.Map.Entry<String, Integer> e : months.entrySet()) {
                    entries[i] = new String[]{e.getKey(), "" + e.getValue()};
                    i++;
                }
                title = fragment.mediaStoreFilter.captureMonth;
            } else if ("dateDay".equals(mode)) {
                // Same scan as the month branch, but keys also carry the day of month, so buckets
                // are per calendar day.
                Context ctx = fragment.getHostContext();
                java.util.TreeMap<String, Integer> days = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
                int totalCount = 0;
                try {
                    android.net.Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    android.database.Cursor c = ctx.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATE_TAKEN}, null, null, null);
                    if (c != null) {
                        totalCount = c.getCount();
                        java.util.Calendar cal = java.util.Calendar.getInstance();
                        while (c.moveToNext()) {
                            long dateTaken = c.getLong(0);
                            if (dateTaken > 0) {
                                cal.setTimeInMillis(dateTaken);
                                String dayKey = String.format(java.util.Locale.US, "%04d-%02d-%02d",
                                        cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH) + 1,
                                        cal.get(java.util.Calendar.DAY_OF_MONTH));
                                Integer count = days.get(dayKey);
                                days.put(dayKey, count != null ? count + 1 : 1);
                            }
                        }
                        c.close();
                    }
                } catch (Exception ex) {
                    android.util.Log.d("MediaStore", "getDays error: " + ex.getMessage());
                }
                entries = new String[days.size() + 1][];
                entries[0] = new String[]{"", totalCount + ""};
                int i = 1;
                for (java.util.Map.Entry<String, Integer> e : days.entrySet()) {
                    entries[i] = new String[]{e.getKey(), "" + e.getValue()};
                    i++;
                }
                title = fragment.mediaStoreFilter.captureDay;
            } else {
                // Any other mode uses per-year counts.
                entries = StorageUtils.getYearCounts(fragment.getHostContext());
                title = fragment.mediaStoreFilter.captureYear;
            }
            spinner.setItems(entries, title, "", "");
                return;
            }
            default: {
            GalleryFragment fragment = owner;
            // The mode is read from the spinner when this runs, not when the loader was built.
            fragment.filter.setDateMode(spinner.getMode());
            fragment.setupDateFilter(true);
                return;
            }
        }
    }
}
