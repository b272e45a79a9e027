/*
 * Screen that sends the files named in the launching intent to a PC. It lists saved pairings first
 * and then PCs found through network service discovery, with both kept in listItems in the same
 * order as the adapter rows. Discovery runs only between onResume and onPause. While the screen is
 * in front it registers itself in SendToPcService.activity, and the progress shared on
 * SendToPcService drives the progress panel and the one-time result message. A hint and an
 * open-site button appear only after a 6000 ms grace period with nothing listed and no transfer
 * running.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import alert.AlertParams;
import com.elrelia.component.transfer.TransferJob$Status;
import com.elrelia.component.transfer.device.SendToPcService;
import com.tssystems.photomate3.R;
import dialog.DialogBuilder;
import app.filebrowser.ExtendedFile;
import app.discovery.DiscoveryListener;
import app.transfer.TransferStatus;
import pairing.PairingStore;
import transfer.DeviceDiscovery;
import transfer.DiscoveredPeer;
import transfer.PcTransferItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Lets the user pick a saved or discovered PC and sends the selected files to it through
 * {@link com.elrelia.component.transfer.device.SendToPcService}, showing the transfer progress.
 */
public final class SendToPcActivity extends BaseActivity {

	public static final int DEFAULT_STATE = 0;

	/**
	 * Files resolved from the "files" intent extra; paths that ExtendedFile.fromPath cannot
	 * resolve are dropped.
	 */
	public final ArrayList<ExtendedFile> selectedFiles = new ArrayList<>();
	/**
	 * A LinkedHashMap keeps insertion order, so discovered PCs are listed in that order after the
	 * saved pairings.
	 */
	public final LinkedHashMap<String, DiscoveredPeer> discoveredPcs = new LinkedHashMap<>();
	// Rows of the chooser list, in the same order as the adapter's labels.
	public final ArrayList<ServicePair> listItems = new ArrayList<>();
	public PairingStore pairingStore;
	public DeviceDiscovery nsdHelper;

	public ListView listView;
	public ArrayAdapter<String> adapter;
	public TextView statusText;
	public View progressPanel;
	public TextView progressText;
	public ProgressBar progressBar;
	/**
	 * Holds the last progress revision already reported, so updateProgress shows each result's
	 * message and toast only once.
	 */
	public long lastRevision;
	// Hint shown when no PC has been found after a grace period.
	public TextView statusHint;
	public Button openSiteButton;
	/**
	 * Start of the 6000 ms grace period that updateNoPcHint measures before showing the no-PC
	 * hint.
	 */
	public long startTime;
	/**
	 * Runnable that updateNoPcHint posts on statusHint for the delayed recheck.
	 */
	public final androidx.activity.j_2 hideHintRunnable = new androidx.activity.j_2(this, 19);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the check fails the activity finishes before any view or field is set up.
		if (!Gallery2.canOpen(this)) {
			finish();
			return;
		}
		setContentView(R.layout.send_to_pc);
		setTitle(R.string.sendToPc);
		resetActionBar();
		// A missing extra leaves the selection empty, and sendFiles then only shows a toast.
		ArrayList<String> paths = getIntent().getStringArrayListExtra("files");
		if (paths != null) {
			for (String path : paths) {
				ExtendedFile f = ExtendedFile.fromPath(getApplicationContext(), path);
				if (f != null)
					selectedFiles.add(f);
			}
		}

		// Remember the current revision so an earlier result is not reported again.
		lastRevision = SendToPcService.progress.revision;
		pairingStore = new PairingStore(this);
		listView = (ListView) findViewById(R.id.sendToPcList);
		statusText = (TextView) findViewById(R.id.sendToPcStatus);
		statusHint = (TextView) findViewById(R.id.sendToPcNoPcHint);
		openSiteButton = (Button) findViewById(R.id.sendToPcOpenSite);
		openSiteButton.setOnClickListener(new SendToPcClickListener(this, 0));
		startTime = System.currentTimeMillis();
		progressPanel = findViewById(R.id.sendToPcProgressPanel);
		progressText = (TextView) findViewById(R.id.sendToPcProgressText);
		progressBar = (ProgressBar) findViewById(R.id.sendToPcProgressBar);

		// The adapter is backed by a mutable ArrayList because refreshList calls clear and addAll
		// on it.
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		// Clicks map a row position onto listItems, so the adapter rows and listItems must stay
		// index-aligned.
		listView.setOnItemClickListener(new ItemClickDispatcher2(this, 2));
		listView.setOnItemLongClickListener(new ForgetDeviceLongClickListener(this));

		((Button) findViewById(R.id.sendToPcAddManually)).setOnClickListener(new SendToPcClickListener(this, 1));
		findViewById(R.id.sendToPcCancel).setOnClickListener(new SendToPcStopListener(0));

		// Fills %1 with the selection size, for example "3" when three files resolved.
		statusText.setText(getString(R.string.sendToPcSelected).replace("%1", String.valueOf(selectedFiles.size())));
		// The discovery helper must exist before onResume, which starts discovery through it.
		nsdHelper = new DeviceDiscovery(this, this);
		refreshList();
	}

	@Override
	public final void onResume() {
		super.onResume();
		DeviceDiscovery helper = nsdHelper;
		NsdManager manager = (NsdManager) helper.nsdManager;
		// Discovery starts only if an NSD manager is available and no listener is registered yet,
		// so a repeated onResume does not register a second listener.
		if (manager != null && (DiscoveryListener) helper.discoveryListener == null) {
			DiscoveryListener listener = new DiscoveryListener(helper, 1);
			helper.discoveryListener = listener;
			try {
				// The value 1 is NsdManager.PROTOCOL_DNS_SD.
				manager.discoverServices("_photomate._tcp.", 1, listener);
			} catch (Throwable e) {
				Log.d("send_to_pc", "discovery unavailable: " + e);
				// Clearing the listener after a failure lets the next onResume try again.
				helper.discoveryListener = null;
			}
		}
		// Receive progress updates while this screen is in front.
		SendToPcService.activity = this;
		// Applies the current shared state at once, so a transfer that is already running or has
		// finished is shown without waiting for the next update.
		updateProgress(SendToPcService.progress);
	}

	@Override
	public final void onPause() {
		super.onPause();
		DeviceDiscovery helper = nsdHelper;
		NsdManager manager = (NsdManager) helper.nsdManager;
		if (manager != null) {
			DiscoveryListener listener = (DiscoveryListener) helper.discoveryListener;
			if (listener != null) {
				try {
					// Errors from stopping are ignored, and the listener is cleared in every case
					// so onResume can start a fresh discovery.
					manager.stopServiceDiscovery(listener);
				} catch (Throwable ignored) {
				}
				helper.discoveryListener = null;
			}
		}
		// Stops the service from pushing progress to a screen that is not in front.
		SendToPcService.activity = null;
	}

	/** Rebuilds the list of saved pairings and discovered PCs. */
	public final void refreshList() {
		// listItems and labels are built in step, so row i of the adapter describes
		// listItems.get(i).
		listItems.clear();
		ArrayList<String> labels = new ArrayList<>();
		// Saved pairings come first.
		ArrayList<PcTransferItem> saved = new ArrayList<>();
		// Saved pairings follow the HashSet's iteration order, and ids that find cannot resolve
		// are skipped.
		for (String id : (HashSet<String>) pairingStore.getPairedPcs()) {
			PcTransferItem t = pairingStore.find(id);
			if (t != null)
				saved.add(t);
		}
		for (PcTransferItem t : saved) {
			listItems.add(new ServicePair(t, null));
			// Each saved row has two lines: the name, then the paired label and the key.
			labels.add(t.name + "\n" + getString(R.string.sendToPcPaired) + " · " + t.getKey());
		}
		for (DiscoveredPeer p : discoveredPcs.values()) {
			// A discovered PC whose key matches a saved pairing is shown only once, as the saved
			// row.
			if (pairingStore.find(p.key()) != null)
				continue; // already listed as a saved pairing
			listItems.add(new ServicePair(null, p));
			String status = p.pairingOpen ? getString(R.string.sendToPcPairingOpen) : getString(R.string.sendToPcNotPaired);
			labels.add(p.name + "\n" + status + " · " + p.key());
		}
		adapter.clear();
		adapter.addAll(labels);
		adapter.notifyDataSetChanged();
		// The searching text is set only when nothing is listed and no transfer is active, so it
		// does not overwrite a transfer status.
		if (listItems.isEmpty() && !SendToPcService.progress.sending && !SendToPcService.progress.preparing) {
			statusText.setText(getString(R.string.sendToPcSearching));
		}
		updateNoPcHint();
	}

	public final void promptPairCode(DiscoveredPeer p) {
		EditText code = new EditText(this);
		code.setInputType(InputType.TYPE_CLASS_NUMBER);
		code.setHint(R.string.sendToPcCodeHint);
		// Converts 24 dp to pixels for the side padding; at density 2.0 that is 48 px on each
		// side.
		int pad = Math.round(24 * getResources().getDisplayMetrics().density);
		code.setPadding(pad, code.getPaddingTop(), pad, code.getPaddingBottom());
		DialogBuilder builder = new DialogBuilder(this);
		String title = getString(R.string.sendToPcPairTitle).replace("%1", p.name);
		AlertParams params = (AlertParams) builder.params;
		params.title = title;
		builder.setMessage(R.string.sendToPcPairMessage);
		// The number field is the dialog's content view, placed below the message.
		params.view = code;
		// The OK listener receives the peer and the input field; Cancel has no listener and only
		// closes the dialog.
		builder.setPositiveButton(R.string.ok, new DialogButtonListener(this, 6, p, code));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	public final void sendFiles(PcTransferItem target) {
		// With an empty selection nothing is sent and the service is not started.
		if (selectedFiles.isEmpty()) {
			Toast.makeText(this, R.string.sendToPcNothingSelected, Toast.LENGTH_LONG).show();
			return;
		}
		ArrayList<String> paths = new ArrayList<>();
		for (ExtendedFile f : selectedFiles) {
			// Files are passed to the service as their string paths.
			paths.add(f.toString());
		}
		Intent intent = new Intent(this, SendToPcService.class);
		intent.setAction("com.elrelia.component.transfer.SEND");
		intent.putExtra("host", target.host);
		intent.putExtra("port", target.port);
		intent.putExtra("name", target.name);
		intent.putExtra("token", target.token);
		intent.putStringArrayListExtra("files", paths);
		// The keep-screen-on flag set below is cleared in updateProgress once the progress carries
		// a result.
		startService(intent);
		// Keep the screen on during the transfer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Handles three states: a finished transfer (result set), an active one (preparing or
	 * sending), and idle.
	 */
	public final void updateProgress(TransferStatus progress) {
		com.google.android.gms.internal.ads.k2 result = progress.result;
		String name = progress.currentFileName;
		if (result != null) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressPanel.setVisibility(View.GONE);
			// Shows the message only when the revision differs from the one last seen, so resuming
			// the screen does not repeat an old result.
			if (progress.revision != lastRevision) {
				lastRevision = progress.revision;
				TransferJob$Status status = (TransferJob$Status) result.e;
				String message;
				// The cases are indexed through the switch map, so they follow its entries rather
				// than the raw enum ordinals.
				switch (TransferSwitchMaps.$SwitchMap$com$tsg$component$transfer$TransferJob$Status[status.ordinal()]) {
					case 1:
						// A positive b selects the partly-refused message with b as %1 and a as
						// %2; otherwise the done message gets a and the target name, or an empty
						// string if no name is known.
						message = result.b > 0
								? getString(R.string.sendToPcSomeRefused).replace("%1", String.valueOf(result.b)).replace("%2", String.valueOf(result.a))
								: getString(R.string.sendToPcDone).replace("%1", String.valueOf(result.a)).replace("%2", progress.targetName != null ? progress.targetName : "");
						break;
					case 2:
						message = getString(R.string.sendToPcCancelled);
						break;
					case 3:
						// The pairing is no longer valid; rebuild the list.
						message = getString(R.string.sendToPcTokenGone);
						// Rebuilds the list so the rows reflect the pairing store's current
						// contents.
						refreshList();
						break;
					case 4:
						message = getString(R.string.sendToPcProtocolMismatch);
						break;
					case 5:
						message = getString(R.string.sendToPcRenderRevision).replace("%1", String.valueOf(result.c)).replace("%2", String.valueOf(result.d));
						break;
					default:
						message = getString(R.string.sendToPcNetworkFailed);
						break;
				}
				statusText.setText(message);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
			// While a result is present the progress panel stays hidden, whatever the preparing
			// and sending flags say.
			return;
		}
		if (progress.preparing || progress.sending) {
			progressPanel.setVisibility(View.VISIBLE);
			if (progress.preparing) {
				progressBar.setIndeterminate(true);
				progressText.setText(R.string.sendToPcPreparing);
			} else {
				progressBar.setIndeterminate(false);
				long totalFiles = progress.progressTotal;
				// The multiplication is done in long to avoid int overflow; for example 512 of
				// 2048 gives 25, and a zero total gives 0.
				progressBar.setProgress(totalFiles > 0 ? (int) ((long) progress.progressDone * 100 / totalFiles) : 0);
				StringBuilder sb = new StringBuilder();
				// fileIndex is zero-based, so index 2 of 5 files is shown as 3 of 5.
				sb.append(getString(R.string.sendToPcSending).replace("%1", String.valueOf(progress.fileIndex + 1)).replace("%2", String.valueOf(progress.fileCount)));
				// The current file name is appended after a separator only when it is known.
				sb.append(name != null ? " · ".concat(name) : "");
				progressText.setText(sb.toString());
			}
		} else {
			progressPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the no-PC hint once the grace period has passed and no PC was found, otherwise
	 * hides it.
	 */
	public final void updateNoPcHint() {
		Runnable hint = hideHintRunnable;
		// Returns early if the layout has no hint view.
		if (statusHint == null)
			return;
		boolean noPc = listItems.isEmpty() && !SendToPcService.progress.sending && !SendToPcService.progress.preparing;
		// The grace period is 6000 ms from startTime, which is set in onCreate.
		boolean passed = System.currentTimeMillis() - startTime >= 6000;
		if (noPc && passed) {
			statusHint.setText(getString(R.string.sendToPcNoPcHint));
			statusHint.setVisibility(View.VISIBLE);
			openSiteButton.setVisibility(View.VISIBLE);
		} else {
			statusHint.setVisibility(View.GONE);
			openSiteButton.setVisibility(View.GONE);
			// Check again once the grace period has passed.
			if (noPc) {
				// Removing the pending runnable first keeps at most one delayed recheck queued.
				statusHint.removeCallbacks(hint);
				// Posts for the time left in the grace period; 2500 ms after start, the delay is
				// 3500 ms.
				statusHint.postDelayed(hint, 6000 - (System.currentTimeMillis() - startTime));
			}
		}
	}
}
