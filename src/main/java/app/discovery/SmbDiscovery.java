/*
 * Collects SMB host candidates from three sources (mDNS, a WS-Discovery probe and a scan of the
 * local IPv4 subnet) into a host map held in cache.primary. Every source reports through addPeer,
 * which merges repeated reports of a host by ORing source flags and filling in a missing name,
 * then posts the new entry to the main thread. pendingScans counts the three legs down; the last
 * one releases the multicast lock and schedules the one-time cleanup, which stopAll also reaches
 * after cancelling every leg.
 */
package app.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.v_2;

import app.dispatch2.TaskRunnable;

import com.google.android.gms.ads.nonagon.signalgeneration.i_2;

import app.core.ClipboardManager2;
import scan.ScanCallback;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SmbDiscovery {

	private static final int WORKER_COUNT = 32;

	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public final v_2 listener;

	public final Context context;

	public final AtomicBoolean cleanedUp = new AtomicBoolean();

	public final AtomicBoolean stopping = new AtomicBoolean();

	/**
	 * Starts at 3, one per leg; markFinished and each ScanThread's finally block decrement it.
	 */
	public final AtomicInteger pendingScans = new AtomicInteger(3);

	// Passive mDNS discovery.
	public NsdManager nsdManager;

	public DiscoveryListener discoveryListener;

	// WS-Discovery probe.
	public final WsDiscovery wsDiscovery = new WsDiscovery();

	/**
	 * primary is the cancel flag and secondary the current worker pool, which is replaced under
	 * this object's lock.
	 */
	public final ClipboardManager2 scanner = new ClipboardManager2(16);

	/**
	 * Host map in primary, keyed by IP; while this is null, addPeer records nothing.
	 */
	public ClipboardManager2 cache;

	public final StopTask stopRunnable = new StopTask(this, 0);

	public final StopTask shutdownRunnable = new StopTask(this, 1);

	/**
	 * Guarded by this object's monitor together with resolving, so at most one resolve is in
	 * flight.
	 */
	public final ArrayDeque<NsdServiceInfo> pendingServices = new ArrayDeque<>();

	public boolean resolving = false;

	public final AtomicBoolean finishedOnce = new AtomicBoolean();

	public WifiManager.MulticastLock multicastLock;

	public SmbDiscovery(Context context, v_2 listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public static void addPeer(SmbDiscovery owner, String host, String name, int sourceFlag) {
		// Once stopping is set, late results from any leg are dropped.
		if (owner.stopping.get()) {
			return;
		}
		ClipboardManager2 cache = owner.cache;
		if (cache == null) {
			// No host cache: nothing to record.
			return;
		}
		HostEntry entry = null;
		synchronized (cache) {
			// The host stored in cache.secondary is never added.
			if (ClipboardManager2.isValidIpv4Address(host)
					&& !host.equals((String) cache.secondary)) {
				String trimmed = name != null ? name.trim() : null;
				String normalizedName = trimmed == null || trimmed.length() == 0 ? null : trimmed;
				HostEntry existing = (HostEntry) ((LinkedHashMap) cache.primary).get(host);
				if (existing == null) {
					entry = new HostEntry(host, sourceFlag, normalizedName);
					((LinkedHashMap) cache.primary).put(host, entry);
				}
				else {
					// Example: an entry with flags 1 named "NAS", reported again with flag 2,
					// becomes flags 3 and keeps "NAS"; a repeat with flag 1 and no new name
					// changes nothing and posts nothing.
					boolean addNewFlag = (existing.flags & sourceFlag) == 0;
					boolean upgradeName = existing.name == null && normalizedName != null;
					if (addNewFlag || upgradeName) {
						String mergedName = existing.name != null ? existing.name : normalizedName;
						// HostEntry is immutable, so a merge replaces the map value with a new
						// entry.
						entry = new HostEntry(host, existing.flags | sourceFlag, mergedName);
						((LinkedHashMap) cache.primary).put(host, entry);
					}
				}
			}
		}
		if (entry != null) {
			// Posted outside the cache lock, and only for new or changed entries.
			owner.mainHandler.post(new TaskRunnable(owner, 14, entry));
		}
	}

	/**
	 * Enumerates the IPv4 hosts of the active Wi-Fi or Ethernet subnet (at most a /22) and probes
	 * each of them on a fixed pool of worker threads. Stops early if the scan is cancelled.
	 */
	public static void probeLocalSubnet(SmbDiscovery owner) {
		ConnectivityManager systemService = (ConnectivityManager) owner.context.getSystemService("connectivity");
		if (systemService == null) {
			return;
		}
		Network activeNetwork = systemService.getActiveNetwork();
		NetworkCapabilities capabilities = activeNetwork != null ? systemService.getNetworkCapabilities(activeNetwork) : null;
		if (capabilities == null || !capabilities.hasTransport(1) && !capabilities.hasTransport(3)) {
			return;
		}
		LinkProperties linkProperties = systemService.getLinkProperties(activeNetwork);
		if (linkProperties == null) {
			return;
		}
		Iterator<LinkAddress> it = linkProperties.getLinkAddresses().iterator();
		// Use the first non-loopback IPv4 link address; do nothing if there is none.
		while (it.hasNext()) {
			LinkAddress linkAddress = it.next();
			InetAddress address = linkAddress.getAddress();
			if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) {
				continue;
			}
			byte[] addrBytes = address.getAddress();
			int high = (addrBytes[0] & 0xFF) << 24;
			int addr = high | (addrBytes[1] & 0xFF) << 16 | (addrBytes[2] & 0xFF) << 8 | addrBytes[3] & 0xFF;
			int prefixLength = linkAddress.getPrefixLength();
			ArrayList<String> targets = new ArrayList<>();
			if (prefixLength < 31 && prefixLength >= 0) {
				int capped = Math.max(prefixLength, 22); // enumerate at most a /22 (1022 hosts)
				int mask = capped == 0 ? 0 : 0xFFFFFFFF << (32 - capped);
				int start = addr & mask;
				int end = start | (mask ^ 0xFFFFFFFF);
				for (long value = ((long) start & 0xFFFFFFFFL) + 1L; value < ((long) end & 0xFFFFFFFFL); value++) {
					int candidate = (int) value;
					if (candidate != addr) {
						int octet = candidate & 0xFF;
						targets.add((candidate >>> 24 & 0xFF) + "." + (candidate >>> 16 & 0xFF) + "." + (candidate >>> 8 & 0xFF) + "." + octet);
					}
				}
			}
			ClipboardManager2 scanner = owner.scanner;
			ScanCallback callback = new ScanCallback(owner);
			synchronized (scanner) {
				// stopAll sets this flag before taking the same lock, so either the scan sees it
				// here and stops, or stopAll finds the new pool and shuts it down.
				if (((AtomicBoolean) scanner.primary).get()) {
					return;
				}
				scanner.secondary = Executors.newFixedThreadPool(WORKER_COUNT);
			}
			int i = 0;
			int size = targets.size();
			while (i < size) {
				String target = targets.get(i);
				i++;
				try {
					((ExecutorService) scanner.secondary).execute(new i_2(scanner, target, callback, 19, false));
				} catch (RuntimeException e) {
					// executor was shut down (scan cancelled) between creation and submit
					break;
				}
			}
			// Wait for the in-flight batch to finish (returns promptly once cancelled and shut down).
			((ExecutorService) scanner.secondary).shutdown();
			try {
				// Polls every 100 ms and stops waiting as soon as the cancel flag is set, even if
				// workers are still running.
				while (!((ExecutorService) scanner.secondary).awaitTermination(100, TimeUnit.MILLISECONDS)
						&& !((AtomicBoolean) scanner.primary).get()) {
				}
			} catch (InterruptedException e) {
				// Restore the interrupt status.
				Thread.currentThread().interrupt();
			}
			return;
		}
	}

	public final synchronized void stopDiscovery() {
		// Clearing the field first makes a repeated call return early, so markFinished runs here
		// only for an active listener.
		DiscoveryListener activeListener = this.discoveryListener;
		this.discoveryListener = null;
		NsdManager manager = this.nsdManager;
		if (manager == null || activeListener == null) {
			return;
		}
		try {
			manager.stopServiceDiscovery(activeListener);
		} catch (RuntimeException e) {
			// Ignore failures to stop discovery.
		}
		markFinished();
	}

	public final void stopAll() {
		// Set first so addPeer and resolveNext ignore results that arrive while stopping.
		stopping.set(true);
		wsDiscovery.cancelled.set(true);
		DatagramSocket socket = wsDiscovery.socket;
		if (socket != null) {
			// Closing the socket unblocks a WS-Discovery receive that would otherwise wait out its
			// timeout.
			socket.close();
		}
		ClipboardManager2 scanner = this.scanner;
		((AtomicBoolean) scanner.primary).set(true);
		synchronized (scanner) {
			ExecutorService executor = (ExecutorService) scanner.secondary;
			if (executor != null) {
				executor.shutdownNow();
			}
		}
		stopDiscovery();
		releaseLock();
		scheduleCleanup();
	}

	public final void scheduleCleanup() {
		// Runs once, however many times stopAll and onScanDone reach it.
		if (!cleanedUp.compareAndSet(false, true)) {
			return;
		}
		StopTask stopRunnable = this.stopRunnable;
		Handler mainHandler = this.mainHandler;
		// Cancels any pending stop or shutdown task so neither runs after cleanup, then posts the
		// kind-2 task that refreshes the gallery.
		mainHandler.removeCallbacks(stopRunnable);
		mainHandler.removeCallbacks(this.shutdownRunnable);
		mainHandler.post(new StopTask(this, 2));
	}

	public final void markFinished() {
		// Guards the mDNS leg so that a failed start, a stop and a shutdown together count only
		// one leg done.
		if (finishedOnce.compareAndSet(false, true)) {
			onScanDone();
		}
	}

	public final synchronized void releaseLock() {
		try {
			WifiManager.MulticastLock multicastLock = this.multicastLock;
			if (multicastLock != null && multicastLock.isHeld()) {
				multicastLock.release();
			}
		} catch (RuntimeException e) {
			// Ignore release failures.
		}
	}

	public final synchronized void resolveNext() {
		if (this.resolving || this.pendingServices.isEmpty() || this.nsdManager == null || this.stopping.get()) {
			return;
		}
		NsdServiceInfo info = this.pendingServices.poll();
		this.resolving = true;
		try {
			this.nsdManager.resolveService(info, new ResolveListener(this, 0));
		} catch (RuntimeException e) {
			// Treat a rejected resolve as a failed one and move on.
			onResolveDone();
		}
	}

	public final synchronized void onResolveDone() {
		this.resolving = false;
		resolveNext();
	}

	public final void onScanDone() {
		// The third completion triggers the release, whatever order the legs finish in; later
		// calls also pass this check, but scheduleCleanup acts only once.
		if (this.pendingScans.decrementAndGet() <= 0) {
			releaseLock();
			scheduleCleanup();
		}
	}
}
