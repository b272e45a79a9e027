/*
 * Runs one blocking discovery leg of an SmbDiscovery on its own thread: kind 0 runs the
 * WS-Discovery probe, and any other kind runs the subnet scan.
 */
package app.discovery;

import callbacks.OwnerCallback;

public final class ScanThread extends Thread {

	public final SmbDiscovery owner;

	public final int kind;

	public ScanThread(SmbDiscovery owner, int kind) {
		super(kind == 1 ? "smb-discovery-scan" : "smb-discovery-ws");
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				runWsProbe();
				break;
			default:
				runSubnetScan();
				break;
		}
	}

	private void runWsProbe() {
		SmbDiscovery discovery = owner;
		try {
			// probe reads this thread back from callback.owner to reach the SmbDiscovery.
			OwnerCallback callback = new OwnerCallback(this, 7);
			discovery.wsDiscovery.probe(callback);
		} finally {
			// In finally, so the leg is counted down even when the probe throws.
			discovery.onScanDone();
		}
	}

	private void runSubnetScan() {
		SmbDiscovery discovery = owner;
		try {
			SmbDiscovery.probeLocalSubnet(discovery);
		} finally {
			discovery.onScanDone();
		}
	}
}
