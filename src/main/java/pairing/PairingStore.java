/*
 * Reads and edits pairing records in the default SharedPreferences. Sets are always returned as
 * copies. find rebuilds a PcTransferItem from a host:port key and its detail entries. remove
 * deletes the key from the paired set, together with its detail entries, in one commit.
 */
package pairing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;

import transfer.PcTransferItem;

/**
 * The paired PCs, kept in the default preferences: the set transferPairedPcs holds their
 * host:port keys, transferPc_KEY_token/_name/_pcId their details, and transferUnlockedPcs the
 * ids of the PCs this licence has unlocked.
 */
public final class PairingStore {
    public final SharedPreferences preferences;

    public PairingStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A copy, so callers may change it and store it back. */
    public HashSet<String> getPairedPcs() {
        return new HashSet<>(preferences.getStringSet("transferPairedPcs", new HashSet<String>()));
    }

    /**
     * Follows the same copy rule as getPairedPcs; remove never touches this set.
     */
    public HashSet<String> getUnlockedPcs() {
        return new HashSet<>(preferences.getStringSet("transferUnlockedPcs", new HashSet<String>()));
    }

    /** The paired PC under key (host:port), or null when it is not paired. */
    public PcTransferItem find(String key) {
        if (key == null || !getPairedPcs().contains(key)) {
            return null;
        }
        // Splitting at the last colon lets hosts that contain colons work: fe80::1:8080 gives host
        // fe80::1 and port 8080. No colon, or an empty host with the colon at 0, yields null.
        int colon = key.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        int port;
        try {
            // A non-numeric port makes the entry unusable, and find returns null.
            port = Integer.parseInt(key.substring(colon + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        String host = key.substring(0, colon);
        // The name falls back to the host; token and pcId are null when they are not stored.
        return new PcTransferItem(host, port,
                preferences.getString("transferPc_" + key + "_name", host),
                preferences.getString("transferPc_" + key + "_token", null),
                preferences.getString("transferPc_" + key + "_pcId", null));
    }

    public void remove(String key) {
        HashSet<String> paired = getPairedPcs();
        paired.remove(key);
        // The edited copy is written back with the detail removals in one synchronous commit;
        // removing a key that was not paired just clears any leftover details.
        preferences.edit().putStringSet("transferPairedPcs", paired)
                .remove("transferPc_" + key + "_token")
                .remove("transferPc_" + key + "_name")
                .remove("transferPc_" + key + "_pcId").commit();
    }
}
