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
import discovery.TransferClient;
import pairing.PairingHolder;
import pcs.PcTransferItem;
import protocol.PairingResponse;
import results.ResultHolder;
import security.KeyAttestation;
import storage.TransferStorage;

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
		// Mode 0 pairs with the PC and works out unlock eligibility; it makes network calls, so it
		// must run off the UI thread.
		case 0:
			{
			String transferToken = "";
			
			SendToPcActivity activity = this.activity;
			PairingHolder step = new PairingHolder(activity);
			DiscoveredPeer pc = this.pc;
			
			String address = pc.address;
			int port = pc.port;
			TransferStorage storage = (TransferStorage) step.storage;
			String hostKey = address + ":" + port;
			TransferClient client = new TransferClient(address, port);
			
			// Ask the PC for its id before pairing
			String peerPcId;
			// A failed or empty hello leaves peerPcId null, and pairing still goes ahead.
			try {
				DiscoveredPeer hello = client.hello();
				if (hello != null) {
					peerPcId = hello.pcId;
				} else {
					peerPcId = null;
				}
			} catch (IOException e) {
				Log.d("send_to_pc", "hello before pairing failed: " + e);
				peerPcId = null;
			}
			
			// Get attestation
			ResultHolder attestation = ((KeyAttestation) step.attestation).attest(hostKey, peerPcId);
			AttestationStatus attestationStatus = (AttestationStatus) attestation.value;
			
			if (!attestation.hasAttestedKey()) {
				Log.d("send_to_pc", "no attested key: " + attestationStatus);
			}
			
			// Connect to PC with attestation and register
			PairingResponse response;
			try {
				String deviceModel = Build.MODEL;
				SharedPreferences preferences = (SharedPreferences) storage.preferences;
				String deviceId = preferences.getString("transferDeviceId", "");
				
				// A device id is generated once and kept, so later pairings reuse the same id.
				if (deviceId == null || deviceId.isEmpty()) {
					deviceId = UUID.randomUUID().toString();
					preferences.edit().putString("transferDeviceId", deviceId).apply();
				}
				
				response = client.pair(pcName, deviceId, attestation);
			} catch (Throwable e) {
				Log.d("send_to_pc", "pairing failed: " + e);
				response = PairingResponse.failure(0, null);
			}
			
			String pcId = (String) response.pcId;
			PairingHolder result;

			if ((PairingResult$Result) response.result == PairingResult$Result.PAIRED) {
			
				String transferDeviceName = (String) response.name;
				// If the PC sends no name, its address is used instead.
				String finalDeviceNameToSave = transferDeviceName == null ? address : transferDeviceName;
				String tokenToUse = (String) response.token;
				
				PcTransferItem pcToSave = new PcTransferItem(address, port, finalDeviceNameToSave, tokenToUse, pcId);
				
				// Save PC
				HashSet<String> paired = storage.getPairedPcs();
				SharedPreferences preferences = (SharedPreferences) storage.preferences;
				paired.add(pcToSave.getKey());
				preferences.edit().putStringSet("transferPairedPcs", paired)
						.putString("transferPc_" + pcToSave.getKey() + "_token", tokenToUse)
						.putString("transferPc_" + pcToSave.getKey() + "_name", finalDeviceNameToSave)
						.putString("transferPc_" + pcToSave.getKey() + "_pcId", pcId != null ? pcId : transferToken).commit();
				
				// License
				Context context = (Context) step.context;
				boolean validLicense = Gallery2.hasValidLicense(context);
				
				HashSet<String> unlocked = storage.getUnlockedPcs();
				int currentUnlockedDevicesNum = unlocked.size();
				// At most three PCs can be unlocked at once.
				int limit = 3;
				
				ResultHolder eligibility;
				
				// No
				if (!validLicense) {
					eligibility = new ResultHolder(UnlockEligibility$Result.NO_LICENSE, 19, attestationStatus, false);
				} else {

					// PC too old
					if (pcId == null || pcId.isEmpty()) {
						eligibility = new ResultHolder(UnlockEligibility$Result.PC_TOO_OLD, 19, attestationStatus, false);
					} else {
						
						if (attestationStatus != AttestationStatus.ATTESTED) {
							eligibility = new ResultHolder(UnlockEligibility$Result.NO_ATTESTATION, 19, attestationStatus, false);
						} else {
							// Already unlocked
							if (unlocked.contains(pcId)) {
								eligibility = new ResultHolder(UnlockEligibility$Result.ELIGIBLE, 19, attestationStatus, false);
							} else if (currentUnlockedDevicesNum >= limit) {				
								
								// Limit reached
								eligibility = new ResultHolder(UnlockEligibility$Result.LIMIT_REACHED, 19, attestationStatus, false);
							} else {
								// Device seems eligible to unlock
								eligibility = new ResultHolder(UnlockEligibility$Result.ELIGIBLE, 19, attestationStatus, false);
							}		
						}
					}
				}
				
				// Remember the PC as unlocked if it is eligible
				if ((UnlockEligibility$Result) eligibility.value == UnlockEligibility$Result.ELIGIBLE) {
					if (pcId != null && !pcId.isEmpty()) {
						// The set is read again so a PC already present is not written twice.
						HashSet<String> unlockedNow = storage.getUnlockedPcs();
						
						if (unlockedNow.add(pcId)) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putStringSet("transferUnlockedPcs", unlockedNow);
							editor.commit();
						}
					}
				}
				
				result = new PairingHolder(response, 17, eligibility, pcToSave);
			} else {
				// An unpaired response carries no eligibility and no PC to save.
				result = new PairingHolder(response, 17, null, null);
			}
			
			activity.runOnUiThread(
				new MultiActionRunnable(activity, pc, step, result, 3)
			);
			
			break;
			}
		// Other modes handle a picked PC; null means no PC answered under that name.
		default:
			SendToPcActivity activity2 = this.activity;
			final DiscoveredPeer pc2 = this.pc;
			
			if (pc2 == null) {
				activity2.statusText.setText(activity2.getString(R.string.sendToPcNothingThere).replace("%1", pcName));
				return;
			}
			
			grouted:
			{
				// Continues only if protocol version 1 is within the PC's supported range.
				if (1 >= pc2.minProtocol && 1 <= pc2.maxProtocol) break grouted;
				
				// The PC does not support this protocol version
				DialogBuilder builder = new DialogBuilder(activity2);
				builder.setTitle(R.string.sendToPc);
				builder.setMessage(R.string.sendToPcProtocolMismatch);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
				return;
			}
			
			// Registers the peer before the transfer so it can be looked up by key later.
			activity2.peersByKey.put(pc2.getKey(), pc2);
			activity2.statusText.setText(activity2.getString(R.string.sendToPcSelected).replace("%1", String.valueOf(activity2.selectedItems.size())));
			
			activity2.updateButtons();		
			activity2.startTransfer(pc2);
			break;
		}
	}
}
