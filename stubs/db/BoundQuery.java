package db;

import android.database.sqlite.SQLiteProgram;

/**
 * Stand-in for androidx.room.RoomSQLiteQuery: SQL with arguments bound by
 * 1-based index.
 */
public final class BoundQuery {
    public final String sql;
    private final Object[] args;

    private BoundQuery(int argCount, String sql) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static BoundQuery acquire(int argCount, String sql) {
        return new BoundQuery(argCount, sql);
    }

    public void bindNull(int index) {
        args[index - 1] = null;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    public void bindTo(SQLiteProgram program) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                program.bindNull(i + 1);
            } else {
                program.bindString(i + 1, (String) args[i]);
            }
        }
    }

    /**
     * Room returns the query to a shared pool for acquire to reuse; this stub only clears its
     * arguments.
     */
    public void release() {
        java.util.Arrays.fill(args, null);
    }
}
