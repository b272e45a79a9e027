/*
 * Sends one WS-Discovery Probe over UDP and feeds the sender of each matching reply, plus any IPv4
 * hosts named in its XAddrs, into SmbDiscovery.addPeer with source flag 2. A host is added only
 * after ClipboardManager2 accepts it as IPv4 and isPortReachable succeeds. The cancelled flag and
 * the published socket let another thread end a running probe early.
 */
package app.discovery;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callbacks.OwnerCallback;

import app.core.ClipboardManager2;

/** Minimal WS-Discovery Probe/ProbeMatches client (blocking; caller runs it off the main thread). */
public final class WsDiscovery {

	/**
	 * A fresh random UUID is spliced between PROBE and PROBE_TAIL as the message ID of each probe.
	 */
	private static final String PROBE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
			+ " xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
			+ " xmlns:wsd=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
			+ " xmlns:wsdp=\"http://schemas.xmlsoap.org/ws/2006/02/devprof\">"
			+ "<soap:Header>"
			+ "<wsa:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</wsa:To>"
			+ "<wsa:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</wsa:Action>"
			+ "<wsa:MessageID>urn:uuid:";

	private static final String PROBE_TAIL = "</wsa:MessageID></soap:Header><soap:Body>"
			+ "<wsd:Probe><wsd:Types>wsdp:Device</wsd:Types></wsd:Probe>"
			+ "</soap:Body></soap:Envelope>";

	/** Where the Probe goes: the WS-Discovery multicast group; a test points it at this machine. */
	public static String address = "239.255.255.250";

	private static final int PORT = 3702;

	/**
	 * Total listening window after the Probe is sent.
	 */
	private static final int TIMEOUT_MS = 3500;

	/**
	 * Matches an XAddrs element with any or no namespace prefix and captures its space-separated
	 * URL list.
	 */
	public static final Pattern xAddrsPattern = Pattern.compile(
			"<(?:[A-Za-z0-9]+:)?XAddrs>([^<]*)</(?:[A-Za-z0-9]+:)?XAddrs>");

	/**
	 * Captures the host of a URL; bracketed IPv6 literals start with '[' and so never match.
	 */
	public static final Pattern urlHostPattern = Pattern.compile(
			"^[A-Za-z][A-Za-z0-9+.-]*://([^/:?#\\[]+)");

	public final AtomicBoolean cancelled = new AtomicBoolean();

	/**
	 * Published so stopAll can close it, which makes a blocked receive fail and ends the probe.
	 */
	public volatile java.net.DatagramSocket socket;

	public final void probe(final OwnerCallback callback) {
		// Best-effort: I/O and runtime failures end the probe quietly; anything else propagates.
		java.net.DatagramSocket socket = null;
		try {
			socket = new java.net.DatagramSocket();
			this.socket = socket;
			// Checked after the socket is published, so a cancel that ran before stopAll could
			// reach the socket still stops the probe here.
			if (this.cancelled.get()) {
				return;
			}
			byte[] probe = (PROBE
					+ java.util.UUID.randomUUID().toString() + PROBE_TAIL).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			socket.send(new java.net.DatagramPacket(probe, probe.length,
					java.net.InetAddress.getByName(address), PORT));
			long deadline = System.currentTimeMillis() + TIMEOUT_MS;
			byte[] buf = new byte[16384];
			while (!this.cancelled.get()) {
				long remaining = deadline - System.currentTimeMillis();
				if (remaining <= 0) {
					break;
				}
				// Each wait is at most 500 ms so cancellation is noticed promptly; with 1200 ms
				// left the timeout is 500, and with 300 ms left it is 300.
				socket.setSoTimeout((int)Math.min(remaining, 500));
				java.net.DatagramPacket packet = new java.net.DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (java.net.SocketTimeoutException t) {
					continue;
				}
				String response = new String(packet.getData(), 0, packet.getLength(), java.nio.charset.StandardCharsets.UTF_8);
				if (response.contains("ProbeMatches") && response.contains("discovery/ProbeMatches")) {
					String sender = packet.getAddress().getHostAddress();
					if (ClipboardManager2.isValidIpv4Address(sender) && ClipboardManager2.isPortReachable(900, sender)) {
						SmbDiscovery.addPeer(((ScanThread) callback.owner).owner, sender, null, 2);
					}
					// The sender is skipped here because it was already checked above.
					for (String address : extractHosts(response)) {
						if (!address.equals(sender) && ClipboardManager2.isValidIpv4Address(address)
								&& ClipboardManager2.isPortReachable(900, address)) {
							SmbDiscovery.addPeer(((ScanThread) callback.owner).owner, address, null, 2);
						}
					}
				}
			}
		} catch (java.io.IOException | RuntimeException e) {
			// WS-Discovery is best-effort; failures are ignored.
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public static java.util.ArrayList<String> extractHosts(String xml) {
		java.util.ArrayList<String> hosts = new java.util.ArrayList<>();
		Matcher xAddrs = xAddrsPattern.matcher((CharSequence)xml);
		while (xAddrs.find()) {
			for (String xAddr : xAddrs.group(1).trim().split("\\s+")) {
				Matcher h = urlHostPattern.matcher((CharSequence)xAddr);
				if (h.find() && ClipboardManager2.isValidIpv4Address(h.group(1)) && !hosts.contains(h.group(1))) {
					hosts.add(h.group(1));
				}
			}
		}
		return hosts;
	}
}
