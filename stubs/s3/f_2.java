package s3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import l3.EventInternal;
import l3.i_2;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore:
 * the pending events in an SQLite database of the framework.
 */
public final class f_2 {
    /** The store's limits; b is the most events read at once. */
    public static final class Config {
        public final int b;

        public Config(int loadBatchSize) {
            this.b = loadBatchSize;
        }
    }

    public final Config d = new Config(200);
    private final SQLiteOpenHelper helper;

    public f_2(Context context) {
        helper = new SQLiteOpenHelper(context, "com.google.android.datatransport.events", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // These three tables keep the transport context on each event row, while the
                // library's schema stores transport contexts in their own table and gives events
                // more columns, such as the payload.
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras BLOB, transport_name TEXT)");
                db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
                db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
            }

            // The schema stays at version 1 with an empty onUpgrade, while the library's store
            // migrates its schema across versions.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** getDb */
    public SQLiteDatabase a() {
        return helper.getWritableDatabase();
    }

    /** The ids as an SQL list, e.g. "(1,2,3)". */
    public static String h(Iterable<Long> ids) {
        StringBuilder list = new StringBuilder("(");
        Iterator<Long> it = ids.iterator();
        while (it.hasNext()) {
            list.append(it.next());
            if (it.hasNext()) {
                list.append(',');
            }
        }
        return list.append(')').toString();
    }

    /** recordLogEventDropped: counts events of logSource dropped for reason. */
    public void f(int count, LogEventDropped.Reason reason, String logSource) {
        SQLiteDatabase db = a();
        String[] key = {logSource, String.valueOf(reason.ordinal())};
        Cursor cursor = db.rawQuery("SELECT events_dropped_count FROM log_event_dropped WHERE log_source = ? AND reason = ?", key);
        try {
            if (cursor.moveToFirst()) {
                db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                        new Object[]{count, logSource, reason.ordinal()});
                return;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("log_source", logSource);
        values.put("reason", reason.ordinal());
        values.put("events_dropped_count", count);
        db.insert("log_event_dropped", null, values);
    }

    /** The stored events of context, at most limit of them. */
    public ArrayList e(SQLiteDatabase db, i_2 context, int limit) {
        ArrayList events = new ArrayList();
        Cursor cursor = db.query("events", new String[]{"_id", "transport_name"}, "backend_name = ? AND priority = ?",
                new String[]{context.a, String.valueOf(context.c.ordinal())}, null, null, null, String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // Only the id and the transport name are read, and the metadata is left empty,
                // while the library also loads each event's payload, timestamps and event_metadata
                // rows.
                events.add(new b_2(cursor.getLong(0), context, new EventInternal(cursor.getString(1), new HashMap<>())));
            }
        } finally {
            cursor.close();
        }
        return events;
    }
}
