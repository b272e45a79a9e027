package workdb;

import android.content.ContentValues;

/**
 * Stand-in for a Room entity of androidx.work (WorkSpec, WorkTag, Dependency, Preference): the
 * table it belongs to and its column values.
 */
public final class WorkRecord {
    public final String table;
    public final ContentValues values;

    public WorkRecord(String table, ContentValues values) {
        this.table = table;
        this.values = values;
    }
}
