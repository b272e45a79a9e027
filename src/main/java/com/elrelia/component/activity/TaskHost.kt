/*
 * Handles several callback interfaces in one class: the constructor's kind picks a branch, and
 * owner and argument are cast to whatever that branch expects. Event-store work deletes events,
 * records dropped-event counts, or loads events with their metadata inside a given database.
 * String-array callbacks update the gallery fragment's media filter, either the date fields or the
 * MIME types, and then reload its list. The billing restore callback cancels its pending task and
 * reports the outcome to the gallery activity. A wrong kind or mismatched owner or argument fails
 * at the cast.
 */
package com.elrelia.component.activity

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.gallery.Cancelable
import app.ui.StringArrayListener
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason
import com.google.android.gms.internal.ads.pc_2
import com.elrelia.component.library.MediaStoreFilter
import com.elrelia.component.view.LibrarySpinnerDates

class TaskHost(
    @JvmField val owner: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : StringArrayListener, t3.a_2<Any?>, s3.d_2<Any?, Any?> {

    // kind 4 deletes the given event ids, any other kind records the dropped-event counts
    override fun a(): Any? {
        when (kind) {
            4 -> {
                val transport = owner as pc_2
                val eventIds = argument as Iterable<Long>
                val eventStore = transport.c as s3.f_2
                // The delete statement is built and run only when at least one id is present; an
                // empty iterable returns null without touching the database.
                if (eventIds.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + s3.f_2.h(eventIds)
                    eventStore.a().compileStatement(statement).execute()
                }
                return null
            }
            else -> {
                val transport = owner as pc_2
                // Each map entry passes its count and its key to f, always with the INVALID_PAYLOD
                // reason.
                for (entry in (argument as HashMap<String, Int>).entries) {
                    (transport.i as s3.f_2).f(
                        entry.value, Reason.INVALID_PAYLOD, entry.key
                    )
                }
                return null
            }
        }
    }

    override fun onStringsReady(captureMonth: Array<String>?) {
        when (kind) {
            2 -> {
                val passed_settings = owner as GalleryFragment
                val passed_date_spinner = argument as LibrarySpinnerDates
                // A null array clears the date filter: all three capture fields become null and
                // date mode falls back to 0.
                if (captureMonth == null) {
                    passed_settings.mediaStoreFilter.captureYear = null
                    passed_settings.mediaStoreFilter.captureMonth = null
                    passed_settings.mediaStoreFilter.captureDay = null
                    passed_settings.mediaStoreFilter.dateMode = 0
                    passed_date_spinner.setModeSet(false)
                } else {
                    val mode = passed_date_spinner.getMode()
                    // The spinner's mode decides which single capture field holds the array:
                    // "dateMonth" gives mode 1, "dateDay" gives mode 2, and anything else gives
                    // year with mode 0. The other two fields are nulled, so at most one is set.
                    when {
                        "dateMonth" == mode -> {
                            passed_settings.mediaStoreFilter.dateMode = 1
                            passed_settings.mediaStoreFilter.captureMonth = captureMonth
                            passed_settings.mediaStoreFilter.captureYear = null
                            passed_settings.mediaStoreFilter.captureDay = null
                        }
                        "dateDay" == mode -> {
                            passed_settings.mediaStoreFilter.dateMode = 2
                            passed_settings.mediaStoreFilter.captureDay = captureMonth
                            passed_settings.mediaStoreFilter.captureYear = null
                            passed_settings.mediaStoreFilter.captureMonth = null
                        }
                        else -> {
                            passed_settings.mediaStoreFilter.dateMode = 0
                            passed_settings.mediaStoreFilter.captureYear = captureMonth
                            passed_settings.mediaStoreFilter.captureMonth = null
                            passed_settings.mediaStoreFilter.captureDay = null
                        }
                    }
                }
                // Paging restarts at 0 before the reload, so the new filter is read from its first
                // page.
                passed_settings.mediaStoreFilter.page = 0
                passed_settings.reloadList()
            }
            else -> {
                val passed_settings = owner as GalleryFragment
                val array_of_mime_types = argument as Array<Array<String?>>
                when {
                    captureMonth == null -> passed_settings.mediaStoreFilter.mimeType = null
                    else -> {
                        val list = java.util.ArrayList<String?>()
                        // Each selected name is compared against the display name of column 0 in
                        // every row from index 1 on. A selection matching two rows adds both MIME
                        // types, and the same row can be added more than once.
                        for (selected_item in captureMonth) {
                            // row 0 is skipped
                            for (i in 1 until array_of_mime_types.size) {
                                if (MediaStoreFilter.mimeDisplayName(array_of_mime_types[i][0]) == selected_item) list.add(
                                    array_of_mime_types[i][0]
                                )
                            }
                        }
                        // If nothing matched, the filter is left null, the same as when there is
                        // no selection.
                        passed_settings.mediaStoreFilter.mimeType = if (list.isNotEmpty()) {
                            list.toArray(arrayOfNulls<String>(list.size))
                        } else {
                            null
                        }
                    }
                }
                passed_settings.mediaStoreFilter.page = 0
                passed_settings.reloadList()
            }
        }
    }

    fun onRestoreResult(owned: List<*>?, ok: Boolean) {
        val back_3 = owner as Gallery2
        val this_task = argument as Cancelable
        // The task is cancelled first, so this happens even when the activity is already gone.
        this_task.cancel()
        if (back_3.isFinishing || back_3.isDestroyed) return
        // When processPurchases returns true the outcome is already handled, and nothing further
        // is reported.
        if (back_3.playBillingWrapper.processPurchases(owned)) return
        // A failed query reports false and an empty successful query reports true, so a failure is
        // not taken as "nothing owned".
        if (!ok) {
            Log.d("billing", "restore: query failed, not reporting a missing purchase")
            back_3.reportRestoreResult(false)
            return
        }
        Log.d("billing", "restore: nothing owned on this account")
        back_3.reportRestoreResult(true)
    }

    override fun apply(input: Any?): Any? {
        val eventStore = owner as s3.f_2
        val transportContext = argument as l3.i_2
        val database = input as SQLiteDatabase
        val config = eventStore.d
        // Loads up to config.b events for the context's own priority first.
        val loadedEvents = eventStore.e(database, transportContext, config.b)
        // fill the remaining room with events of the other priorities
        for (priority in Priority.values()) {
            if (priority != transportContext.c) {
                // The remaining room is recomputed before each other priority. For example, with a
                // limit of 5 and 3 loaded, the next priority is asked for at most 2, and the loop
                // stops once nothing is left.
                val remaining = config.b - loadedEvents.size
                if (remaining <= 0) {
                    break
                }
                val contextBuilder = l3.i_2.a()
                contextBuilder.G(transportContext.a)
                // A null priority calls x and makes the whole method return null.
                if (priority == null) {
                    androidx.fragment.app.y_2.x("Null priority")
                    return null
                }
                // The top-up query reuses the original context's first and second fields and
                // changes only the priority.
                contextBuilder.d = priority
                contextBuilder.c = transportContext.b
                loadedEvents.addAll(eventStore.e(database, contextBuilder.g(), remaining))
            }
        }
        val event_metadata_map: MutableMap<Long, MutableSet<s3.e_2>> = HashMap()
        // Builds a clause such as "event_id IN (7,9,12)", with commas only between ids.
        val event_ids_sql_statement = java.lang.StringBuilder("event_id IN (")
        for (i in loadedEvents.indices) {
            event_ids_sql_statement.append((loadedEvents[i] as s3.b_2).a)
            if (i < loadedEvents.size - 1) {
                event_ids_sql_statement.append(',')
            }
        }
        event_ids_sql_statement.append(')')
        val metadata_cursor = database.query(
            "event_metadata",
            ("event_id,name,value").split(",").toTypedArray(),
            event_ids_sql_statement.toString(),
            null,
            null,
            null,
            null
        )
        try {
            while (metadata_cursor.moveToNext()) {
                val event_id = metadata_cursor.getLong(0)
                // Metadata rows are grouped per event id into sets, so a repeated name and value
                // pair is kept once if s3.e_2 defines equality.
                var metadata_set = event_metadata_map[event_id]
                if (metadata_set == null) {
                    metadata_set = HashSet()
                    event_metadata_map[event_id] = metadata_set
                }
                metadata_set.add(
                    s3.e_2(
                        metadata_cursor.getString(1), metadata_cursor.getString(2)
                    )
                )
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            metadata_cursor.close()
        }
        val list_iterator = loadedEvents.listIterator()
        while (list_iterator.hasNext()) {
            val next = list_iterator.next() as s3.b_2
            val event_id = next.a
            // Events without metadata stay in the list unchanged.
            if (!event_metadata_map.containsKey(event_id)) {
                continue
            }
            val builder = next.c.c()
            for (eventMetadata in event_metadata_map[event_id]!!) {
                builder.c(eventMetadata.a, eventMetadata.b)
            }
            val context = next.b
            val event = builder.f()
            // The rebuilt event replaces the old entry at the same position, keeping id, context
            // and list order.
            list_iterator.set(
                s3.b_2(
                    event_id, context, event
                )
            )
        }
        return loadedEvents
    }
}
