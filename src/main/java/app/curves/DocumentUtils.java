/*
 * Static helpers that query a document URI through the ContentResolver for single column values,
 * for existence and for writability, closing each cursor and turning query failures into logged
 * defaults, plus a builder for an identity lookup table.
 */
package app.curves;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;
import android.util.Log;


public abstract class DocumentUtils
{
    public static float[] baseCurveLut;

    public static boolean canWrite(Context context, Uri uri)
    {
        boolean writeSupport = false;
        // A granted write URI permission is checked first; without it the result is false and no
        // query runs.
        if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                == 0)
        {
            // A missing flags column counts as 0, and a null or empty MIME type rules out both
            // cases that test a file flag.
            String type = queryString(context, uri, "mime_type");
            int flags = (int) queryLong(context, uri, "flags", 0);
            // Deletable documents count as writable
            if ((TextUtils.isEmpty(type) || (flags & 4) == 0) &&
                    (!"vnd.android.document/directory".equals(type) ||
                            (flags & Document.FLAG_DIR_SUPPORTS_CREATE) == 0) &&
                    ((TextUtils.isEmpty(type)) || ((flags & Document.FLAG_SUPPORTS_WRITE) == 0)))
            {
                writeSupport = false;
            }
            else
            {
                // Writable here means a non-empty type with flag bit 4 or FLAG_SUPPORTS_WRITE set,
                // or a directory type with FLAG_DIR_SUPPORTS_CREATE set.
                writeSupport = true;
            }
        }
        return writeSupport;
    }

    public static void closeQuietly(Cursor cur)
    {
        if (cur != null)
        {
            // Runtime exceptions from close still propagate; only checked exceptions are
            // swallowed.
            try
            {
                cur.close();
            }
            catch (RuntimeException rtex)
            {
                throw rtex;
            }
            catch (Exception ex)
            {
            }
        }
    }

    public static boolean exists(Context context, Uri uri)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor cCur = null;
        boolean exists = false;
        try
        {
            cCur = resolver.query(uri, new String[]{Document.COLUMN_DOCUMENT_ID}, null,
                    null, null);
            // Any failure, including a null cursor from the resolver, ends in the catch and yields
            // false.
            exists = cCur.getCount() > 0;
        }
        catch (Exception e)
        {
            Log.w("DocumentFile", "Failed query: " + e);
            exists = false;
        }
        finally
        {
            // closeQuietly skips a null cursor, so this runs even when the query returned none.
            closeQuietly(cCur);
        }
        return exists;
    }

    public static float[] createIdentityTable()
    {
        float[] table = new float[65536];
        for (int i = 0; i < 65536; i++)
        {
            // Entry i is i/65536, e.g. 32768 gives 0.5; the last entry is 65535/65536, just below
            // 1.
            table[i] = (float) i / 65536f;
        }
        return table;
    }

    public static long queryLong(Context context, Uri uri, String column, long defaultValue)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor cCur = null;
        try
        {
            cCur = resolver.query(uri, new String[]{column}, null, null, null);
            // Only the first row is read; no row, a null value or any failure gives defaultValue.
            if (cCur.moveToFirst() && !cCur.isNull(0))
            {
                return cCur.getLong(0);
            }
            else
            {
                return defaultValue;
            }
        }
        catch (Exception e)
        {
            Log.w("DocumentFile", "Failed query: " + e);
            return defaultValue;
        }
        finally
        {
            closeQuietly(cCur);
        }
    }

    public static String queryString(Context context, Uri uri, String column)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor cCur = null;
        try
        {
            cCur = resolver.query(uri, new String[]{column}, null, null, null);
            if (cCur.moveToFirst() && !cCur.isNull(0))
            {
                // No row, a null value or a failed query all give null, so callers have to handle
                // null.
                return cCur.getString(0);
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            Log.w("DocumentFile", "Failed query: " + e);
            return null;
        }
        finally
        {
            closeQuietly(cCur);
        }
    }
}
