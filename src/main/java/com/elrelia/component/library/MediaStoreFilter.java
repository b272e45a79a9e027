/*
 * Keeps the MediaStore grid's filter, sort and paging state and turns it into a selection string
 * and argument array for a MediaStore query. getSelection builds ? placeholder IN-lists for MIME
 * types and album names, adds an inline DATE_TAKEN range for the date array that dateMode picks,
 * and joins the groups with AND. getSelectionArgs supplies the values in the same order, so the
 * two methods must change together. sortOrder holds one ORDER_BY entry, and page with PAGE_SIZE
 * drives the paging helpers.
 */
package com.elrelia.component.library;

import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds filter state for the MediaStore-backed library grid.
 */
public class MediaStoreFilter implements Serializable
{
    /** Sort order column+direction strings */
    public static final String[] ORDER_BY = {
        MediaStore.Images.Media.DATE_MODIFIED + " DESC",
        MediaStore.Images.Media.DATE_MODIFIED + " ASC",
        MediaStore.Images.Media.DATE_ADDED    + " DESC",
        MediaStore.Images.Media.DATE_ADDED    + " ASC",
        MediaStore.Images.Media.DISPLAY_NAME  + " ASC",
        MediaStore.Images.Media.DISPLAY_NAME  + " DESC",
        MediaStore.Images.Media.SIZE          + " DESC",
        MediaStore.Images.Media.SIZE          + " ASC",
    };

    /** Items/page for MediaStore pagination */
    public static final int PAGE_SIZE = 500;

    /**
     * Insertion-ordered map from lowercase MIME type to a short label; several types share a
     * label, e.g. image/jpg and image/jpeg both map to "JPEG".
     */
    public static final LinkedHashMap<String, String> mimeDisplayNames = new LinkedHashMap<>();

    static {
        mimeDisplayNames.put("image/jpeg",          "JPEG");
        mimeDisplayNames.put("image/jpg",           "JPEG");
        mimeDisplayNames.put("image/png",           "PNG");
        mimeDisplayNames.put("image/gif",           "GIF");
        mimeDisplayNames.put("image/webp",          "WebP");
        mimeDisplayNames.put("image/heic",          "HEIC");
        mimeDisplayNames.put("image/heif",          "HEIF");
        mimeDisplayNames.put("image/tiff",          "TIFF");
        mimeDisplayNames.put("image/x-tiff",        "TIFF");
        mimeDisplayNames.put("image/bmp",           "BMP");
        mimeDisplayNames.put("image/svg+xml",       "SVG");
        mimeDisplayNames.put("image/avif",          "AVIF");
        mimeDisplayNames.put("image/dng",           "DNG");
        mimeDisplayNames.put("image/x-adobe-dng",   "DNG");
        mimeDisplayNames.put("image/raw",           "RAW");
        mimeDisplayNames.put("image/x-raw",         "RAW");
        mimeDisplayNames.put("video/mp4",           "MP4");
        mimeDisplayNames.put("video/3gp",           "3GP");
        mimeDisplayNames.put("video/3gpp",          "3GP");
        mimeDisplayNames.put("video/quicktime",     "MOV");
        mimeDisplayNames.put("video/x-msvideo",     "AVI");
        mimeDisplayNames.put("video/webm",          "WebM");
        mimeDisplayNames.put("video/mpeg",          "MPEG");
        mimeDisplayNames.put("video/x-matroska",    "MKV");
    }

    /**
     * Looks up the label case-insensitively and returns the input unchanged when it is unknown,
     * null or empty; e.g. "IMAGE/PNG" gives "PNG" and "image/foo" gives "image/foo".
     */
    public static String mimeDisplayName(String mimeType)
    {
        if (mimeType == null || mimeType.isEmpty()) {
            return mimeType;
        }

        // Locale.US keeps lowercasing the same whatever the device locale is, so keys such as
        // those containing "i" still match.
        String key = mimeType.toLowerCase(Locale.US);
        String name = mimeDisplayNames.get(key);

        return name != null ? name : mimeType;
    }

    /** Selected MIME types (multi-select). null/empty = show all */
    public String[] mimeType;

    /** Selected bucket/album names (multi-select). null/empty = show all */
    public String[] album;

    /** Selected calendar dates yyyy-MM-dd (multi-select, dateMode == 2). null/empty = show all */
    public String[] captureDay;

    /** Selected calendar months yyyy-MM (multi-select, dateMode == 1). null/empty = show all */
    public String[] captureMonth;

    /** Selected calendar years yyyy (multi-select, other dateMode values). null/empty = show all */
    public String[] captureYear;

    /** Calendar view mode: 0 = year, 1 = month, 2 = day */
    public int dateMode;

    /** Selected sort order string (one of ORDER_BY array) */
    public String sortOrder = ORDER_BY[0];

    /** Current page (0-based) */
    public int page;

    /**
     * Builds the WHERE clause string from active filters.
     * Supports multi-select for MIME type and Album (OR logic within dimension).
     *
     * @return SQL WHERE clause without leading "WHERE", or null if no filter
     */
    public String getSelection()
    {
        List<String> clauses = new ArrayList<>();

        // Adds one ? per selected type; three types give "mime_type IN (?,?,?)", and the values
        // come from getSelectionArgs.
        if (mimeType != null && mimeType.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(MediaStore.Images.Media.MIME_TYPE).append(" IN (");
            for (int i = 0; i < mimeType.length; i++) {
                if (i > 0) sb.append(",");
                sb.append("?");
            }
            sb.append(")");
            clauses.add(sb.toString());
        }

        // Album placeholders follow the MIME ones, which is the order in which getSelectionArgs
        // fills the values.
        if (album != null && album.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append(" IN (");
            for (int i = 0; i < album.length; i++) {
                if (i > 0) sb.append(",");
                sb.append("?");
            }
            sb.append(")");
            clauses.add(sb.toString());
        }

        // Build date filter clause based on the active dateMode.
        // captureMonth = "yyyy-MM", captureYear = "yyyy", captureDay = "yyyy-MM-dd"
        String dateClause = null;
        // Only the array for the current dateMode is used; selections left in the other two arrays
        // do not filter, although hasChanges still counts them.
        if (dateMode == 1) {
            if (captureMonth != null && captureMonth.length != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                for (int i = 0; i < captureMonth.length; i++) {
                    if (i > 0) sb.append(" OR ");
                    try {
                        // A month part of "03" gives m = 2 because Calendar months start at 0; the
                        // range runs from local midnight on the 1st to the 1st of the next month,
                        // in epoch milliseconds.
                        String[] p = captureMonth[i].split("-"); // ["yyyy","MM"]
                        int y = Integer.parseInt(p[0]);
                        int m = Integer.parseInt(p[1]) - 1;
                        Calendar s = Calendar.getInstance();
                        s.set(y, m, 1, 0, 0, 0);
                        // set(y, m, d, h, min, s) leaves the milliseconds that getInstance took
                        // from the current time, so they are cleared here to make the bound exact.
                        s.set(Calendar.MILLISECOND, 0);
                        Calendar e = (Calendar) s.clone();
                        // Adding one month to the clone gives the exclusive upper bound; Calendar
                        // carries December over into January of the next year.
                        e.add(Calendar.MONTH, 1);
                        sb.append(MediaStore.Images.Media.DATE_TAKEN)
                          .append(" >= ").append(s.getTimeInMillis())
                          .append(" AND ")
                          .append(MediaStore.Images.Media.DATE_TAKEN)
                          .append(" < ").append(e.getTimeInMillis());
                    } catch (Exception ex) {
                        // A malformed entry, such as a missing part or a non-number, becomes "0",
                        // a false term, so the other ORed entries still apply. Catching Exception
                        // also covers the index error from a missing part.
                        sb.append("0");
                    }
                }
                sb.append(")");
                dateClause = sb.toString();
            }
        } else if (dateMode == 2) {
            if (captureDay != null && captureDay.length != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                for (int i = 0; i < captureDay.length; i++) {
                    if (i > 0) sb.append(" OR ");
                    try {
                        String[] p = captureDay[i].split("-"); // ["yyyy","MM","dd"]
                        int y = Integer.parseInt(p[0]);
                        int m = Integer.parseInt(p[1]) - 1;
                        int d = Integer.parseInt(p[2]);
                        Calendar s = Calendar.getInstance();
                        s.set(y, m, d, 0, 0, 0);
                        s.set(Calendar.MILLISECOND, 0);
                        Calendar e = (Calendar) s.clone();
                        // Calendar.DATE adds one calendar day, carrying over month and year ends,
                        // so the end bound is the next local midnight.
                        e.add(Calendar.DATE, 1);
                        sb.append(MediaStore.Images.Media.DATE_TAKEN)
                          .append(" >= ").append(s.getTimeInMillis())
                          .append(" AND ")
                          .append(MediaStore.Images.Media.DATE_TAKEN)
                          .append(" < ").append(e.getTimeInMillis());
                    } catch (Exception ex) {
                        sb.append("0");
                    }
                }
                sb.append(")");
                dateClause = sb.toString();
            }
        } else if (captureYear != null && captureYear.length != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i = 0; i < captureYear.length; i++) {
                if (i > 0) sb.append(" OR ");
                try {
                    int y = Integer.parseInt(captureYear[i]);
                    Calendar s = Calendar.getInstance();
                    s.set(y, 0, 1, 0, 0, 0);
                    s.set(Calendar.MILLISECOND, 0);
                    // The upper bound is built directly as 1 January of y + 1 rather than by
                    // cloning and adding.
                    Calendar e = Calendar.getInstance();
                    e.set(y + 1, 0, 1, 0, 0, 0);
                    e.set(Calendar.MILLISECOND, 0);
                    sb.append(MediaStore.Images.Media.DATE_TAKEN)
                      .append(" >= ").append(s.getTimeInMillis())
                      .append(" AND ")
                      .append(MediaStore.Images.Media.DATE_TAKEN)
                      .append(" < ").append(e.getTimeInMillis());
                } catch (NumberFormatException ex) {
                    // An unparsable year becomes a false "0" term; only NumberFormatException can
                    // occur here because nothing is split or indexed.
                    sb.append("0");
                }
            }
            sb.append(")");
            dateClause = sb.toString();
        }

        if (dateClause != null) {
            clauses.add(dateClause);
        }

        if (clauses.isEmpty()) {
            // Returns null rather than "" when no filter is active, which a MediaStore query
            // treats as selecting all rows.
            return null;
        }

        StringBuilder result = new StringBuilder();
        // Groups are ANDed: one MIME type and two years give "mime_type IN (?) AND (rangeA OR
        // rangeB)".
        for (int i = 0; i < clauses.size(); i++) {
            if (i > 0) result.append(" AND ");
            result.append(clauses.get(i));
        }

        return result.toString();
    }

    /**
     * Returns flat selection args for the WHERE placeholders (?).
     * Must match the placeholder order in getSelection().
     */
    public String[] getSelectionArgs()
    {
        // Only MIME and album values need arguments; the date bounds are written into the
        // selection as numbers.
        List<String> args = new ArrayList<>();

        // Empty arrays add nothing, which matches getSelection emitting no IN-list for them.
        if (mimeType != null) {
            for (String m : mimeType) {
                args.add(m);
            }
        }

        if (album != null) {
            for (String a : album) {
                args.add(a);
            }
        }

        // Returns null when there are no placeholders, so it pairs with a selection that has no ?.
        if (args.isEmpty()) {
            return null;
        }

        return args.toArray(new String[0]);
    }

    /**
     * Total number of pages given a total item count.
     */
    public int getTotalPages(int totalItems)
    {
        // Ceiling division: 1001 items give (1001 + 499) / 500 = 3 pages, and 0 items give 0.
        return (totalItems + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * Returns the 0-based index of the currently selected sort order in ORDER_BY array.
     */
    public int getSortOrderIndex()
    {
        // Falls back to index 0 when sortOrder is not one of the ORDER_BY strings.
        for (int i = 0; i < ORDER_BY.length; i++) {
            if (ORDER_BY[i].equals(sortOrder)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True if at least one filter is active or the sort order differs from the default.
     */
    public boolean hasChanges()
    {
        // Any non-empty date array counts here, whatever dateMode is.
        return (mimeType != null && mimeType.length > 0)
            || (album != null && album.length > 0)
            || (captureYear  != null && captureYear.length  > 0)
            || (captureMonth != null && captureMonth.length > 0)
            || (captureDay   != null && captureDay.length   > 0)
            || !sortOrder.equals(ORDER_BY[0]);
    }

    public boolean hasPreviousPage()
    {
        return page > 0;
    }

    public boolean hasNextPage(int totalItems)
    {
        // The cast to long keeps the product from overflowing int at large page numbers; e.g. page
        // 1 with 1000 items gives 2 * 500 = 1000, which is not below 1000, so there is no next
        // page.
        return (long) (page + 1) * PAGE_SIZE < totalItems;
    }
}
