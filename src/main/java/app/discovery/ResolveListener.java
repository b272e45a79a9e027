/*
 * Completes NsdManager resolves for the two discovery owners, chosen by kind. For kind 0, an IPv4
 * result is recorded as an SmbDiscovery host tagged with source flag 1, and the resolve is always
 * reported done, on success or failure, so the serial resolve queue moves on. For other kinds, a
 * DiscoveredPeer is built from the host, port and TXT attributes, stored in DeviceDiscovery's peer
 * map, and listeners are notified.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import transfer.DiscoveredPeer;
import transfer.DeviceDiscovery;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.LinkedHashMap;

public final class ResolveListener implements NsdManager.ResolveListener {

	public final int kind;

	public final Object owner;

	public ResolveListener(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onResolveFailed(NsdServiceInfo info, int errorCode) {
		switch (kind) {
			case 0:
				((SmbDiscovery) owner).onResolveDone();
				break;
			default:
				Log.d("send_to_pc", "resolve failed, code " + errorCode);
				break;
		}
	}

	@Override
	public final void onServiceResolved(NsdServiceInfo info) {
		switch (kind) {
			case 0:
				resolveSmbHost(info);
				break;
			default:
				resolvePeer(info);
				break;
		}
	}

	private void resolveSmbHost(NsdServiceInfo info) {
		SmbDiscovery discovery = (SmbDiscovery) owner;
		InetAddress host = info.getHost();
		// IPv6 and null hosts are not recorded, but the resolve is still counted as done below.
		if (host instanceof Inet4Address) {
			SmbDiscovery.addPeer(discovery, host.getHostAddress(), info.getServiceName(), 1);
		}
		discovery.onResolveDone();
	}

	private void resolvePeer(NsdServiceInfo info) {
		InetAddress host = info.getHost();
		if (host == null) {
			return;
		}
		DeviceDiscovery deviceDiscovery = (DeviceDiscovery) owner;
		String hostAddress = host.getHostAddress();
		int port = info.getPort();
		// Protocol version from TXT "pv": missing or non-numeric text gives 0, while " 3 " gives 3
		// after trimming.
		String versionText = DeviceDiscovery.txtAttribute(info, "pv");
		int version;
		if (versionText != null) {
			try {
				version = Integer.parseInt(versionText.trim());
			} catch (NumberFormatException e) {
				version = 0;
			}
		} else {
			version = 0;
		}
		// "pvmin" falls back to the version, so pv=3 with no pvmin yields 3 and 3.
		String minVersionText = DeviceDiscovery.txtAttribute(info, "pvmin");
		int minVersion;
		if (minVersionText != null) {
			try {
				minVersion = Integer.parseInt(minVersionText.trim());
			} catch (NumberFormatException e) {
				minVersion = version;
			}
		} else {
			minVersion = version;
		}
		String rrText = DeviceDiscovery.txtAttribute(info, "rr");
		if (rrText != null) {
			try {
				// The parsed value is not used.
				Integer.parseInt(rrText.trim());
			} catch (NumberFormatException e) {
			}
		}
		String name = DeviceDiscovery.txtAttribute(info, "name");
		boolean pairing = "1".equals(DeviceDiscovery.txtAttribute(info, "pair"));
		DiscoveredPeer peer = new DiscoveredPeer(hostAddress, port, name == null ? info.getServiceName() : name, version,
				minVersion, pairing, null);
		// Kept so onServiceLost can find this peer by its service name.
		peer.serviceName = info.getServiceName();
		// A peer with the same key replaces the earlier entry.
		synchronized ((LinkedHashMap) deviceDiscovery.peers) {
			((LinkedHashMap) deviceDiscovery.peers).put(peer.key(), peer);
		}
		DeviceDiscovery.notifyPeersChanged(deviceDiscovery);
	}
}
