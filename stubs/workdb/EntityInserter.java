package workdb;

import android.database.sqlite.SQLiteDatabase;

import androidx.work.impl.WorkDatabase;

/**
 * Stand-in for androidx.room.EntityInsertionAdapter. kind picks the adapter
 * variant; 0-5 are used as the SQLiteDatabase.CONFLICT_* rule, other kinds insert plainly.
 */
public final class EntityInserter {
    public final WorkDatabase db;
    public final int kind;

    public EntityInserter(WorkDatabase db, int kind) {
        this.db = db;
        this.kind = kind;
    }

    /**
     * Inserts ready ContentValues, where Room binds entity fields into a compiled INSERT.
     */
    public void insert(WorkRecord record) {
        int conflict = kind >= SQLiteDatabase.CONFLICT_NONE && kind <= SQLiteDatabase.CONFLICT_REPLACE
                ? kind : SQLiteDatabase.CONFLICT_NONE;
        db.database.insertWithOnConflict(record.table, null, record.values, conflict);
    }
}
