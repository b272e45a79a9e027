/*
 * Runs at most one send-to-PC transfer at a time. onStartCommand turns the intent's paths into
 * items with their XMP sidecars, builds a client and, only with a valid licence, an unlock token,
 * then hands everything to a TransferJobRunner on a thread of its own. The static fields are the
 * state shared between that thread and the screens. When the runner returns for any reason, the
 * finally block clears currentTransfer, removes the notification and ends this start.
 */
package com.elrelia.component.transfer.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elrelia.component.activity.Gallery2;
import com.elrelia.component.activity.SendToPcActivity;
import com.google.android.gms.internal.ads.n11;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.core.ClipboardManager2;
import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.transfer.TransferStatus;
import pairing.PairingStore;
import security.KeyAttestation;
import sendtopc.SendItem;
import transfer.PcTransferItem;
import transfer.PhotoMateClient;
import transfer.TransferJobRunner;
import transfer.UnlockToken;

/**
 * Sends files to a paired PC (action com.elrelia.component.transfer.SEND; extras host, port,
 * name, token, files) on a worker thread, one transfer at a time, and publishes its progress to
 * SendToPcActivity and a notification.
 */
public final class SendToPcService extends Service {
    public static final String ACTION_SEND = "com.elrelia.component.transfer.SEND";
    public static final String CHANNEL = "send_to_pc";
    public static final int NOTIFICATION_ID = 4711;

    /** The latest state; a fresh screen shows it at once. */
    public static volatile TransferStatus progress = new TransferStatus(0L, false, false, null, null, 0, 0, 0L, 0L, null);
    /** The screen in front, or null. */
    public static volatile SendToPcActivity activity;
    /** The running transfer, or null; the stop button sets its cancelled flag. */
    public static volatile TransferJobRunner currentTransfer;
    /**
     * Source of the session numbers. It is changed only under the class lock, so concurrent starts
     * always get distinct numbers.
     */
    private static long lastSession;

    /** Number of the transfer running here; TransferStatus.revision. */
    public long session;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while a transfer runs is ignored, not queued. stopSelf is skipped
        // in that case so the running job's service is not ended, while a bad intent with nothing
        // running stops the service at once.
        if (intent == null || !ACTION_SEND.equals(intent.getAction()) || currentTransfer != null) {
            if (currentTransfer == null) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        String host = intent.getStringExtra("host");
        int port = intent.getIntExtra("port", 0);
        String name = intent.getStringExtra("name");
        ArrayList<String> paths = intent.getStringArrayListExtra("files");

        ArrayList<SendItem> items = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                // Paths that don't resolve to a file are dropped without notice, so there can be
                // fewer items than paths, or none at all.
                ExtendedFile file = ExtendedFile.fromPath(getApplicationContext(), path);
                if (file == null) {
                    continue;
                }
                ExtendedFile sidecar = XmpSidecar.findSidecar(getApplicationContext(), file);
                // A sidecar is attached only when one is found and exists; otherwise the item
                // carries null.
                items.add(new SendItem(file, sidecar != null && sidecar.exists() ? sidecar : null));
            }
        }

        PhotoMateClient client = new PhotoMateClient(host, port);
        client.authToken = intent.getStringExtra("token");

        boolean licenseFull = Gallery2.hasValidLicense(this);
        // The pairing lookup is keyed by host and port joined with a colon, the same key later
        // used for signing. Without a valid licence no token is built.
        UnlockToken unlock = licenseFull ? unlockToken(host + ":" + port) : null;

        synchronized (SendToPcService.class) {
            // lastSession is static, so it is incremented under the class lock, and the result
            // numbers this transfer.
            session = ++lastSession;
        }
        final TransferJobRunner runner = new TransferJobRunner(client, items, licenseFull, unlock);
        // Set before the thread starts, so a start arriving in between already sees a running
        // transfer and is turned away.
        currentTransfer = runner;
        final ClipboardManager2 listener = new ClipboardManager2(this, 20, name);
        final int id = startId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runner.run(listener);
                } finally {
                    currentTransfer = null;
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                    stopSelf(id);
                }
            }
        }, "send_to_pc").start();
        return START_NOT_STICKY;
    }

    /**
     * The signed token that asks the PC to unlock its full version, or null when the PC is not
     * one this licence has unlocked (SendToPcTask keeps that list, at most three).
     */
    private UnlockToken unlockToken(String hostKey) {
        PairingStore store = new PairingStore(this);
        PcTransferItem pc = store.find(hostKey);
        HashSet<String> unlocked = store.getUnlockedPcs();
        if (pc == null || pc.pcId == null || !unlocked.contains(pc.pcId)) {
            return null;
        }
        SharedPreferences preferences = store.preferences;
        // A fresh 16 byte nonce and the current time make every payload different, so two tokens
        // for the same PC never match.
        byte[] nonce = new byte[16];
        UnlockToken.random.nextBytes(nonce);
        // JSON text built by hand with the keys pcId, deviceId, nonce and time; a missing
        // transferDeviceId becomes empty text, and the time is written as a bare number.
        String payload = "{\"pcId\":" + n11.a(pc.pcId)
                + ",\"deviceId\":" + n11.a(preferences.getString("transferDeviceId", ""))
                + ",\"nonce\":" + n11.a(transfer.Base64Encoder.encode(nonce))
                + ",\"time\":" + System.currentTimeMillis() + "}";
        String signature = new KeyAttestation().sign(hostKey, payload);
        // If signing gives null, the runner receives no unlock token.
        return signature == null ? null : new UnlockToken(payload, signature);
    }

    /** Makes status the current one and hands it to the screen in front on its UI thread. */
    public static void publishStatus(final TransferStatus status) {
        // progress is set on the caller's thread before posting, so a screen that opens in the
        // meantime reads the newest status. The screen itself is read inside the posted task
        // because it may change before that task runs.
        progress = status;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SendToPcActivity screen = activity;
                if (screen != null) {
                    screen.updateProgress(status);
                }
            }
        });
    }

    public void showNotification(String message, boolean indeterminate, int percent) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from Android O, and creating an existing channel again
        // is allowed, so this check runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.sendToPc),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing keeps the notification from being swiped away. Every update reuses
        // NOTIFICATION_ID, so it replaces the last one, and only the first posting alerts. When
        // indeterminate is set, the bar ignores percent.
        builder.setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getString(R.string.sendToPc))
                .setContentText(message)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, indeterminate);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
