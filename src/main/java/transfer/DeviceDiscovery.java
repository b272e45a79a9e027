/*
 * Holds the state for finding PC companions by network service discovery and hands the peers it
 * finds to SendToPcActivity. The constructor fetches the NsdManager from the context. peers is a
 * map keyed by host:port and guarded by its own lock, and notifyPeersChanged copies its values
 * under that lock before it rebuilds the activity's discoveredPcs on the UI thread. txtAttribute
 * reads one TXT record entry as UTF-8 text.
 */
package transfer;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.elrelia.component.activity.SendToPcActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NSD discovery of PC companions (_photomate._tcp) for SendToPcActivity. The activity starts and
 * stops discovery with an app.discovery.DiscoveryListener of kind 1; its ResolveListener puts each
 * resolved PC into peers under its key, and notifyPeersChanged hands a copy to the activity.
 */
public final class DeviceDiscovery {
    /** The NsdManager, or null where the system has none. */
    public final Object nsdManager;
    /**
     * Typed as Object and cast to SendToPcActivity in notifyPeersChanged, so it must be that
     * activity by the time peers are announced.
     */
    public final Object activity;
    /** key → DiscoveredPeer; lock it while reading or changing it. */
    public final Object peers = new LinkedHashMap<String, DiscoveredPeer>();
    /** The running discovery's listener, or null. */
    public Object discoveryListener;

    public DeviceDiscovery(Context context, Object activity) {
        this.activity = activity;
        this.nsdManager = context.getSystemService(Context.NSD_SERVICE);
    }

    /** The TXT record entry key as text, or null when it is absent or empty. */
    public static String txtAttribute(NsdServiceInfo info, String key) {
        Map<String, byte[]> attributes = info.getAttributes();
        byte[] value = attributes == null ? null : attributes.get(key);
        // An empty value counts as absent, so a key with no bytes yields null, just as a missing
        // key or a record with no attributes does.
        if (value == null || value.length == 0) {
            return null;
        }
        return new String(value, StandardCharsets.UTF_8);
    }

    /** Shows the current peers in the activity's list, on its UI thread. */
    public static void notifyPeersChanged(DeviceDiscovery discovery) {
        final ArrayList<DiscoveredPeer> snapshot;
        // The copy is taken under the map's lock, and the lock is released before posting. The
        // UI-thread work therefore never holds it, and later changes to peers don't alter what
        // this call shows.
        synchronized ((LinkedHashMap) discovery.peers) {
            snapshot = new ArrayList<DiscoveredPeer>(((LinkedHashMap<String, DiscoveredPeer>) discovery.peers).values());
        }
        final SendToPcActivity activity = (SendToPcActivity) discovery.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes the activity's map mirror the snapshot exactly, which drops
                // peers that are no longer present.
                activity.discoveredPcs.clear();
                for (DiscoveredPeer peer : snapshot) {
                    activity.discoveredPcs.put(peer.key(), peer);
                }
                activity.refreshList();
            }
        });
    }
}
