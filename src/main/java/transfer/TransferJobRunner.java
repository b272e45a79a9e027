/*
 * Runs one send job from start to end. It hashes each local item into a TransferItem, opens a
 * session, and uploads every item's main data and sidecar in 1 MiB ranged chunks, resuming from
 * the offsets the server reports. It then finishes the session and publishes one final status
 * through reportFinished. TransferItem ids are list indexes, so items.get(i) and this.items.get(i)
 * always describe the same file. The volatile cancelled flag can be set from another thread and is
 * checked between hashes, between items and between chunks.
 */
package transfer;

import android.os.Build;
import android.util.Log;

import app.filebrowser.ExtendedFile;

import com.google.android.gms.internal.ads.c0_2;
import com.google.android.gms.internal.ads.j2_2;
import com.google.android.gms.internal.ads.k2;
import com.google.android.gms.internal.ads.n11;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.v0_2;
import com.elrelia.component.transfer.HandshakeAnswer$Result;
import com.elrelia.component.transfer.TransferClient$TransferRefusedException;
import com.elrelia.component.transfer.TransferJob$Status;
import com.elrelia.component.transfer.device.SendToPcService;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.transfer.TransferStatus;
import holder.ValueHolder;
import app.core.ClipboardManager2;
import sendtopc.SendItem;

public final class TransferJobRunner {

    public final ArrayList<SendItem> items;
    public final boolean licenseFull;
    public final String deviceName;
    public final UnlockToken unlock;
    public final PhotoMateClient client;
    public volatile boolean cancelled;
    public final int renderRevision;

    public TransferJobRunner(PhotoMateClient client, ArrayList<SendItem> items, boolean licenseFull, UnlockToken unlock) {
        this.client = client;
        // The list is copied, so later changes to the caller's list cannot break the index pairing
        // with the built TransferItems.
        this.items = new ArrayList<>(items);
        this.renderRevision = 3;
        this.licenseFull = licenseFull;
        this.deviceName = Build.MODEL;
        this.unlock = unlock;
    }

    /**
     * skip may return 0 without being at end of stream. In that case one byte is read to tell a
     * stall from EOF. For example, skipping 10 from a 6-byte stream throws EOFException.
     */
    public static void skipFully(InputStream in, long bytes) throws IOException {
        long remaining = bytes;
        while (remaining > 0L) {
            long skipped = in.skip(remaining);

            if (skipped <= 0L) {
                int oneByte = in.read();

                if (oneByte < 0) {
                    throw new EOFException("source is shorter than the resume offset");
                } else {
                    skipped = 1L;
                }
            }
            remaining -= skipped;
        }
    }

    public void run(ClipboardManager2 listener) {
        try {
            ArrayList<TransferItem> items = (ArrayList<TransferItem>) buildItems(listener);
            // buildItems stops early on cancel and returns a shorter list, so the run must stop
            // before that list is sent.
            if (cancelled) {
                reportFinished(listener, new k2(TransferJob$Status.CANCELLED, 0, 0, 0, 0));
                return;
            }

            n11 request = new n11(
                    this.renderRevision, this.licenseFull, this.deviceName, items, this.unlock);

            ValueHolder handshake = client.createSession(request);

            j2_2 result = (j2_2) handshake.third;
            // Any answer other than ACCEPTED ends the job here, with the status mapped by
            // statusFromAnswer.
            if (result.c != HandshakeAnswer$Result.ACCEPTED) {
                reportFinished(listener, statusFromAnswer(result));
                return;
            }

            // request.d holds the same list that was passed in, so the total counts main data plus
            // sidecar bytes for each item.
            ArrayList<TransferItem> fetchedItems = (ArrayList<TransferItem>) request.d;

            long totalBytes = 0;
            for (TransferItem item : fetchedItems) {
                totalBytes += item.size + item.sidecarSize;
            }

            // Progress starts at the bytes the server already holds, so a resumed job does not
            // report from zero.
            long sentBytes = countTransferred(items, handshake);
            for (int i = 0; i < items.size(); i++) {
                if (cancelled) {
                    reportFinished(listener, new k2(TransferJob$Status.CANCELLED, 0, 0, 0, 0));
                    return;
                }

                TransferItem transferItem = items.get(i);
                SendItem localItem = this.items.get(i);

                listener.updateSendProgress(transferItem.name, i, items.size(), sentBytes, totalBytes);
                sentBytes = transferItem(
                        handshake, transferItem, localItem, false, i, items.size(), sentBytes, totalBytes, listener);

                if (cancelled) {
                    reportFinished(listener, new k2(TransferJob$Status.CANCELLED, 0, 0, 0, 0));
                    return;
                }

                // The same test createSession used decides this, so a sidecar is uploaded only if
                // it was announced.
                boolean hasSidecar = transferItem.sidecarSha256 != null && transferItem.sidecarSize > 0L;
                if (hasSidecar) {
                    sentBytes = transferItem(
                            handshake, transferItem, localItem, true, i, items.size(), sentBytes, totalBytes, listener);
                }
            }

            c0_2 finishedList = client.finishSession((String) ((j2_2) handshake.third).d);

            int itemCount = items.size();
            int failCount = finishedList.b;
            int reportedItems = finishedList.a;

            // A count of -1 from finishSession means the server reported none, and the local item
            // count is used instead.
            reportFinished(listener, new k2(
                    TransferJob$Status.SUCCESS,
                    reportedItems == -1 ? itemCount : reportedItems,
                    failCount,
                    0,
                    0
            ));

        } catch (TransferClient$TransferRefusedException e) {
            // A refusal that needs pairing maps to NOT_PAIRED, and any other refusal maps to
            // NETWORK.
            reportFinished(listener, new k2(
                    e.needsPairing() ? TransferJob$Status.NOT_PAIRED : TransferJob$Status.NETWORK, 0, 0, 0, 0));
        } catch (IOException e) {
            reportFinished(listener, new k2(TransferJob$Status.NETWORK, 0, 0, 0, 0));
        }
    }

    /**
     * RENDER_REVISION and PROTOCOL_VERSION pass result.a and result.b on to the status. ACCEPTED
     * is not expected here and falls through to NETWORK.
     */
    public static k2 statusFromAnswer(j2_2 result) {
        switch ((HandshakeAnswer$Result) result.c) {
            case RENDER_REVISION:
                return new k2(TransferJob$Status.RENDER_REVISION, 0, 0, result.a, result.b);
            case PROTOCOL_VERSION:
                return new k2(TransferJob$Status.PROTOCOL_VERSION, 0, 0, result.a, result.b);
            case NOT_PAIRED:
                return new k2(TransferJob$Status.NOT_PAIRED, 0, 0, 0, 0);
            case ACCEPTED:
            default:
                return new k2(TransferJob$Status.NETWORK, 0, 0, 0, 0);
        }
    }

    public final ArrayList<TransferItem> buildItems(ClipboardManager2 listener) throws IOException {
        ArrayList<TransferItem> result = new ArrayList<>(items.size());

        for (int i = 0; i < items.size(); i++) {
            if (cancelled) {
                break;
            }

            // Progress is reported before each item is hashed, and once more at the end with the
            // number actually built. After a cancel that number is smaller than the total.
            listener.startSendToPc(i, items.size());

            SendItem item = (SendItem) items.get(i);
            String sha256;
            InputStream in = item.source.openInputStream2();
            try {
                // Close errors are ignored, so a hash that was computed is kept even if closing
                // the stream fails.
                sha256 = v0_2.a(in);
            }  finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

            String sidecarSha256 = null;
            ExtendedFile sidecarSource = item.sidecar;
            // A sidecar is hashed only when its length is positive, so an empty or absent sidecar
            // keeps a null hash.
            long sidecarSize = sidecarSource == null ? 0L : sidecarSource.getLength();

            if (sidecarSize > 0L) {
                InputStream sidecarStream = item.openSidecar();

                try {
                    sidecarSha256 = v0_2.a((InputStream) sidecarStream);
                }  finally {
                    try {
                        sidecarStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            long sourceSize = item.source.getLength();

            long itemSidecarSize = 0L;
            ExtendedFile itemSidecarSource = item.sidecar;
            if (itemSidecarSource != null) {
                itemSidecarSize = itemSidecarSource.getLength();
            }

            result.add(
                    new TransferItem(
                            String.valueOf(i), item.source.getName(), sourceSize, sha256,
                            itemSidecarSize, sidecarSha256
                    )
            );
        }

        listener.startSendToPc(result.size(), items.size());

        return result;
    }

    public final long transferItem(
            ValueHolder startResponse,
            TransferItem item,
            SendItem source,
            boolean transferSidecar,
            int index,
            int total,
            long sentBytes,
            long totalBytes,
            ClipboardManager2 listener) throws IOException {
        // The already-received offset is looked up by item id, in startResponse.first for main
        // data or startResponse.second for a sidecar. A missing entry counts as 0.
        long expectedSize = transferSidecar ? item.sidecarSize : item.size;

        Long alreadyReceived;
        if (transferSidecar) {
            alreadyReceived = (Long) ((HashMap) startResponse.second).get(item.id);

            if (alreadyReceived == null) {
                alreadyReceived = 0L;
            }
        } else {
            alreadyReceived = (Long) ((HashMap) startResponse.first).get(item.id);

            if (alreadyReceived == null) {
                alreadyReceived = 0L;
            }
        }

        // The offset is clamped to the item's range. For example, a reported 5000000 for a
        // 3000000-byte item becomes 3000000 and returns at once with sentBytes unchanged.
        long offset = Math.max(0L, Math.min(alreadyReceived, expectedSize));

        if (offset >= expectedSize) {
            return sentBytes;
        }

        InputStream in = transferSidecar ? source.openSidecar() : source.source.openInputStream2();
        try {
            skipFully(in, offset);

            byte[] buffer = new byte[1048576];

            while (offset < expectedSize) {
                if (cancelled) {
                    return sentBytes;
                }

                long remaining = expectedSize - offset;
                int want = (int) Math.min((long) 1048576, remaining);

                int read = 0;
                // A single read may return fewer bytes than asked for, so this loop fills the
                // chunk until it reaches want or hits end of stream.
                while (read < want) {
                    int got = in.read(buffer, read, want - read);

                    if (got < 0) {
                        break;
                    }
                    read += got;
                }

                // Reaching end of stream while offset is still below expectedSize means the source
                // is shorter than announced.
                if (read <= 0) {
                    throw new IOException("source ended before its announced size");
                }

                long received = client.uploadItemBytes((String) ((j2_2) startResponse.third).d, item.id, transferSidecar, buffer, read, offset, expectedSize);

                // The server may report an offset other than the one sent. For example, offset 0
                // with 1048576 bytes sent and 524288 reported adds 524288, then reopens the source
                // and skips to 524288. A lower report than the current offset subtracts from
                // sentBytes.
                if (received != offset + (long) read) {
                    // The host reports another offset: reopen the source and continue from there.
                    sentBytes += received - offset;

                    in.close();
                    in = transferSidecar ? source.openSidecar() : source.source.openInputStream2();
                    skipFully(in, received);
                } else {
                    sentBytes += read;
                }

                // The loop continues from the server's offset, and the finally block closes
                // whichever stream is current at that point.
                offset = received;

                listener.updateSendProgress(item.name, index, total, sentBytes, totalBytes);
            }
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        return sentBytes;
    }

    public static long countTransferred(ArrayList<TransferItem> items, ValueHolder startResponse) {
        long total = 0;
        for (TransferItem item : items) {
            Long main = (Long) ((HashMap) startResponse.first).get(item.id);
            long mainReceived = main == null ? 0L : main.longValue();
            // Each value is capped at the announced size. For example, a reported 2000 for a
            // 1500-byte item counts as 1500.
            total += Math.min(mainReceived, item.size);

            Long sidecar = (Long) ((HashMap) startResponse.second).get(item.id);
            long sidecarReceived = sidecar == null ? 0L : sidecar.longValue();
            total += Math.min(sidecarReceived, item.sidecarSize);
        }
        return total;
    }

    /**
     * Logs the status, then publishes it through the SendToPcService held in the listener's
     * secondary field, together with that service's session and the listener's primary string.
     */
    public static void reportFinished(ClipboardManager2 mClipboardProvider, k2 status) {
        Log.d("send_to_pc", "finished " + (TransferJob$Status) status.e);
        SendToPcService service = (SendToPcService) mClipboardProvider.secondary;
        SendToPcService.publishStatus(new TransferStatus(service.session, false, false, (String) mClipboardProvider.primary, null, 0, 0, 0L, 0L, status));
    }
}
