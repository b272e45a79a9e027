package providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for androidx.documentfile.provider.DocumentsContractApi19 under the name the decompiled
 * code uses: a single-column query on a document uri, handed on to the ContentResolver. Support-v4
 * holds this class too, but package-private, with its queryForLong private.
 */
public final class DocumentQueries {

    private DocumentQueries() {
    }

    /** The column's value in the first row, or defaultValue when there is none or the query fails. */
    public static long queryForLong(Context context, Uri self, String column, long defaultValue) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(self, new String[] { column }, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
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
