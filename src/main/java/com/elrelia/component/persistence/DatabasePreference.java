/*
 * Keeps one named group of settings as a JSONObject that is parsed once from the stored text. The
 * typed getters and setters only read and change that object in memory; nothing reaches the
 * database until a subclass's save() calls saveTo with its table. saveTo deletes every row of the
 * same name and then inserts one fresh row, so each save leaves a single row for that name.
 */
package com.elrelia.component.persistence;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named set of settings kept as JSON text in one row (name, json) of a PhotoDatabase table.
 * A null name is the unnamed default row.
 */
public abstract class DatabasePreference {
    public final PhotoDatabase database;
    // null for the unnamed default row; may be changed before saving under a new name
    public String name;
    public final JSONObject json;

    public DatabasePreference(PhotoDatabase database, String name, String json) {
        this.database = database;
        this.name = name;
        JSONObject parsed;
        try {
            // Missing, empty or unparsable text all give an empty object, so every getter then
            // returns its default instead of throwing.
            parsed = json == null || json.length() == 0 ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String getName() {
        return name;
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        // A key stored as JSON null counts as missing here and yields defaultValue, not some text
        // made from the null.
        return json.has(key) && !json.isNull(key) ? json.optString(key, defaultValue) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public void setInt(String key, int value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    /**
     * All setters go through here, so a JSONException from put becomes an unchecked
     * IllegalArgumentException and no setter needs a throws clause.
     */
    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJSON() {
        return json.toString();
    }

    public abstract void save();

    /** Replaces the row of this name in the given table. */
    protected final void saveTo(String table) {
        saveTo(table, name);
    }

    /** Replaces the row of the given name (null: the unnamed default row) with these settings. */
    protected final void saveTo(String table, String name) {
        // SQL equality never matches NULL, so the unnamed default row has to be found with IS
        // NULL, while a real name is bound as an argument.
        if (name == null) {
            PhotoDatabase.database.delete(table, "name IS NULL", null);
        } else {
            PhotoDatabase.database.delete(table, "name = ?", new String[]{name});
        }
        ContentValues values = new ContentValues();
        // A null name is stored as SQL NULL, which is the value the IS NULL delete above matches
        // on the next save.
        values.put("name", name);
        values.put("json", toJSON());
        PhotoDatabase.database.insert(table, null, values);
    }
}
