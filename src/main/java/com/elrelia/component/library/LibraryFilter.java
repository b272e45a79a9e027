/*
 * Holds the library's filter and sort choices and turns them into SQL fragments that are appended
 * to a WHERE clause. getSQL walks each non-null selection array, skips the one named by
 * excludedFilter, and calls buildFilterClause, which emits one " AND (...)" group per filter. The
 * library-folder restriction is added only when a Context is passed and setIsLibrary(true) was
 * called. orderBy holds one ORDER_BY entry, which getOrderByColumn and getOrderByColumnId read
 * back. setDateMode clears the date selection, because date values are matched against the
 * expression chosen by that mode.
 */
package com.elrelia.component.library;

import app.filebrowser.ExtendedFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.elrelia.component.persistence.PhotoDatabase;

import java.io.Serializable;

/**
 * Library szűrő adatok tárolása
 */
public class LibraryFilter implements Serializable
{
    /**
     * Each column appears twice, descending then ascending; index 0 (date DESC) is the default
     * that hasChanges compares against.
     */
    public static final String[] ORDER_BY;

    public static final String ORDER_DESC = "DESC";

    /**
     * Name and camera are sorted through UPPER(...), so letter case does not affect the order.
     */
    public static final String ORDER_NAME = "UPPER(name)";
    public static final String ORDER_ISO = "iso";
    public static final String ORDER_RATING = "rating";
    public static final String ORDER_CAMERA = "UPPER(camera)";
    public static final String ORDER_DATE = "date";

    static {
        ORDER_BY = new String[] {
            ORDER_DATE+" "+ORDER_DESC,
            ORDER_DATE,
            ORDER_CAMERA+" "+ORDER_DESC,
            ORDER_CAMERA,
            ORDER_ISO+" "+ORDER_DESC,
            ORDER_ISO,
            ORDER_RATING+" "+ORDER_DESC,
            ORDER_RATING,
            ORDER_NAME+" "+ORDER_DESC,
            ORDER_NAME
        };
    }

	/**
	 * Sorrend paraméter
	 */
	public String orderBy = ORDER_BY[0];

    public boolean showDeletedFiles = true;

    /**
     * A null array means that filter is off; getSQL passes any non-null array to
     * buildFilterClause.
     */
    public String[] date;
    public String[] camera;
    public String[] lens;
    public String[] fileType;
    public String[] folder;
    public String[] focal;
    public String[] iso;
    public String[] rating;
    public String[] label;
    public String[] keyword;
    public String[] aperture;
    public String[] exposureTime;

    /**
     * IPTC leíró szűrője
     */
    public String iptc = "";

    /**
     * Null means no mode is set; getDateMode then reports "dateDay", but buildFilterClause passes
     * the raw field to PhotoDatabase.getDateExpression.
     */
    private String dateMode;
    private boolean isLibrary;

    /**
     * Egy szűrő kiválasztott értékei szerint legenerálja az SQL kiegészítőt
     *
     * @param filterType szűrő típus
     * @param values kiválasztott értékek
     *
     * @return sql where bővítés
     */
    public final String buildFilterClause(String filterType, String[] values)
    {
        // A null array gives " AND 1", a term that is always true, so callers can append the
        // result without checking it first.
        if (values == null) {
            return " AND 1";
        }

        String sql = " AND (";

        int i = 0;

        // Values are ORed within one filter, except keywords, which are ANDed so a photo must
        // carry every chosen keyword; e.g. camera {"A","B"} gives " AND (camera = 'A' OR camera =
        // 'B')".
        for (String value : values) {
            if (i > 0) {
                if (filterType.equals("keyword"))
                {
                    sql += " AND ";
                }
                else
                {
                    sql += " OR ";
                }
            }

            if (filterType.equals("date")) {
                // An empty or null date value selects rows whose date column is 0.
                if (value == null || value.isEmpty()) {
                    sql += filterType + " = 0";
                } else {
                    sql += PhotoDatabase.getDateExpression(dateMode) + " LIKE " + DatabaseUtils.sqlEscapeString(value);
                }
            }
            else if (filterType.equals("aperture") || filterType.equals("focal"))
            {
                // Matches within 0.01 rather than by exact equality, and the value is inserted
                // without quotes; e.g. "2.8" gives "abs(aperture-2.8)<0.01".
                sql += "abs(" + filterType + "-" + value + ")<0.01";
            }
            else if(filterType.equals("keyword"))
            {
                // A null keyword selects photos that have no row in libraryKeywords; any other
                // value requires that keyword on the path.
                if (value == null)
                {
                    sql += "path NOT IN (SELECT path FROM libraryKeywords)";
                }
                else
                {
                    sql += "path IN (SELECT path FROM libraryKeywords WHERE keyword = " + DatabaseUtils.sqlEscapeString(value) + ")";
                }
            }
            else
            {
                sql += filterType + " = " + DatabaseUtils.sqlEscapeString(value);
            }

            i++;
        }

        return sql + ")";
    }

    /**
     * Dátum mód lekérése
     *
     * @return string
     */
    public String getDateMode()
    {
        return dateMode == null ? "dateDay" : dateMode;
    }

    /**
     * Az éppen aktuális order by statement első mezője
     *
     * @return string
     */
    public String getOrderByColumn()
    {
        // Splitting on the space turns "iso DESC" into "iso"; ascending entries have no space and
        // come back whole.
        String[] params = orderBy.split(" ");

        return params[0];
    }

    /**
     * Az éppen kiválasztott order by statement id értéke
     *
     * @return int
     */
    public int getOrderByColumnId()
    {
        // Returns the position of orderBy in ORDER_BY; if nothing matches, the loop runs to the
        // end and the result equals ORDER_BY.length (10).
        int iResult = 0;

        for (String column : ORDER_BY) {
            if(column.equals(orderBy)) {
                break;
            }

            iResult++;
        }

        return iResult;
    }

    /**
     * Az aktuális szűrők szerint legenerálja az SQL kiegészítőt
     *
     * @param context contesxt
     * @param excludedFilter melyik szűrő nem aktív
     *
     * @return sql where bővítés
     */
    public String getSQL(Context context, String excludedFilter)
    {
        String sql = "";

        if (context != null && isLibrary) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The folder restriction applies only when the autoAddLibrary preference is false; the
            // preference defaults to true.
            if (!sharedPreferences.getBoolean("autoAddLibrary", true)) {
                PhotoDatabase db = new PhotoDatabase(context);
                // Each library folder adds an ORed path-prefix term; e.g. folders /a and /b give "
                // AND (l.path LIKE '/a%' OR l.path LIKE '/b%')". A null folder list gives " AND
                // 0", which matches nothing.
                if (db.getLibraryFolders() != null) {
                    int i = 0;
                    sql += " AND (";

                    for (ExtendedFile folder : db.getLibraryFolders()) {
                        if (i > 0) {
                            sql += " OR ";
                        }

                        String strPath = folder.getCanonicalPath();

                        sql += "l.path LIKE " + DatabaseUtils.sqlEscapeString(strPath + "%");

                        i++;
                    }
                    sql += ")";
                } else {
                    sql += " AND 0";
                }
            }
        }

        // excludedFilter is dereferenced whenever iptc is non-null, and iptc starts as "", so
        // callers pass "" rather than null when nothing is excluded.
        if (iptc != null && !excludedFilter.startsWith("iptc")) {
            if (iptc != null && !iptc.isEmpty())
            {
                // The term is wrapped in % and then escaped, so "sea" matches any title or
                // description that contains it.
                String strSearchTerm = DatabaseUtils.sqlEscapeString("%"+iptc+"%");

                sql += " AND ";
                sql += " ( iptcTitle LIKE " + strSearchTerm + " or iptcDescription LIKE " + strSearchTerm + ")";
            }
        }

        // date and iptc are excluded by prefix match (startsWith), the rest by exact name, so the
        // result can leave out one filter's own selection.
        if (date != null && !excludedFilter.startsWith("date")) {
            sql += buildFilterClause("date", date);
        }

        if (camera != null && !excludedFilter.equals("camera")) {
            sql += buildFilterClause("camera", camera);
        }

        // The lens array is written against the lensModel column and is excluded under the name
        // "lensModel", not "lens".
        if (lens != null && !excludedFilter.equals("lensModel")) {
            sql += buildFilterClause("lensModel", lens);
        }

        if (focal != null && !excludedFilter.equals("focal")) {
            sql += buildFilterClause("focal", focal);
        }

        if (iso != null && !excludedFilter.equals("iso")) {
            sql += buildFilterClause("iso", iso);
        }

        if (rating != null && !excludedFilter.equals("rating")) {
            sql += buildFilterClause("rating", rating);
        }

        if (label != null && !excludedFilter.equals("label")) {
            sql += buildFilterClause("label", label);
        }

        if (folder != null && !excludedFilter.equals("folder")) {
            sql += buildFilterClause("folder", folder);
        }

        if (keyword != null && !excludedFilter.equals("keyword")) {
            sql += buildFilterClause("keyword", keyword);
        }

        if (fileType != null && !excludedFilter.equals("fileType")) {
            sql += buildFilterClause("fileType", fileType);
        }

        if (exposureTime != null && !excludedFilter.equals("exposureTime")) {
            sql += buildFilterClause("exposureTime", exposureTime);
        }

        if (aperture != null && !excludedFilter.equals("aperture")) {
            sql += buildFilterClause("aperture", aperture);
        }

        return sql;
    }

    /**
     * Ellenőrzi, hogy változott-e bármilyen feltétel
     *
     * @return boolean
     */
    public boolean hasChanges()
    {
        // A null Context leaves out the folder restriction, so only user-chosen filters or a sort
        // other than the default count as changes.
        return !orderBy.equals(ORDER_BY[0]) || !getSQL(null,"").equals("");
    }

    /**
     * Visszaadja, hogy a dátum mód be van-e állítva
     *
     * @return boolean
     */
    public boolean hasDateMode()
    {
        return dateMode != null;
    }

    /**
     * Beállítja a dátum szűrési módot
     *
     * @param dateMode mód
     */
    public void setDateMode(String dateMode) {
        this.dateMode = dateMode;
        // The old date values were matched with LIKE against the previous mode's expression, so
        // they are dropped.
        this.date = null;
    }

    /**
     * Lehet-e library-filter
     *
     * @param value boolean
     */
    public void setIsLibrary(boolean value)
    {
        this.isLibrary = value;
    }
}
