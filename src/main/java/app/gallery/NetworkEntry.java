/*
 * A mutable record of one SMB server: id, address, credentials and flags describing where the
 * entry came from and how it is handled. The cache key starts as the path and can be replaced with
 * useCache. getName prefers the display name and falls back to the address.
 */
package app.gallery;

/**
 * A saved or discovered SMB server: address, credentials and display name, as stored in the
 * network table of PhotoDatabase.
 */
public class NetworkEntry {
    public int id;
    public String path;
    public String user;
    public String password;
    public boolean temporary;
    public String displayName;
    // set when the stored password could not be read; saving then keeps the stored one
    public boolean keepPassword;
    // credentials come from the database, not from the address itself
    public boolean saved = true;
    public boolean failed;
    public boolean discovered;
    public String cacheKey;

    public NetworkEntry(int id, String path, String user, String password) {
        this.id = id;
        this.path = path;
        this.user = user;
        this.password = password;
        // The cache key equals the path until useCache sets another one.
        this.cacheKey = path;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    public String getName() {
        // A null or empty display name shows the path instead; for example "" gives the address
        // itself.
        return displayName != null && displayName.length() > 0 ? displayName : path;
    }

    public void useCache(String key) {
        this.cacheKey = key;
    }
}
