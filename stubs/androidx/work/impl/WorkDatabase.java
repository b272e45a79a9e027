package androidx.work.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import db.BoundQuery;

/**
 * Stand-in for androidx.work.impl.WorkDatabase, a Room database, over the framework's
 * SQLiteDatabase. b = assertNotMainThread, c = beginTransaction, j = setTransactionSuccessful, g =
 * endTransaction, i = query.
 */
public abstract class WorkDatabase {
    public final SQLiteDatabase database;

    protected WorkDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Ignores Room's allowMainThreadQueries option.
     */
    public void b() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot access database on the main thread");
        }
    }

    /**
     * Skips the main-thread check and invalidation tracker sync that Room runs before beginning.
     */
    public void c() {
        database.beginTransaction();
    }

    public void j() {
        database.setTransactionSuccessful();
    }

    public void g() {
        database.endTransaction();
    }

    /** Runs query with its bound arguments. */
    public Cursor i(final BoundQuery query) {
        return database.rawQueryWithFactory((db, driver, editTable, sqliteQuery) -> {
            query.bindTo(sqliteQuery);
            return new SQLiteCursor(driver, editTable, sqliteQuery);
        }, query.sql, null, null);
    }
}
