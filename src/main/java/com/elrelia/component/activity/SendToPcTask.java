/*
 * Runs one step of sending photos to a PC, chosen by mode. Mode 0 pairs with a discovered PC. It
 * asks for the PC's id, gets a key attestation and sends the pairing request. On success it saves
 * the PC and works out whether it may be unlocked, then posts the outcome to the UI thread. Other
 * modes report a missing PC or reject one whose protocol range excludes version 1. Otherwise they
 * record the PC and either send the selected files or ask for a pairing code.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.elrelia.component.transfer.AttestationStatus;
import com.elrelia.component.transfer.PairingResult$Result;
import com.elrelia.component.transfer.UnlockEligibility$Result;
import com.tssystems.photomate3.R;

import dialog.DialogBuilder;
import transfer.DiscoveredPeer;
import transfer.PhotoMateClient;
import tuples.ResultTuple;
import transfer.PcTransferItem;
import pairing.PairingResponse;
import app.core.ClipboardManager2;
import security.KeyAttestation;
import pairing.PairingStore;

import java.io.IOException;
import java.util.HashSet;
import java.util.UUID;

/**
 * Pairs with a PC, or handles the PC that was picked
 */

public final class SendToPcTask implements Runnable {
	public final SendToPcActivity activity;
	public final DiscoveredPeer pc;
	public final String pcName;
	public final int mode;
	
	public SendToPcTask(SendToPcActivity activity, DiscoveredPeer pc, String pcName, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.pc = pc;
		this.pcName = pcName;
	}
	
	@Override
	public void run() {
		switch (mode) {
		case 0:
			{
			String transferToken = "";
			
			SendToPcActivity activity = this.activity;
			// The tuple built from the activity supplies the pairing store, the attestation helper
			// and a Context as first, second and third.
			ResultTuple step = new ResultTuple(activity);
			DiscoveredPeer pc = this.pc;
			
			String address = pc.address;
			int port = pc.port;
			PairingStore storage = (PairingStore) step.first;
			// hostKey joins the address and port with a colon. Together with the PC's id it is
			// passed to attest.
			String hostKey = address + ":" + port;
			PhotoMateClient client = new PhotoMateClient(address, port);
			
			// Ask the PC for its id before pairing
			String peerPcId;
			// A missing reply or an IOException is not fatal. peerPcId stays null and pairing
			// still goes ahead.
			try {
				DiscoveredPeer hello = client.getServerInfo();
				if (hello != null) {
					peerPcId = hello.challenge;
				} else {
					peerPcId = null;
				}
			} catch (IOException e) {
				Log.d("send_to_pc", "hello before pairing failed: " + e);
				peerPcId = null;
			}
			
			// Get attestation
			ClipboardManager2 attestation = ((KeyAttestation) step.second).attest(hostKey, peerPcId);
			AttestationStatus attestationStatus = (AttestationStatus) attestation.primary;
			
			// Pairing proceeds even without an attested key. The status is kept because it later
			// decides unlock eligibility.
			if (!attestation.isAttested()) {
				Log.d("send_to_pc", "no attested key: " + attestationStatus);
			}
			
			// Connect to PC with attestation and register
			PairingResponse response;
			try {
				String deviceModel = Build.MODEL;
				SharedPreferences preferences = (SharedPreferences) storage.preferences;
				// The device id is created once. A missing or empty stored value is replaced by a
				// random UUID, which is saved and reused on later pairings.
				String deviceId = preferences.getString("transferDeviceId", "");
				
				if (deviceId == null || deviceId.isEmpty()) {
					deviceId = UUID.randomUUID().toString();
					preferences.edit().putString("transferDeviceId", deviceId).apply();
				}
				
				response = client.pair(pcName, deviceId, attestation);
			} catch (Throwable e) {
				// Any Throwable, not only IOException, becomes a failure response, so the result
				// handling and UI post below still run.
				Log.d("send_to_pc", "pairing failed: " + e);
				response = PairingResponse.failure(0, null);
			}
			
			String pcId = (String) response.pcId;
			ResultTuple result;

			if ((PairingResult$Result) response.result == PairingResult$Result.PAIRED) {
			
				String transferDeviceName = (String) response.name;
				// The name the PC reports is saved, or the address when it gave none.
				String finalDeviceNameToSave = transferDeviceName == null ? address : transferDeviceName;
				String tokenToUse = (String) response.token;
				
				PcTransferItem pcToSave = new PcTransferItem(address, port, finalDeviceNameToSave, tokenToUse, pcId);
				
				// Save PC
				HashSet<String> paired = storage.getPairedPcs();
				SharedPreferences preferences = (SharedPreferences) storage.preferences;
				paired.add(pcToSave.getKey());
				// Each paired PC is stored as transferPc_ plus its key, with _token, _name and
				// _pcId suffixes, next to the set of paired keys. commit writes them
				// synchronously.
				preferences.edit().putStringSet("transferPairedPcs", paired)
						.putString("transferPc_" + pcToSave.getKey() + "_token", tokenToUse)
						.putString("transferPc_" + pcToSave.getKey() + "_name", finalDeviceNameToSave)
						.putString("transferPc_" + pcToSave.getKey() + "_pcId", pcId != null ? pcId : transferToken).commit();
				
				// License
				Context context = (Context) step.third;
				boolean validLicense = Gallery2.hasValidLicense(context);
				
				HashSet<String> unlocked = storage.getUnlockedPcs();
				int currentUnlockedDevicesNum = unlocked.size();
				int limit = 3;
				
				// The checks run in order and the first failing one decides: no valid license,
				// then no PC id, then no attestation. After that, a PC already unlocked is
				// eligible even at the limit, a new PC is refused once 3 are unlocked, and any
				// other PC is eligible. For example, with 3 unlocked PCs a fourth gets
				// LIMIT_REACHED, while any of the three gets ELIGIBLE.
				ClipboardManager2 eligibility;
				
				// No
				if (!validLicense) {
					eligibility = new ClipboardManager2(UnlockEligibility$Result.NO_LICENSE, 19, attestationStatus, false);
				} else {

					// PC too old
					if (pcId == null || pcId.isEmpty()) {
						eligibility = new ClipboardManager2(UnlockEligibility$Result.PC_TOO_OLD, 19, attestationStatus, false);
					} else {
						
						if (attestationStatus != AttestationStatus.ATTESTED) {
							eligibility = new ClipboardManager2(UnlockEligibility$Result.NO_ATTESTATION, 19, attestationStatus, false);
						} else {
							// Already unlocked
							if (unlocked.contains(pcId)) {
								eligibility = new ClipboardManager2(UnlockEligibility$Result.ELIGIBLE, 19, attestationStatus, false);
							} else if (currentUnlockedDevicesNum >= limit) {				
								
								// Limit reached
								eligibility = new ClipboardManager2(UnlockEligibility$Result.LIMIT_REACHED, 19, attestationStatus, false);
							} else {
								// Device seems eligible to unlock
								eligibility = new ClipboardManager2(UnlockEligibility$Result.ELIGIBLE, 19, attestationStatus, false);
							}		
						}
					}
				}
				
				// Remember the PC as unlocked if it is eligible
				if ((UnlockEligibility$Result) eligibility.primary == UnlockEligibility$Result.ELIGIBLE) {
					if (pcId != null && !pcId.isEmpty()) {
						HashSet<String> unlockedNow = storage.getUnlockedPcs();
						
						// add returns false for an id that is already present, so preferences are
						// written only when the set actually changed.
						if (unlockedNow.add(pcId)) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putStringSet("transferUnlockedPcs", unlockedNow);
							editor.commit();
						}
					}
				}
				
				result = new ResultTuple(response, 17, eligibility, pcToSave);
			} else {
				// A failed pairing carries null eligibility and no PC to save, so the UI step has
				// to handle those nulls.
				result = new ResultTuple(response, 17, null, null);
			}
			
			activity.runOnUiThread(
				new MultiActionRunnable(activity, pc, step, result, 3)
			);
			
			break;
			}
		default:
			SendToPcActivity activity2 = this.activity;
			final DiscoveredPeer pc2 = this.pc;
			
			// A null PC is reported in the status line, with pcName replacing %1.
			if (pc2 == null) {
				activity2.statusText.setText(activity2.getString(R.string.sendToPcNothingThere).replace("%1", pcName));
				return;
			}
			
			grouted:
			{
				// Version 1 must fall within the PC's minProtocol to maxProtocol range. A range of
				// 1 to 3 passes; a minimum of 2 shows the mismatch dialog and stops.
				if (1 >= pc2.minProtocol && 1 <= pc2.maxProtocol) break grouted;
				
				// The PC does not support this protocol version
				DialogBuilder builder = new DialogBuilder(activity2);
				builder.setTitle(R.string.sendToPc);
				builder.setMessage(R.string.sendToPcProtocolMismatch);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
				return;
			}
			
			activity2.discoveredPcs.put(pc2.key(), pc2);
			// The status line shows how many files are selected, in place of %1.
			activity2.statusText.setText(activity2.getString(R.string.sendToPcSelected).replace("%1", String.valueOf(activity2.selectedFiles.size())));
			
			activity2.refreshList();		
			// A PC already paired gets the files; any other is asked for its pairing code.
			PcTransferItem saved = activity2.pairingStore.find(pc2.key());
			if (saved != null) {
				activity2.sendFiles(saved);
			} else {
				activity2.promptPairCode(pc2);
			}
			break;
		}
	}
}
