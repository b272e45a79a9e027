/*
 * The shared instance lives in StorageUtils.cacheStore; initialize creates it once, and clear
 * drops its cached list. put looks up an existing network entry by path, then rewrites it or
 * creates one, saves it and drops the cache.
 */
package com.elrelia.component.persistence;

import android.content.Context;

import app.filebrowser.StorageUtils;
import app.gallery.NetworkEntry;

/**
 * Keeps SMB credentials: the saved servers are read once from the network table and cached in
 * networks; put stores credentials for a host (or host/share) in that table.
 */
public final class CacheStore {
    public final Context context;
    // cached NetworkEntry[] of the network table, null until read
    public volatile Object networks;

    public CacheStore(Context context) {
        this.context = context;
    }

    /** Sets up the shared store once. */
    public static synchronized void initialize(Context context) {
        if (StorageUtils.cacheStore == null) {
            // The application context is kept so that no activity is held by the static store.
            StorageUtils.cacheStore = new CacheStore(context.getApplicationContext());
        }
    }

    /** Drops the cached server list, so the next lookup reads the table again. */
    public static void clear(Context context) {
        CacheStore store = StorageUtils.cacheStore;
        if (store != null) {
            store.networks = null;
        }
    }

    public static void clearAll(Context context) {
        initialize(context);
        clear(context);
    }

    /** Saves user and password for the given host or host/share key. */
    public void put(String key, String user, String password) {
        new PhotoDatabase(context);
        String path = "smb://" + key + "/";
        NetworkEntry[] entries = PhotoDatabase.getNetworks();
        NetworkEntry entry = null;
        if (entries != null) {
            for (NetworkEntry e : entries) {
                if (path.equals(e.path) || ("smb://" + key).equals(e.path)) {
                    entry = e;
                    break;
                }
            }
        }
        if (entry == null) {
            // An unknown host gets a new entry with id -1, stored with the trailing slash.
            entry = new NetworkEntry(-1, path, user, password);
        } else if (user.equals(entry.user) && password != null && password.equals(entry.password)) {
            // already stored
            return;
        } else {
            entry.user = user;
            entry.password = password;
            entry.keepPassword = false;
        }
        PhotoDatabase.saveNetwork(entry);
        // The cached list would miss the change, so it is dropped.
        networks = null;
    }
}
