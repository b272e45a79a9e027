/*
 * Runnable posted to the main thread for an SmbDiscovery: kind 0 stops everything, kind 1 ends
 * mDNS discovery, and any other kind refreshes the gallery once discovery is over.
 */
package app.discovery;

import android.widget.Toast;

import com.elrelia.component.activity.GalleryFragment;
import com.tssystems.photomate3.R;

public final class StopTask implements Runnable {

	public final int kind;

	public final SmbDiscovery owner;

	public StopTask(SmbDiscovery owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				owner.stopAll();
				break;
			case 1:
				owner.stopDiscovery();
				// Counts the mDNS leg even when stopDiscovery returned early; finishedOnce keeps
				// it from counting twice.
				owner.markFinished();
				break;
			default:
				refreshGallery();
				break;
		}
	}

	private void refreshGallery() {
		GalleryFragment fragment = (GalleryFragment) owner.listener.b;
		if (fragment.isReady() && fragment.isNetwork()) {
			fragment.reloadWithCacheClear(false, null);
			Toast.makeText(fragment.getHostContext(), R.string.networkRefreshed, Toast.LENGTH_LONG).show();
		}
	}
}
