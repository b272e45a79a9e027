/*
 * Bundles many unrelated small jobs into one Runnable type so that each can be posted to a view,
 * handler or executor and picked at run time by the integer kind: kinds 0 through 28 have their
 * own cases, and any other value falls through to the crop-overlay update. Each job reads its
 * inputs from target and payload, which run() casts to the types that kind expects, so the caller
 * must pass objects in the order the chosen constructor assigns them. The jobs cover drag
 * settling, coroutine queue draining, ad and consent plumbing, image-browser view updates, billing
 * timeouts, ML Kit task completion and logging, activity lifecycle and recreation, and
 * reference-queue cleanup. Android requires the kinds that touch views to run on the UI thread.
 */
package app.dispatch;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.security.NetworkSecurityPolicy;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.emoji2.text.o_2;

import ads.client.AdContainer;
import app.billing.BillingConnection;
import billing.BillingKey;
import billing.BillingPurchaseHandler;
import app.billing.BillingOutcomes;
import app.billing.ResultCallback;
import com.google.common.base.Preconditions;
import app.compat.AdPrefs;
import app.core.AppContext;
import app.core.PointGate;
import app.core.StatsBuilder;
import app.crop.XmpSidecar;
import app.cropping.CropView;
import app.curves.ActivityHolder;
import app.drag.DragHelper;
import app.dynamic.IObjectWrapper;
import app.dynamic.ObjectWrapper;
import app.events.CurveController;
import app.filebrowser.ExtendedFile;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityRecreator;
import app.logging.LogEvent;
import app.overlay.OverlayView;
import app.queue.TaskQueue;
import app.refs.WeakRefEntry;
import app.segmentation.SegmenterTask;
import app.tasks.TaskResult;

import com.google.android.gms.internal.ads.ce0;
import com.google.android.gms.internal.ads.f1_2;
import com.google.android.gms.internal.ads.h5_2;
import com.google.android.gms.internal.ads.i20;
import com.google.android.gms.internal.ads.j30;
import com.google.android.gms.internal.ads.lo;
import com.google.android.gms.internal.ads.mo;
import com.google.android.gms.internal.ads.nm0;
import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.ads.vj;
import com.google.android.gms.internal.ads.zzaqr;
import com.google.android.gms.internal.consent_sdk.h_2;
import com.google.android.gms.internal.consent_sdk.i_2;
import com.google.android.gms.internal.consent_sdk.k_2;
import com.google.android.gms.internal.consent_sdk.w_2;
import com.google.android.gms.internal.mlkit_common.f_2;
import com.google.android.gms.internal.mlkit_common.l_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.ba_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.hf_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.x0_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.y0_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zznz;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zzob;
import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.gms.internal.play_billing.zzie;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.mlkit.common.MlKitException;
import com.elrelia.component.activity.BillingCallbackHolder;
import com.elrelia.component.activity.DecodeFullSizeTask;
import com.elrelia.component.activity.DevelopWorkerThread;
import com.elrelia.component.activity.ExifInfoActivity;
import com.elrelia.component.activity.ExifLoadTask;
import com.elrelia.component.activity.ExportWorkerActivity;
import com.elrelia.component.activity.FolderAdapter;
import com.elrelia.component.activity.FolderEntry;
import com.elrelia.component.activity.FolderThumbnailLoader;
import com.elrelia.component.activity.ImageHolder;
import com.elrelia.component.activity.ItemClickDispatcher2;
import com.elrelia.component.activity.PickFolder;
import com.elrelia.component.activity.QuickView;
import com.elrelia.component.activity.diashow;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import decoder.BitmapHolder;

import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that performs one of several small tasks, selected by {@link #kind},
 * on the objects it was created with.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects which task {@link #run()} performs.
     */
    public final int kind;

    /**
     * First input for the selected kind, fixed after construction; its type depends on kind, for
     * example a SwipeDismissBehavior for kind 0, a TaskQueue for kind 1 and a Context for kind 21.
     */
    public final Object target;

    /**
     * Second input for the selected kind; it is not final because kind 1 overwrites it with the
     * next queued Runnable before dispatching this same instance again, so one object carries a
     * whole drain.
     */
    public Object payload;

    /**
     * Assigns target from the first argument and payload from the third; the argument order must
     * match what the case for kind casts each field to.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Same fields with the argument order swapped, payload first; the boolean only gives this
     * overload a distinct signature and is never stored.
     */
    public TaskRunnable(Object payload, int kind, Object target, boolean marker) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Fixes kind 0 for swipe settling: the behavior becomes target and the view whose animation
     * frames drive the loop becomes payload; the boolean is not stored.
     */
    public TaskRunnable(SwipeDismissBehavior behavior, View view, boolean marker) {
        this.kind = 0;
        this.target = behavior;
        this.payload = view;
    }

    @Override
    public final void run() {
        // Each case casts target and payload to its own expected types, so a kind paired with the
        // wrong objects fails here with ClassCastException rather than when the runnable is built.
        switch (kind) {
            case 0: {
                // Keeps posting itself while the drag helper is still settling.
                DragHelper dragHelper = ((SwipeDismissBehavior) target).a;
                // A null helper or a false result from continueSettling ends the loop at once;
                // otherwise this same instance is posted for the next animation frame, so settling
                // advances one frame per run.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    ((View) payload).postOnAnimation(this);
                }
                return;
            }
            case 1: {
                // Drains queued tasks; after 16 runs the worker may be handed back to the dispatcher.
                TaskQueue queue = (TaskQueue) target;
                CoroutineDispatcher dispatcher = queue.dispatcher;
                // Counts tasks finished in this drain; the dispatcher is consulted only once
                // sixteen tasks have run, e.g. with 20 queued and isDispatchNeeded true, tasks 1
                // to 16 run here, ++runs reaches 16, the loop exits and task 17, already in
                // payload, is handed to dispatch.
                int runs = 0;
                do {
                    try {
                        ((Runnable) payload).run();
                    } catch (Throwable e) {
                        // A failing task goes to handleCoroutineException and does not stop the drain; the next
                        // queued task still runs.
                        CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, e);
                    }
                    Runnable next = queue.nextTask();
                    if (next == null) {
                        // An empty queue ends the drain here, so dispatcher.dispatch is reached only
                        // after the 16-run limit.
                        return;
                    }
                    // After 16 runs the loop keeps going only while dispatcher.isDispatchNeeded(queue) is false. Once
                    // it is true, this runnable, holding the next task in payload, goes back
                    // through dispatcher.dispatch, so one queue cannot keep the thread indefinitely.
                    payload = next;
                } while (++runs < 16 || !dispatcher.isDispatchNeeded(queue));
                // Re-enters through the dispatcher with payload already holding the task that has
                // not yet run, so no task is skipped or run twice across the hand-off.
                dispatcher.dispatch(queue, this);
                return;
            }
            case 2: {
                AdContainer container = (AdContainer) payload;
                IObjectWrapper wrapper = (IObjectWrapper) target;
                // Unwraps the object held by the IObjectWrapper and adds it to the container's
                // layout; the unwrapped object must be a View or the cast throws.
                container.layout.addView((View) ObjectWrapper.unwrap(wrapper));
                return;
            }
            case 3: {
                com.google.android.gms.ads.nonagon.signalgeneration.a_2 ctx =
                        (com.google.android.gms.ads.nonagon.signalgeneration.a_2) payload;
                // target is the click URL string; parsing it first means the unchanged URI is
                // still available if the rewrite below throws.
                Uri uri = Uri.parse((String) target);
                try {
                    // On success uri is replaced by the result of ctx.c.a; on zzaqr the originally
                    // parsed URI is kept and the failure is logged and reported.
                    uri = ctx.c.a(uri, ctx.a, ctx.b, null);
                } catch (zzaqr e) {
                    vj.q("Failed to append the click signal to URL: ", e);
                    AppContext.instance.exceptionReporter.report("TaggingLibraryJsInterface.recordClick", e);
                }
                // Runs after either outcome, passing the rewritten URL or the original one as a
                // string.
                ctx.h.a(uri.toString(), null);
                return;
            }
            case 4: {
                com.google.android.gms.ads.nonagon.signalgeneration.c_2 signals =
                        (com.google.android.gms.ads.nonagon.signalgeneration.c_2) payload;
                // Only the first array element is used; a null first element skips the cache
                // update entirely.
                i20 request = ((i20[]) target)[0];
                if (request != null) {
                    ce0 cache = signals.e;
                    nm0 entry = j30.v(request);
                    // Adding under the cache object's monitor keeps this addFirst from
                    // interleaving with other code that synchronizes on the same cache.
                    synchronized (cache) {
                        cache.a.addFirst(entry);
                    }
                }
                return;
            }
            case 5: {
                i_2 consentInfo = (i_2) payload;
                com.google.android.gms.internal.consent_sdk.g form =
                        (com.google.android.gms.internal.consent_sdk.g) target;
                AtomicReference reference = consentInfo.d;
                // Passes form.a a new o_2 built from consentInfo.d with the argument 7, together
                // with h_2.b; this case only connects the two objects.
                form.a(new o_2(reference, 7), h_2.b);
                return;
            }
            case 6: {
                // Probes once whether evaluateJavascript works, else falls back to a javascript: URL.
                WebView webView = (k_2) payload;
                String script = (String) target;
                boolean canEvaluate;
                // Locking on w_2.class makes the probe run at most once while the shared flag is
                // set: the first caller stores the result in static w_2.a and later callers only
                // read it.
                synchronized (w_2.class) {
                    if (w_2.a == null) {
                        try {
                            // A no-op script is evaluated only to learn whether evaluateJavascript
                            // throws IllegalStateException; any other exception propagates,
                            // leaving w_2.a null so a later run probes again.
                            webView.evaluateJavascript("(function(){})()", null);
                            w_2.a = Boolean.TRUE;
                        } catch (IllegalStateException e) {
                            w_2.a = Boolean.FALSE;
                        }
                    }
                    // Unboxing is safe here because both branches above leave w_2.a non-null
                    // before this read.
                    canEvaluate = w_2.a;
                }
                if (canEvaluate) {
                    webView.evaluateJavascript(script, null);
                } else {
                    // The fallback prefixes the scheme so loadUrl executes the script, e.g. "f()"
                    // becomes "javascript:f()".
                    webView.loadUrl("javascript:".concat(script));
                }
                return;
            }
            case 7: {
                // Logs latency statistics collected for the event, then drops them.
                hf_2 logger = (hf_2) payload;
                zzob event = (zzob) target;
                // logger.j maps each event to its collected samples; the event's entry is removed
                // once every key has been logged, and a missing entry makes this case do nothing.
                HashMap pending = logger.j;
                com.google.android.gms.internal.mlkit_vision_subject_segmentation.g samples =
                        (com.google.android.gms.internal.mlkit_vision_subject_segmentation.g) pending.get(event);
                if (samples != null) {
                    // Each key, cast to x0_2 below, produces its own statistics and its own log
                    // event.
                    for (Object key : samples.zzo()) {
                        List values = samples.zzc(key);
                        ArrayList sorted = new ArrayList<>(values);
                        // The samples are copied into a new list before sorting, so the stored
                        // lists keep their order while hf_2.a reads the sorted copy.
                        Collections.sort(sorted);
                        StatsBuilder stats = new StatsBuilder(3);
                        int size = sorted.size();
                        long sum = 0L;
                        int i = 0;
                        while (i < size) {
                            Object value = sorted.get(i);
                            i++;
                            // Every sample must be a Long or the cast throws; the sum is taken
                            // over the sorted copy.
                            sum += (Long) value;
                        }
                        // Mean is integer division of the sum by the count, e.g. samples 10, 20,
                        // 31 give 61 / 3 = 20; the mask clears the sign bit, so the stored value
                        // is never negative.
                        stats.mean = sum / sorted.size() & 0x7fffffffffffffffL;
                        // Percentiles 100 and 0 supply max and min, with 75, 50 and 25 between
                        // them, each masked the same way as the mean.
                        stats.max = hf_2.a(sorted, 100.0) & 0x7fffffffffffffffL;
                        stats.p75 = hf_2.a(sorted, 75.0) & 0x7fffffffffffffffL;
                        stats.median = hf_2.a(sorted, 50.0) & 0x7fffffffffffffffL;
                        stats.p25 = hf_2.a(sorted, 25.0) & 0x7fffffffffffffffL;
                        stats.min = hf_2.a(sorted, 0.0) & 0x7fffffffffffffffL;
                        ba_2 latency = new ba_2(stats);
                        int count = sorted.size();
                        x0_2 option = (x0_2) key;
                        CurveController builder = new CurveController();
                        builder.type = zznz.TYPE_THIN;
                        com.google.android.gms.internal.mlkit_vision_subject_segmentation.r_2 stat =
                                new com.google.android.gms.internal.mlkit_vision_subject_segmentation.r_2();
                        // The sample count is masked to a non-negative int before being stored
                        // with the key and the latency statistics.
                        stat.b = count & 0x7fffffff;
                        stat.a = option;
                        stat.c = latency;
                        builder.details = new y0_2(stat);
                        LogEvent logEvent = new LogEvent(builder, 0);
                        String s = logger.c();
                        // Each log event is submitted to the executor returned by a_2.c(), so this
                        // loop does not wait for logging to finish.
                        com.google.mlkit.common.sdkinternal.a_2.c()
                                .execute(new com.google.android.gms.ads.nonagon.signalgeneration.b_2(logger, logEvent,
                                        event, s, 6));
                    }
                    // Removing the entry after the loop means the same samples are not logged
                    // twice for this event.
                    pending.remove(event);
                }
                return;
            }
            case 8: {
                ActivityHolder holder = (ActivityHolder) target;
                ExifInfoActivity activity = (ExifInfoActivity) holder.owner;
                ExtendedImageView view = (ExtendedImageView) holder.content;
                // The view is switched to type 1 and given the thumbnail, which may be null,
                // before it is made visible.
                view.setViewType(1);
                BitmapData thumb = (BitmapData) payload;
                view.setBitmapDataInternal(thumb, false);
                view.setVisibility(0);
                boolean hasThumb = true;
                // The thumbnail counts as present if the decoded thumb is valid or the EXIF
                // reports a positive thumbnail size; only when both fail is it treated as missing.
                if ((thumb == null || !thumb.isValid()) && activity.exif.getThumbnailSize() <= 0) {
                    hasThumb = false;
                }
                TextView sizeView = (TextView) activity.findViewById(R.id.info_thumb_size);
                // Visibility 0 is VISIBLE and 8 is GONE, so exactly one of the size group and the
                // not-found message is shown.
                activity.findViewById(R.id.info_thumb_sizeGroup).setVisibility(hasThumb ? 0 : 8);
                activity.findViewById(R.id.info_thumb_not_found).setVisibility(!hasThumb ? 0 : 8);
                // The size text depends only on the EXIF size, so a valid decoded thumb with a
                // size of 0 still shows the unknown string.
                if (activity.exif.getThumbnailSize() > 0) {
                    sizeView.setText(ExifInfoActivity.formatFileSize(activity.exif.getThumbnailSize()));
                } else {
                    sizeView.setText(R.string.unknown);
                }
                return;
            }
            case 9: {
                ExportWorkerActivity activity = (ExportWorkerActivity) target;
                // The sidecar's XML is stored in the activity's intent under the XMP key before
                // exportDone runs, so it is already in place when exportDone is called.
                activity.getIntent().putExtra("XMP", ((XmpSidecar) payload).toXmlString());
                activity.exportDone();
                return;
            }
            case 10: {
                FolderEntry[] folders = (FolderEntry[]) payload;
                ActivityHolder holder = (ActivityHolder) target;
                PickFolder activity = (PickFolder) holder.owner;
                // Closes the progress dialog held in holder.content before the result is shown; a
                // failure here does not stop the list update.
                try {
                    ((ProgressDialog) holder.content).cancel();
                } catch (Throwable t) {
                    // the dialog may already be gone
                }
                // A null array moves currentFolder up to its parent and hides the no-folders
                // message, leaving the title and list untouched.
                if (folders == null) {
                    activity.currentFolder = activity.currentFolder.getParentFile();
                    activity.findViewById(R.id.noFolders).setVisibility(8);
                } else {
                    // Title example: a folder whose short path is "DCIM" gives "DCIM - " followed
                    // by the app name; with no current folder only the app name is shown.
                    if (activity.currentFolder != null) {
                        activity.setTitle(activity.currentFolder.getShortPath()
                                + " - " + activity.getString(R.string.app_name));
                    } else {
                        activity.setTitle(activity.getString(R.string.app_name));
                    }
                    ListView view = (ListView) activity.findViewById(R.id.folders);
                    view.setAdapter(new FolderAdapter(activity, activity, folders));
                    // This same runnable is passed to the click dispatcher, so its target still
                    // gives access to the holder and activity.
                    view.setOnItemClickListener(new ItemClickDispatcher2(this, 0));
                    // The no-folders message shows only for an empty array and is hidden
                    // otherwise.
                    activity.findViewById(R.id.noFolders).setVisibility(folders.length == 0 ? 0 : 8);
                }
                return;
            }
            case 11:
                ((FolderThumbnailLoader) target).imageView.setImageBitmap(((BitmapData) payload).getBitmap());
                return;
            case 12: {
                ImageHolder holder = (ImageHolder) target;
                ((ProgressBar) holder.host).setVisibility(8);
                holder.imageView.setImageBitmapData((BitmapHolder) payload);
                return;
            }
            case 13: {
                ExifLoadTask self = (ExifLoadTask) target;
                int index = self.index;
                ExtendedImageView imageView = self.imageView;
                QuickView quickView = self.quickView;
                // The animation on firstView starts in every case; the image and zoom are applied
                // only while secondView is not GONE.
                self.firstView.startAnimation(self.animation);
                if (self.secondView.getVisibility() != 8) {
                    imageView.setImageBitmapData((BitmapHolder) payload);
                    Log.d("quickView",
                            new StringBuilder("thumb is ready ").append(index).append(" (current ")
                                    .append(quickView.mainGallery.getSelectedItemPosition()).append("), lastZoom: ")
                                    .append(quickView.syncHandler == null ? "null" : "exists").toString());
                    // Restore the saved zoom only on the page currently shown.
                    if (index == quickView.mainGallery.getSelectedItemPosition()) {
                        // The pending zoom in syncHandler is applied and then cleared, so it is
                        // used at most once even if later thumbs arrive for the same page.
                        imageView.setZoom(quickView.syncHandler);
                        quickView.syncHandler = null;
                    }
                }
                return;
            }
            // Hands the full-size decode result to the image view reached through the request's
            // owner chain.
            case 14:
                ((DecodeFullSizeTask) target).request.owner.owner.imageView
                        .setImageBitmapFullSize((BitmapData) payload);
                return;
            case 15: {
                DevelopWorkerThread worker = (DevelopWorkerThread) target;
                diashow a = (diashow) worker.owner;
                ArrayList files = (ArrayList) payload;
                ExtendedFile f = (ExtendedFile) worker.extra;
                // A slideshow already marked finished ignores this late result completely, keeping
                // its old files and navigator.
                if (!a.finished) {
                    a.files = files;
                    // loopDiashow defaults to false when the preference has never been set.
                    boolean isLoop = PreferenceManager
                            .getDefaultSharedPreferences(a.activity)
                            .getBoolean("loopDiashow", false);
                    // Start at the given file if it is in the list, else at the first one.
                    int i;
                    found: {
                        if (f != null) {
                            // Files are compared with isSameFile; break found skips the reset to 0
                            // and keeps the match, e.g. three files with f at index 2 start at 2,
                            // while a null or absent f starts at 0.
                            for (i = 0; i < files.size(); i++) {
                                if (((ExtendedFile) files.get(i)).isSameFile(f)) {
                                    break found;
                                }
                            }
                        }
                        i = 0;
                    }
                    int n = files.size();
                    // The navigator is built from the file count, start index and loop flag before
                    // the first image is shown at that index.
                    a.navigator = new f1_2(n, i, isLoop);
                    a.showImage(i, true, false);
                }
                return;
            }
            case 16: {
                BillingConnection client = (BillingConnection) payload;
                ResultCallback callback = (ResultCallback) target;
                zzie reason = zzie.EXECUTE_ASYNC_TIMEOUT;
                BillingKey timeout = BillingOutcomes.serviceTimeout;
                // Logs an async-timeout failure with the code 3 and the service-timeout result,
                // then passes that same result to the callback.
                client.logFailure(reason, 3, timeout);
                callback.onResult(timeout);
                return;
            }
            case 17: {
                Future future = (Future) payload;
                // Only a future that is neither done nor cancelled is cancelled, with
                // interruption, and only then does the timeout handler run; a finished task makes
                // this run a no-op.
                if (!future.isDone() && !future.isCancelled()) {
                    Runnable onTimeout = (Runnable) target;
                    future.cancel(true);
                    com.google.android.gms.internal.play_billing.p_2.i("BillingClient",
                            "Async task is taking too long, cancel it!");
                    // The timeout handler is optional; a null target still cancels the future and
                    // logs.
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
                return;
            }
            case 18: {
                BillingConnection client = (BillingConnection) payload;
                BillingCallbackHolder callback = (BillingCallbackHolder) target;
                zzie reason = zzie.EXECUTE_ASYNC_TIMEOUT;
                BillingKey timeout = BillingOutcomes.serviceTimeout;
                // Same timeout path as kind 16 but logged with the code 7; the callback also
                // receives the list returned by zzbt.zzk().
                client.logFailure(reason, 7, timeout);
                zzbt emptyList = zzbt.zzk();
                zzbt.zzk();
                callback.onProductsResult(timeout, emptyList);
                return;
            }
            case 19: {
                BillingConnection client = (BillingConnection) payload;
                BillingPurchaseHandler callback = (BillingPurchaseHandler) target;
                zzie reason = zzie.EXECUTE_ASYNC_TIMEOUT;
                BillingKey timeout = BillingOutcomes.serviceTimeout;
                // Same timeout path again, logged with the code 9, with the purchases callback
                // receiving the list from zzbt.zzk().
                client.logFailure(reason, 9, timeout);
                callback.onPurchasesResult(timeout, zzbt.zzk());
                return;
            }
            case 20: {
                mo overlay = (mo) payload;
                // The drawable becomes the background of the window reached through overlay.d,
                // which must be a b_2 for the cast to succeed.
                BitmapDrawable background = (BitmapDrawable) target;
                ((com.google.android.gms.ads.internal.overlay.b_2) overlay.d).b.getWindow()
                        .setBackgroundDrawable(background);
                return;
            }
            case 21: {
                // Loads the stored ad settings into the preference holder.
                AdPrefs adPrefs = (AdPrefs) payload;
                // Opens the admob preference file with mode 0, private, and creates one editor
                // that is stored alongside it.
                SharedPreferences sharedPreferences = ((Context) target).getSharedPreferences("admob", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Every field is assigned under adPrefs.lock, so code that also locks it sees
                // either the old values or the complete new set.
                synchronized (adPrefs.lock) {
                    adPrefs.prefs = sharedPreferences;
                    adPrefs.editor = editor;
                    NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
                    // Each read passes the field's current value as its default, so a key missing
                    // from the file leaves that field unchanged.
                    adPrefs.useHttps = adPrefs.prefs.getBoolean("use_https", adPrefs.useHttps);
                    adPrefs.contentUrlOptedOut = adPrefs.prefs.getBoolean("content_url_opted_out",
                            adPrefs.contentUrlOptedOut);
                    adPrefs.contentUrlHashes = adPrefs.prefs.getString("content_url_hashes", adPrefs.contentUrlHashes);
                    adPrefs.gadIdless = adPrefs.prefs.getBoolean("gad_idless", adPrefs.gadIdless);
                    adPrefs.contentVerticalOptedOut = adPrefs.prefs.getBoolean("content_vertical_opted_out",
                            adPrefs.contentVerticalOptedOut);
                    adPrefs.contentVerticalHashes = adPrefs.prefs.getString("content_vertical_hashes",
                            adPrefs.contentVerticalHashes);
                    adPrefs.versionCode = adPrefs.prefs.getInt("version_code", adPrefs.versionCode);
                    String string = adPrefs.prefs.getString("app_settings_json", adPrefs.appSettings.e);
                    long lastUpdateMs = adPrefs.prefs.getLong("app_settings_last_update_ms", adPrefs.appSettings.f);
                    // appSettings is rebuilt from the stored JSON string and timestamp, each
                    // falling back to the previous object's e and f.
                    adPrefs.appSettings = new lo(string, lastUpdateMs);
                    adPrefs.appLastBackgroundTimeMs = adPrefs.prefs.getLong("app_last_background_time_ms",
                            adPrefs.appLastBackgroundTimeMs);
                    adPrefs.requestInSessionCount = adPrefs.prefs.getInt("request_in_session_count",
                            adPrefs.requestInSessionCount);
                    adPrefs.firstAdRequestTimeMs = adPrefs.prefs.getLong("first_ad_req_time_ms",
                            adPrefs.firstAdRequestTimeMs);
                    adPrefs.neverPoolSlots = adPrefs.prefs.getStringSet("never_pool_slots", adPrefs.neverPoolSlots);
                    adPrefs.displayCutout = adPrefs.prefs.getString("display_cutout", adPrefs.displayCutout);
                    adPrefs.appMeasurementNpa = adPrefs.prefs.getInt("app_measurement_npa", adPrefs.appMeasurementNpa);
                    adPrefs.sdAppMeasureNpa = adPrefs.prefs.getInt("sd_app_measure_npa", adPrefs.sdAppMeasureNpa);
                    adPrefs.sdAppMeasureNpaTimestamp = adPrefs.prefs.getLong("sd_app_measure_npa_ts",
                            adPrefs.sdAppMeasureNpaTimestamp);
                    adPrefs.inspectorInfo = adPrefs.prefs.getString("inspector_info", adPrefs.inspectorInfo);
                    adPrefs.linkedDevice = adPrefs.prefs.getBoolean("linked_device", adPrefs.linkedDevice);
                    adPrefs.linkedAdUnit = adPrefs.prefs.getString("linked_ad_unit", adPrefs.linkedAdUnit);
                    adPrefs.gdprApplies = adPrefs.prefs.getString("IABTCF_gdprApplies", adPrefs.gdprApplies);
                    adPrefs.purposeConsents = adPrefs.prefs.getString("IABTCF_PurposeConsents",
                            adPrefs.purposeConsents);
                    adPrefs.tcString = adPrefs.prefs.getString("IABTCF_TCString", adPrefs.tcString);
                    adPrefs.hasConsentForCookies = adPrefs.prefs.getInt("gad_has_consent_for_cookies",
                            adPrefs.hasConsentForCookies);
                    try {
                        // A missing key yields "{}", an empty JSON object; malformed stored JSON
                        // is logged and leaves the previous nativeAdvancedSettings in place.
                        String settingsJson = adPrefs.prefs.getString("native_advanced_settings", "{}");
                        adPrefs.nativeAdvancedSettings = new JSONObject(settingsJson);
                    } catch (JSONException e) {
                        vj.y("Could not convert native advanced settings to json object", e);
                    }
                    // Called while still holding the lock and only after every field above has
                    // been loaded.
                    adPrefs.onSettingsLoaded();
                }
                return;
            }
            case 22: {
                // Removes entries whose references were enqueued, as long as any remain tracked.
                ReferenceQueue queue = (ReferenceQueue) payload;
                // The set is checked before each blocking wait, and queue.remove() blocks until a
                // reference is enqueued, so this thread waits as long as any entry is tracked.
                while (!((Set) target).isEmpty()) {
                    try {
                        WeakRefEntry entry = (WeakRefEntry) queue.remove();
                        // A false result means the entry was no longer in liveEntries, so it is
                        // skipped without calling clear.
                        if (!entry.liveEntries.remove(entry)) {
                            continue;
                        }
                        entry.clear();
                    } catch (InterruptedException e) {
                        // keep waiting for further references
                    }
                }
                return;
            }
            case 23: {
                Callable task = (Callable) payload;
                TaskResult result = (TaskResult) target;
                Object value;
                try {
                    // Runs the callable on the current thread and completes result once: an
                    // MlKitException passes through unchanged, any other Exception is wrapped with
                    // code 13, and a normal return sets the value.
                    value = task.call();
                } catch (MlKitException e) {
                    result.setException(e);
                    return;
                } catch (Exception e) {
                    result.setException(new MlKitException(
                            "Internal error has occurred when executing ML Kit tasks", 13, e));
                    return;
                }
                result.setResult(value);
                return;
            }
            case 24: {
                // Releases the segmenter once the last user is gone and logs the close event.
                SegmenterTask task = (SegmenterTask) payload;
                TaskResult result = (TaskResult) target;
                // refCount tracks users; each run drops one, and checkState throws
                // IllegalStateException if the count goes negative, meaning more releases than
                // acquisitions.
                int remaining = task.refCount.decrementAndGet();
                Preconditions.checkState(remaining >= 0);
                if (remaining == 0) {
                    // Synchronizing on the task orders this release with other code that locks the
                    // same task object.
                    synchronized (task) {
                        try {
                            s8_2 segmenter = task.segmenter;
                            if (segmenter != null) {
                                // Builds a parcel holding only the interface token from
                                // segmenter.c and passes it to n3 with 2; a RemoteException is
                                // logged rather than thrown.
                                Parcel parcel = Parcel.obtain();
                                parcel.writeInterfaceToken(segmenter.c);
                                segmenter.n3(parcel, 2);
                            }
                        } catch (RemoteException e) {
                            Log.e("SubjectSegmenterTask", "Failed to release subject segmenter");
                        } finally {
                            // The finally block clears segmenter even when the remote call fails,
                            // so a later release never reaches the same instance.
                            task.segmenter = null;
                        }
                        task.released = true;
                        hf_2 logger = task.logger;
                        zzob event = zzob.ON_DEVICE_SUBJECT_SEGMENTATION_CLOSE;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // logger.d decides from the event and current time whether to log; when it
                        // allows logging, the time is first recorded in logger.i.
                        if (logger.d(event, elapsedRealtime)) {
                            logger.i.put(event, elapsedRealtime);
                            CurveController builder = new CurveController();
                            builder.type = zznz.TYPE_THIN;
                            LogEvent logEvent = new LogEvent(builder, 0);
                            String s = logger.c();
                            com.google.mlkit.common.sdkinternal.a_2.c()
                                    .execute(new com.google.android.gms.ads.nonagon.signalgeneration.b_2(logger,
                                            logEvent, event, s, 6));
                        }
                    }
                    // initialized is reset outside the lock, and only when the count has reached
                    // zero.
                    task.initialized.set(false);
                }
                // These clears and setResult(null) run on every call, including when users remain
                // and the segmenter is kept.
                f_2.a.clear();
                l_2.a.clear();
                result.setResult(null);
                return;
            }
            case 25: {
                // Runs the task while marking the current thread as owner of the executor.
                h5_2 executor = (h5_2) payload;
                AtomicReference owner = (AtomicReference) executor.d;
                // getAndSet both claims the executor for this thread and checks that no other
                // thread held it; a non-null previous owner makes checkState throw
                // IllegalStateException.
                Preconditions.checkState((Thread) owner.getAndSet(Thread.currentThread()) == null);
                Runnable task = (Runnable) target;
                try {
                    task.run();
                } catch (Throwable e) {
                    // On failure the owner is cleared and executor.g() is called before
                    // rethrowing, matching the normal exit path below.
                    try {
                        owner.set(null);
                        executor.g();
                    } catch (Throwable cleanupError) {
                        try {
                            Object[] args = {cleanupError};
                            Class[] types = {Throwable.class};
                            // addSuppressed is looked up by reflection; if that lookup or call
                            // fails, the cleanup error is dropped and only the task's error is
                            // thrown.
                            Throwable.class.getDeclaredMethod("addSuppressed", types).invoke(e, args);
                        } catch (Exception ignored) {
                            // addSuppressed not available
                        }
                    }
                    // The task's original throwable is rethrown, not the cleanup error.
                    throw e;
                }
                // Normal exit releases ownership before calling executor.g(), the same order as
                // the failure path.
                owner.set(null);
                executor.g();
                return;
            }
            // Records target as the current activity on the callbacks object; target may be any
            // object, including null.
            case 26:
                ((ActivityCallbacks) payload).currentActivity = target;
                return;
            // Removes the callbacks from the application so they receive no further activity
            // lifecycle events.
            case 27:
                ((Application) payload).unregisterActivityLifecycleCallbacks((ActivityCallbacks) target);
                return;
            case 28: {
                // Stops the activity reflectively; only an "Unable to stop" failure is rethrown.
                Object activity1 = target;
                Object activityThread = payload;
                try {
                    // Prefers the stop method that takes a reason string; when it is null the
                    // two-argument fallback is used, which must then be non-null.
                    Method stopMethod = ActivityRecreator.stopMethod;
                    if (stopMethod != null) {
                        stopMethod.invoke(activityThread, activity1, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        ActivityRecreator.stopMethodFallback.invoke(activityThread, activity1, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only an exception whose class is exactly RuntimeException, not a subclass,
                    // with a message starting "Unable to stop" is rethrown; any other
                    // RuntimeException is dropped without logging, while other throwables are
                    // logged.
                    if (e.getClass() == RuntimeException.class
                            && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
                return;
            }
            default: {
                // Copies the crop point and size into the overlay unless it is locked.
                CropView crop = (CropView) payload;
                OverlayView overlay = (OverlayView) target;
                // The gate is checked twice: once before the overlay is reset and again just
                // before new values are written, so locking in between keeps the reset state.
                PointGate lastCropToggle = overlay.gate;
                if (!lastCropToggle.isLocked()) {
                    overlay.reset();
                    Point cropPoint = crop.getCropPoint();
                    // A null crop point marks the overlay as missing and redraws it; otherwise the
                    // point and the crop view's own width and height are copied.
                    if (cropPoint != null) {
                        overlay.pointMissing = false;
                        int width = crop.getWidth();
                        int height = crop.getHeight();
                        int x = cropPoint.x;
                        int y = cropPoint.y;
                        if (!lastCropToggle.isLocked()) {
                            overlay.pointX = x;
                            overlay.pointY = y;
                            overlay.pointWidth = width;
                            overlay.pointHeight = height;
                            // Redraws only after all four values are written, so a frame never
                            // mixes old and new coordinates.
                            overlay.invalidate();
                        }
                    } else {
                        overlay.pointMissing = true;
                        overlay.invalidate();
                    }
                }
                return;
            }
        }
    }
}
