/*
 * A Runnable that does one of six jobs, picked by kind: 0 applies a sidecar callback to the other
 * selected develop images, 1 checks whether a develop load is stuck, 2 asks a PC server for its
 * info, 3 decodes one slideshow image, 4 updates a map scan progress bar, and any other kind
 * dispatches a message. The target and payload are cast to the types each kind expects. The index
 * means something different in each case: a selection, a load token, a port, a slide key, a
 * progress value or a message code. Results go back to the UI through runOnUiThread or through
 * shared state.
 */
package com.elrelia.component.activity;

import android.os.Looper;
import android.util.Log;
import android.view.View;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.gallery.ViewHelper;
import com.google.android.gms.internal.ads.d80;
import com.google.android.gms.internal.mlkit_vision_common.c6_2;
import com.elrelia.component.decoder.v2.BitmapData;
import com.tssystems.photomate3.R;
import decoder.ImageDecoder;
import messaging.MessageTarget;
import adapters.SelectionState;
import tasks.ScanThread;
import transfer.DiscoveredPeer;
import transfer.PhotoMateClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BackgroundTask implements Runnable {
    /**
     * Values 0 to 4 have their own branches in run, and every other value falls to the default
     * branch.
     */
    public final int kind;
    /**
     * Must match the kind (Develop, SendToPcActivity, diashow, ScanThread or d80), or the cast in
     * run throws ClassCastException.
     */
    public final Object target;
    public final Object payload;
    public final int index;

    /**
     * Sets the same fields as the other constructor. Only the parameter order and the narrower
     * target type differ.
     */
    public BackgroundTask(final BaseActivity target, final Object payload, final int index, final int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    public BackgroundTask(final Object target, final int index, final Object payload, final int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        final int currentKind = this.kind;
        final Object owner = this.target;
        final int value = this.index;
        final Object data = this.payload;
        switch (currentKind) {
            case 0: {
                final Develop develop = (Develop) owner;
                final c6_2 callback = (c6_2) data;
                final int localSelection = value;
                int i = 0;
                // apply the callback to every selected image except the current one
                while (i < develop.selection.selected.length) {
                    final SelectionState selection = develop.selection;
                    if (selection.selected[i] && i != selection.current) {
                        // Each sidecar is loaded from the file at index i, changed by the callback
                        // and saved before its ViewUpdateTask is posted. The UI update therefore
                        // follows the write.
                        final XmpSidecar loadSidecarFromFile = new XmpSidecar(develop.context, develop.getFile(i), true);
                        callback.a(loadSidecarFromFile);
                        loadSidecarFromFile.save();
                        develop.runOnUiThread(new ViewUpdateTask(i, develop, localSelection, 0));
                    }
                    i++;
                }
                // Posted after the loop, so it comes after each ViewUpdateTask posted above.
                develop.runOnUiThread(new DevelopRunnable(develop, localSelection, 3));
                return;
            }

            case 1: {
                final Develop develop = (Develop) owner;
                final int expectedToken = value;
                final ExtendedFile extendedFile = (ExtendedFile) data;
                // A token that no longer equals develop.loadToken ends the task with nothing done.
                // The same happens when the activity is finishing or destroyed.
                if (expectedToken == develop.loadToken) {
                    if (!develop.isFinishing()) {
                        if (!develop.isDestroyed()) {
                            final View viewById = develop.findViewById(R.id.developLoadingImage);
                            final View viewById2 = develop.findViewById(R.id.whitebalanceLoading);
                            // A load counts as stuck only while one of the two loading views is
                            // still shown.
                            if ((viewById != null && viewById.isShown()) || (viewById2 != null && viewById2.isShown())) {
                                final String message2 = "Develop still loading " + extendedFile + " after 10 s";
                                // debuggable builds only: show all thread stacks, main thread first
                                if ((develop.getApplicationInfo().flags & 0x2) != 0x0 && !develop.isFinishing()) {
                                    final StringBuilder stringBuilder = new StringBuilder(message2);
                                    stringBuilder.append('\n');
                                    final Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
                                    final ArrayList<Thread> list = new ArrayList<Thread>(allStackTraces.keySet());
                                    // The main thread is moved to the front of the list. Its trace
                                    // is read fresh with getStackTrace instead of coming from the
                                    // earlier snapshot.
                                    final Thread thread = Looper.getMainLooper().getThread();
                                    list.remove(thread);
                                    list.add(0, thread);
                                    for (final Thread thread2 : list) {
                                        StackTraceElement[] array;
                                        if (thread2 == thread) {
                                            array = thread.getStackTrace();
                                        } else {
                                            array = allStackTraces.get(thread2);
                                        }
                                        // Threads with no trace, or missing from the snapshot, are
                                        // left out of the report.
                                        if (array != null && array.length != 0) {
                                            stringBuilder.append("\n\"");
                                            stringBuilder.append(thread2.getName());
                                            stringBuilder.append("\" ");
                                            stringBuilder.append(thread2.getState());
                                            stringBuilder.append('\n');
                                            for (final StackTraceElement stackTraceElement : array) {
                                                stringBuilder.append("  at ");
                                                stringBuilder.append(stackTraceElement);
                                                stringBuilder.append('\n');
                                            }
                                        }
                                    }
                                    // Long reports are cut to their first 60000 characters. A
                                    // 75000-character report shows characters 0 to 59999.
                                    if (stringBuilder.length() > 60000) {
                                        ViewHelper.showCopyDialog(develop, "Stuck (debug build)", stringBuilder.substring(0, 60000));
                                        return;
                                    }
                                    ViewHelper.showCopyDialog(develop, "Stuck (debug build)", stringBuilder.toString());
                                }
                            }
                        }
                    }
                }
                return;
            }

            case 2: {
                final SendToPcActivity sendToPcActivity = (SendToPcActivity) owner;
                final String host = (String) data;
                final int port = value;
                int initMarker = SendToPcActivity.DEFAULT_STATE;
                DiscoveredPeer hello = null;
                try {
                    // Any Throwable, network errors included, leaves hello null. The UI task is
                    // posted in both cases, so the screen gets a result either way.
                    hello = new PhotoMateClient(host, port).getServerInfo();
                } catch (final Throwable t) {
                    Log.d("send_to_pc", "hello failed: " + t);
                }
                sendToPcActivity.runOnUiThread(new SendToPcTask(sendToPcActivity, hello, host, 1));
                return;
            }

            case 3: {
                final diashow slideshow = (diashow) owner;
                final ExtendedFile extendedFile2 = (ExtendedFile) data;
                final int k = value;
                // finished is checked before decoding and again before storing. A slideshow that
                // ends during a slow decode gets no new bitmap.
                if (!slideshow.finished) {
                    try {
                        final BitmapData decode = ImageDecoder.decode(extendedFile2, ImageDecoder.createInfo(slideshow.activity, 1));
                        if (decode != null && decode.isValid() && !slideshow.finished) {
                            // The cache is locked around each put and clear, so code that locks on
                            // the same map sees whole updates.
                            synchronized (slideshow._bitmaps) {
                                slideshow._bitmaps.put(k, decode);
                            }
                        }
                    } catch (OutOfMemoryError error) {
                        // Running out of memory turns off auto-advance and empties the whole
                        // bitmap cache, not just the slide that failed.
                        slideshow.autoAdvance = false;
                        synchronized (slideshow._bitmaps) {
                            slideshow._bitmaps.clear();
                        }
                    }
                }
                return;
            }
            case 4: {
                final ScanThread scanThread = (ScanThread) owner;
                final int progress = value;
                final List results = (ArrayList) data;
                final mapview mapview = (mapview) scanThread.target;
                mapview.progressBar.setProgress(progress);
                // The bar's maximum is the number of results the scan has collected.
                mapview.progressBar.setMax(results.size());
                return;
            }

            default: {
                final d80 jobServiceImpl = (d80) owner;
                final int what = value;
                final Object bundle = data;
                ((MessageTarget) jobServiceImpl.c).dispatch(what, bundle);
                return;
            }
        }
    }
}
