/*
 * Carries out one of five follow-up actions, chosen by mode, on whichever thread runs it. Each
 * call has a target and three untyped arguments whose types depend on the mode. Mode 0 removes an
 * overlay image from the develop screen and frees its bitmap. Mode 1 saves an XMP sidecar and
 * posts the outcome to the UI thread. Mode 2 applies an automatically computed clone offset, and
 * mode 3 reports a PC pairing result and then sends files. Any other mode turns a list of files
 * into URIs for a consumer. Callers must pass objects in the order each branch casts them.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elrelia.component.transfer.AttestationStatus;
import com.elrelia.component.transfer.PairingResult$Result;
import com.elrelia.component.transfer.UnlockEligibility$Result;
import com.tssystems.photomate3.R;

import alert.AlertParams;
import app.xmp.corrections.CloneCorrection;
import app.crop.XmpSidecar;
import dialog.DialogBuilder;
import app.filebrowser.ExtendedFile;
import app.filebrowser.ListConsumer;
import pairing.PairingResponse;
import transfer.DiscoveredPeer;
import transfer.PcTransferItem;
import tuples.ResultTuple;
import app.core.ClipboardManager2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MultiActionRunnable implements Runnable {
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object target;
    public final int mode;

    /**
     * The target comes first and the mode last, and the three middle objects become arg1 to arg3,
     * cast per mode in run.
     */
    public MultiActionRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.mode = i;
        this.target = obj;
        this.arg1 = obj2;
        this.arg2 = obj3;
        this.arg3 = obj4;
    }

    @Override
    public final void run() {
        Object obj = this.arg1;
        Object obj2 = this.arg2;
        Object obj3 = this.arg3;
        Object obj4 = this.target;
        switch (this.mode) {
            case 0:
                Develop develop = (Develop) obj4;
                ViewGroup viewGroup = (ViewGroup) obj;
                ImageView imageView = (ImageView) obj2;
                Bitmap bitmap = (Bitmap) obj3;
                int[] iArr = Develop.PANEL_IDS;
                // The view is detached and its bitmap reference cleared before recycling, so the
                // view no longer draws a recycled bitmap. The isRecycled check skips one that is
                // already freed.
                viewGroup.removeView(imageView);
                imageView.setImageBitmap(null);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                develop.overlayActive = false;
                break;
            case 1:
                Develop develop2 = (Develop) obj4;
                XmpSidecar xmpSidecar = (XmpSidecar) obj;
                String str = (String) obj2;
                Runnable runnable = (Runnable) obj3;
                int[] iArr2 = Develop.PANEL_IDS;
                // xmpSidecar.save() runs on the current thread. Its result goes with the sidecar,
                // the string and the follow-up runnable to a DevelopPostRunnable in mode 0 on the
                // UI thread.
                develop2.runOnUiThread(new DevelopPostRunnable(develop2, xmpSidecar, str, xmpSidecar.save(), runnable, 0));
                break;
            case 2:
                DevelopWorkerThread developWorkerThread = (DevelopWorkerThread) obj4;
                float[] fArr = (float[]) obj;
                CloneCorrection cloneCorrection = (CloneCorrection) obj2;
                ProgressDialog progressDialog = (ProgressDialog) obj3;
                // The develop screen is reached through the worker's owner, which must be an
                // AutoCloneTask.
                Develop develop3 = ((AutoCloneTask) developWorkerThread.owner).context;
                // A null offset keeps the correction's existing offset, but the dialog is still
                // cancelled and clone-source mode still entered.
                if (fArr != null) {
                    cloneCorrection.setCloneOffsetX(fArr[0]);
                    cloneCorrection.setCloneOffsetY(fArr[1]);
                }
                progressDialog.cancel();
                develop3.cloneSourceMode = true;
                // cloneSourceMode is set before applyCorrection runs, and the hint toast follows.
                develop3.applyCorrection(develop3.xmpSidecar, true, cloneCorrection);
                Toast.makeText(develop3.context, R.string.xmpCloneSourceHint, 1).show();
                break;
            case 3:
                SendToPcActivity sendToPcActivity = (SendToPcActivity) obj4;
                DiscoveredPeer discoveredPeer = (DiscoveredPeer) obj;
                ResultTuple connected = (ResultTuple) obj2;
                ResultTuple discovery = (ResultTuple) obj3;
                int i = SendToPcActivity.DEFAULT_STATE;
                // The discovery tuple holds the unlock outcome first, the transfer item second and
                // the pairing response third. The connected tuple's third element supplies the
                // Context for strings.
                PairingResponse pairingResponse = (PairingResponse) discovery.third;
                String message = null;
                // Table entry 1 leads to the unlock message and sending. Entry 2 shows the
                // wrong-code toast, entry 3 the pairing-closed toast, and anything else the
                // failure toast.
                switch (TransferSwitchMaps.$SwitchMap$com$tsg$component$transfer$PairingResult$Result[((PairingResult$Result) pairingResponse.result).ordinal()]) {
                    case 1:
                        PcTransferItem pcTransferItem = (PcTransferItem) discovery.second;
                        sendToPcActivity.refreshList();
                        // The transfer item's name is preferred, and the discovered peer's name is
                        // used when no item came back.
                        String str2 = pcTransferItem != null ? pcTransferItem.name : discoveredPeer.name;
                        ClipboardManager2 clipboardManager2 = (ClipboardManager2) discovery.first;
                        if (clipboardManager2 != null) {
                            UnlockEligibility$Result unlockEligibility$Result = (UnlockEligibility$Result) clipboardManager2.primary;
                            Context context = (Context) connected.third;
                            int i4 = TransferSwitchMaps.$SwitchMap$com$tsg$component$transfer$UnlockEligibility$Result[unlockEligibility$Result.ordinal()];
                            // messageId stays 0 for any unlock outcome the table maps outside 1 to
                            // 4, and then no dialog is shown.
                            int messageId = 0;
                            if (i4 == 1) {
                                messageId = R.string.sendToPcUnlockDone;
                            } else if (i4 == 2) {
                                messageId = R.string.sendToPcUnlockLimit;
                            } else if (i4 == 3) {
                                messageId = R.string.sendToPcUnlockPcTooOld;
                            } else if (i4 == 4) {
                                AttestationStatus attestationStatus = (AttestationStatus) clipboardManager2.secondary;
                                // A missing challenge means the PC side is too old
                                if (attestationStatus == AttestationStatus.NO_CHALLENGE) {
                                    messageId = R.string.sendToPcUnlockPcTooOld;
                                } else if (attestationStatus == AttestationStatus.PLATFORM_TOO_OLD) {
                                    messageId = R.string.sendToPcUnlockAndroidTooOld;
                                } else {
                                    messageId = R.string.sendToPcUnlockNoAttestation;
                                }
                            }
                            if (messageId != 0) {
                                message = context.getString(messageId);
                                // Only two messages fill the %1 placeholder. Outcome 1 puts in the
                                // PC name, or an empty string when there is none, and outcome 2
                                // puts in the number 3.
                                if (i4 == 1) {
                                    if (str2 == null) {
                                        str2 = "";
                                    }
                                    message = message.replace("%1", str2);
                                } else if (i4 == 2) {
                                    message = message.replace("%1", String.valueOf(3));
                                }
                            }
                        }
                        if (message != null) {
                            DialogBuilder dialogBuilder = new DialogBuilder(sendToPcActivity);
                            dialogBuilder.setTitle(R.string.sendToPc);
                            ((AlertParams) dialogBuilder.params).message = message;
                            dialogBuilder.setPositiveButton(R.string.ok, null);
                            dialogBuilder.show();
                        }
                        // sendFiles is called right after the dialog is shown, without waiting for
                        // it to close, and also when no dialog was needed.
                        sendToPcActivity.sendFiles(pcTransferItem);
                        break;
                    case 2:
                        // %1 in the wrong-code message becomes the code carried by the pairing
                        // response.
                        Toast.makeText(sendToPcActivity, sendToPcActivity.getString(R.string.sendToPcWrongCode).replace("%1", String.valueOf(pairingResponse.code)), 1).show();
                        break;
                    case 3:
                        Toast.makeText(sendToPcActivity, R.string.sendToPcPairingClosed, 1).show();
                        break;
                    default:
                        Toast.makeText(sendToPcActivity, R.string.sendToPcPairingFailed, 1).show();
                        break;
                }
                break;
            default:
                ProgressDialog progressDialog2 = (ProgressDialog) obj4;
                List list = (List) obj;
                FragmentActivity fragmentActivity = (FragmentActivity) obj2;
                ListConsumer listConsumer = (ListConsumer) obj3;
                try {
                    // If dismissing throws, the list is dropped and the consumer is not called.
                    progressDialog2.dismiss();
                } catch (RuntimeException unused) {
                    return;
                }
                if (list == null) {
                    // A null list gets a short error toast, and the consumer is not called.
                    Toast.makeText(fragmentActivity, R.string.errorSorry, 0).show();
                } else {
                    ArrayList arrayList = new ArrayList();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ExtendedFile extendedFile = (ExtendedFile) it.next();
                        // Each file gets the activity as appContext before getUri runs on it.
                        extendedFile.appContext = fragmentActivity;
                        arrayList.add(extendedFile.getUri());
                    }
                    // The consumer receives one URI per file in list order, so an empty list
                    // delivers an empty list.
                    listConsumer.deliver(arrayList);
                }
                break;
        }
    }
}
