/*
 * Receives NsdManager discovery callbacks and routes them by kind: kind 0 serves an SmbDiscovery
 * and any other kind a DeviceDiscovery. For SmbDiscovery, found services are queued and resolved
 * one at a time, and a failed start marks the mDNS leg finished. For DeviceDiscovery, each found
 * service is resolved at once through a kind-1 ResolveListener, and lost services are dropped from
 * its peer map.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import transfer.DiscoveredPeer;
import transfer.DeviceDiscovery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DiscoveryListener implements NsdManager.DiscoveryListener {

	public final int kind;

	public final Object owner;

	public DiscoveryListener(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onDiscoveryStarted(String serviceType) {
		// Nothing to do for either kind.
	}

	@Override
	public final void onDiscoveryStopped(String serviceType) {
		// Nothing to do for either kind.
	}

	@Override
	public final void onServiceFound(NsdServiceInfo info) {
		switch (kind) {
			case 0: {
				SmbDiscovery discovery = (SmbDiscovery) this.owner;
				// Locks the same monitor as the synchronized resolveNext, so adding to the queue
				// and starting a resolve do not interleave with another thread's resolve.
				synchronized (discovery) {
					discovery.pendingServices.add(info);
					discovery.resolveNext();
				}
				break;
			}
			default: {
				DeviceDiscovery deviceDiscovery = (DeviceDiscovery) this.owner;
				// A resolve that fails at call time is only logged; the service is skipped and not
				// retried.
				try {
					((NsdManager) deviceDiscovery.nsdManager).resolveService(info, new ResolveListener(deviceDiscovery, 1));
				} catch (Throwable e) {
					Log.d("send_to_pc", "resolve unavailable: " + e);
				}
				break;
			}
		}
	}

	@Override
	public final void onServiceLost(NsdServiceInfo info) {
		switch (kind) {
			case 0:
				break;
			default: {
				DeviceDiscovery deviceDiscovery = (DeviceDiscovery) this.owner;
				synchronized ((LinkedHashMap) deviceDiscovery.peers) {
					// Keys are gathered first and removed afterwards, because removing entries
					// while iterating the entry set would break the iteration.
					ArrayList<String> lostKeys = new ArrayList<>();
					for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) deviceDiscovery.peers).entrySet()) {
						if (info.getServiceName().equals(((DiscoveredPeer) entry.getValue()).serviceName)) {
							lostKeys.add((String) entry.getKey());
						}
					}
					int size = lostKeys.size();
					int index = 0;
					while (index < size) {
						String key = lostKeys.get(index);
						index++;
						((LinkedHashMap) deviceDiscovery.peers).remove(key);
					}
				}
				// Listeners are notified after the map lock is released, even when no peer
				// matched.
				DeviceDiscovery.notifyPeersChanged(deviceDiscovery);
				break;
			}
		}
	}

	@Override
	public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
		switch (kind) {
			case 0:
				Log.d("smb_discovery", "mDNS could not start, code " + errorCode);
				((SmbDiscovery) owner).markFinished();
				break;
			default:
				Log.d("send_to_pc", "discovery could not start, code " + errorCode);
				break;
		}
	}

	@Override
	public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
		// Nothing to do for either kind.
	}
}
