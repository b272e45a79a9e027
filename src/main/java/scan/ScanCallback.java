/*
 * Links the subnet scan to its SmbDiscovery: each found host goes straight to the static addPeer,
 * along with the owner, a null third argument and 4.
 */
package scan;

import app.discovery.SmbDiscovery;

/**
 * Receives the hosts the subnet scan of an SmbDiscovery finds answering on the SMB port and
 * records them with source bit 4.
 */
public final class ScanCallback {

	public final SmbDiscovery owner;

	public ScanCallback(SmbDiscovery owner) {
		this.owner = owner;
	}

	public final void onHostFound(String host) {
		SmbDiscovery.addPeer(owner, host, null, 4);
	}
}
