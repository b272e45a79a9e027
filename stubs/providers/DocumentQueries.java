package providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.function.BiFunction;

/**
 * Stand-in for androidx.documentfile.provider.DocumentsContractApi19 (AndroidX documentfile is
 * not served): single-column queries on a document uri, handed on to the ContentResolver.
 */
public final class DocumentQueries {

    private DocumentQueries() {
    }

    public static String queryForString(Context context, Uri self, String column, String defaultValue) {
        return query(context, self, column, defaultValue, Cursor::getString);
    }

    public static long queryForLong(Context context, Uri self, String column, long defaultValue) {
        return query(context, self, column, defaultValue, Cursor::getLong);
    }

    /** The column's value in the first row, or defaultValue when there is none or the query fails. */
    private static <T> T query(Context context, Uri self, String column, T defaultValue, BiFunction<Cursor, Integer, T> read) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(self, new String[] { column }, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return read.apply(c, 0);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
