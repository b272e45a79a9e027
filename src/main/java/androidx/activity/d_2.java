/*
 * Runs one of 25 small actions on the object in b, chosen by the kind in a when the runnable is
 * built; each branch casts b to the type it needs. Most branches make a single UI call. A few
 * carry real logic: kind 3 loads emoji font metadata and reports success or failure to a callback
 * held under a lock. Kind 12 steps every spring animation by one frame and reposts itself through
 * the Choreographer while any animation remains. Kind 15 relaunches an activity reflectively
 * before API 28 and falls back to recreate(). Callers must pair each kind with an object of the
 * matching type, or run() throws ClassCastException.
 */
package androidx.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.view.Choreographer;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.y_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.c0_2;

import com.google.android.gms.internal.ads.pn;
import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.mlkit_vision_common.s7;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.elrelia.component.activity.ActionRunnable;
import com.elrelia.component.activity.BackgroundWorker;
import com.elrelia.component.activity.BaseActivity;
import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.GalleryLayoutListener;
import com.elrelia.component.activity.QuickView;
import com.elrelia.component.activity.SheetSlideHelper;
import com.elrelia.component.activity.TaskHost;
import com.elrelia.component.activity.cameraImport;
import com.elrelia.component.activity.mapview;
import com.tssystems.photomate3.R;

import collections.SimpleMap;
import app.dispatch.TaskRunnable;
import dragging.AnimatingState;
import emojidata.MetadataStore;
import events.EventStore;
import app.filebrowser.ExtendedFile;
import fontconfig.FontLoaderConfig;
import fontfetch.FontResult;
import app.gallery.ErrorDialogQueue;
import inputicons.ClearTextIconHandler;
import inputicons.DropdownIconHandler;
import overlays.OverlayListener;
import overlays.OverlayView;
import panels.OverlayTransition;
import app.lifecycle.ActivityCallbacks;
import app.lifecycle.ActivityRecreator;
import springs.FrameCallbackAdapter;
import springs.MotionState;
import springs.ScaleChangeListener;
import springs.SpringFrameHandler;
import springs.SpringMotion;
import springs.SpringParams;
import tracing.TraceSupport;
import typefaces.TypefaceHelper;
import tasks.ScanThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

public final class d_2 implements Runnable {
    /**
     * Selects the branch of run(). The object in b must match the type that branch casts to.
     */
    public final int a;
    /**
     * Object the chosen action works on. It is final, so every run of this instance acts on the
     * same object.
     */
    public final Object b;

    public d_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void run() {
        // Kinds 0 through 23 have their own branch. Any other value, including a negative one,
        // reaches the default overlay branch.
        int kind = this.a;
        Object target = this.b;
        switch (kind) {
            case 0:
                ((Activity) target).invalidateOptionsMenu();
                return;
            case 1: {
                m_2 pendingRunnableHolder = (m_2) target;
                // The stored runnable runs once and the slot is then cleared, so running this case
                // again does nothing. If the runnable throws, the slot keeps it.
                Runnable runnable = pendingRunnableHolder.b;
                if (runnable != null) {
                    runnable.run();
                    pendingRunnableHolder.b = null;
                    return;
                }
                return;
            }
            case 2:
                p_2.a((p_2) target);
                return;
            case 3: {
                // Loads the emoji font and hands the resulting metadata (or the failure) to the pending callback.
                androidx.emoji2.text.w_2 loader = (androidx.emoji2.text.w_2) target;
                // The callback is checked under the lock object d first. If it is already null, no
                // font is fetched at all.
                synchronized (loader.d) {
                    if (loader.k == null) {
                        return;
                    }
                }
                try {
                    // From here on every failure is caught by the outer catch and passed to the
                    // callback's a method instead of propagating. This includes the status check
                    // and the RuntimeExceptions thrown below.
                    FontResult fontResult = loader.b();
                    int statusCode = fontResult.statusCode;
                    if (statusCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Only status 0 continues. Any other status, for example 1, becomes a
                    // RuntimeException whose message carries the code: "fetchFonts result is not
                    // OK. (1)".
                    if (statusCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
                    }
                    MetadataStore metadata;
                    try {
                        int traceLevel = TraceSupport.level;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontLoaderConfig config = loader.c;
                        Context context = loader.a;
                        config.getClass();
                        FontResult[] fonts = {fontResult};
                        // The typeface is built from the single fetched font, and the same font
                        // file is separately memory-mapped from its uri. Both results are needed,
                        // so a null from either aborts with "Unable to open file."
                        Typeface typeface = TypefaceHelper.impl.createFromFonts(context, fonts, 0);
                        MappedByteBuffer mappedByteBuffer = s7.d(loader.a, fontResult.uri);
                        if (mappedByteBuffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // Trace sections nest. The inner catch ends MetadataRepo.create, and the
                        // outer catch ends buildTypeface, so a failure at either depth closes
                        // every section it opened. On success, the two endSection calls after the
                        // blocks do the same.
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new MetadataStore(typeface,
                                    com.google.android.gms.internal.mlkit_vision_common.t_2.a(mappedByteBuffer));
                        } catch (Throwable th) {
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                    } catch (Throwable th) {
                        Trace.endSection();
                        throw th;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock rather than reused from the first
                    // check. A null callback at this point drops the result.
                    synchronized (loader.d) {
                        com.google.android.gms.internal.mlkit_vision_common.r_2 callback = loader.k;
                        if (callback != null) {
                            callback.b(metadata);
                        }
                    }
                    // The success path and the failure path both end by calling the loader's a()
                    // after the callback has been told.
                    loader.a();
                    return;
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        com.google.android.gms.internal.mlkit_vision_common.r_2 callback = loader.k;
                        if (callback != null) {
                            callback.a(th);
                        }
                    }
                    loader.a();
                    return;
                }
            }
            case 4: {
                c0_2 lifecycleOwner = (c0_2) target;
                androidx.lifecycle.s_2 registry = lifecycleOwner.f;
                // ON_PAUSE is dispatched only when field b is zero, and c is set right before it.
                // ON_STOP needs both a == 0 and c set, so within one run a pause always goes out
                // before a stop. d records that ON_STOP was sent.
                if (lifecycleOwner.b == 0) {
                    lifecycleOwner.c = true;
                    registry.d(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                    registry.d(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.d = true;
                    return;
                }
                return;
            }
            case 5: {
                ProgressDialog progressDialog = (ProgressDialog) target;
                // Any Throwable from cancel() is swallowed, so closing the dialog cannot make this
                // runnable fail.
                try {
                    progressDialog.cancel();
                    return;
                } catch (Throwable unused) {
                    return;
                }
            }
            case 6: {
                // The worker's context must be a Develop instance, or the cast throws before
                // updateDevelop is reached.
                Develop develop = (Develop) ((BackgroundWorker) target).context;
                develop.updateDevelop(null, null);
                return;
            }
            case 7:
                ((GalleryLayoutListener) target).gallery.scrollView.scrollTo(0, 0);
                return;
            case 8:
                ((TaskHost) target).onRestoreResult(new ArrayList<>(), false);
                return;
            case 9:
                Toast.makeText(((QuickView) target).activity, (int) R.string.sharingNoExif, (int) Toast.LENGTH_LONG).show();
                return;
            case 10: {
                cameraImport cameraimport = (cameraImport) ((ScanThread) target).target;
                // The import is finished with result code 0 first. Only then is the camera access
                // error shown as a long toast through the stored context.
                cameraimport.finishWithResult(0);
                Toast.makeText(cameraimport.context, (int) R.string.cameraAccessError, (int) Toast.LENGTH_LONG).show();
                return;
            }
            case 11: {
                mapview mapview = (mapview) target;
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mapview.mapActivity);
                // The map type defaults to 1 (GoogleMap.MAP_TYPE_NORMAL). Only a stored "mapview"
                // preference of exactly 1 selects 2 (MAP_TYPE_SATELLITE), so a missing or
                // different value keeps the normal map.
                int mapType = 1;
                if (defaultSharedPreferences.getInt("mapview", 0) == 1) {
                    mapType = 2;
                }
                mapview.fragmentManager.setMapType(mapType);
                Intent intent = mapview.getIntent();
                // The screen needs a "path" extra. A missing intent or a missing extra finishes
                // the activity before any scanning starts.
                if (intent == null) {
                    mapview.finish();
                    return;
                } else if (intent.getStringExtra("path") == null) {
                    mapview.finish();
                    return;
                } else {
                    mapview.currentPath = ExtendedFile.fromPath(mapview, intent.getStringExtra("path"));
                    PreferenceManager.getDefaultSharedPreferences(mapview);
                    mapview.setTitle(mapview.currentPath.getShortPath() + " - " + mapview.getString(R.string.app_name));
                    // Scanning runs on its own thread as kind 6 and starts before the map's loaded
                    // callback is attached.
                    new ScanThread(mapview, 6).start();
                    com.google.android.gms.maps.GoogleMap mapHolder = mapview.fragmentManager;
                    com.google.common.cache.s_2 loadedListener = new com.google.common.cache.s_2(mapview, 3);
                    // Registers the loaded listener with the map.
                    mapHolder.setOnMapLoadedCallback(loadedListener);
                    return;
                }
            }
            case 12: {
                // Advances every registered spring animation by one frame and schedules the next frame if needed.
                SpringFrameHandler handler = (SpringFrameHandler) ((SpringFrameHandler) target).dispatcher.owner;
                // Two clock readings are taken. uptimeMillis stamps each motion's lastFrameTime,
                // and currentTime decides whether a delayed start has passed.
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList callbacks = handler.callbacks;
                long currentTime = SystemClock.uptimeMillis();
                for (int index = 0; index < callbacks.size(); index++) {
                    SpringMotion motion = (SpringMotion) callbacks.get(index);
                    if (motion != null) {
                        SimpleMap delays = handler.delayedStartTimes;
                        Long startTime = (Long) delays.get(motion);
                        // A delayed motion waits while its start time is at or after now. With
                        // start 1000 and now 1000 it still waits. At now 1001 the entry is removed
                        // and the motion steps from this frame on.
                        if (startTime != null) {
                            if (startTime >= currentTime) {
                                continue;
                            }
                            delays.remove(motion);
                        }
                        long lastFrameTime = motion.lastFrameTime;
                        // lastFrameTime 0 marks a motion with no frame yet. Its first frame only
                        // records the time and publishes the current value, so nothing is
                        // integrated over the time since boot.
                        if (lastFrameTime == 0L) {
                            motion.lastFrameTime = uptimeMillis;
                            motion.setValue(motion.value);
                        } else {
                            motion.lastFrameTime = uptimeMillis;
                            float durationScale = SpringMotion.getHandler().durationScale;
                            // Elapsed time is divided by the animator duration scale: 32 ms at
                            // scale 2 gives 16 ms. A scale of 0 (animations off) uses
                            // Integer.MAX_VALUE ms instead of dividing by zero.
                            long deltaTime = durationScale == 0.0F
                                    ? 2147483647L
                                    : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            boolean endRequested = motion.endRequested;
                            float pendingPosition = motion.pendingPosition;
                            boolean finished;
                            // An end request snaps straight to the final position, first adopting
                            // any pending target, and marks the motion finished without
                            // integrating.
                            if (endRequested) {
                                // Float.MAX_VALUE is the "no pending target" sentinel throughout.
                                // It is put back once a pending target has been used.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    motion.spring.finalPosition = pendingPosition;
                                    motion.pendingPosition = Float.MAX_VALUE;
                                }
                                motion.value = (float) motion.spring.finalPosition;
                                motion.velocity = 0.0F;
                                motion.endRequested = false;
                                finished = true;
                            } else {
                                SpringParams spring = motion.spring;
                                float value = motion.value;
                                float velocity = motion.velocity;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    // A pending target splits the step: the first half integrates
                                    // toward the old final position, the second toward the new
                                    // one. For example, deltaTime 17 gives two 8 ms halves, and
                                    // one millisecond is lost to integer division.
                                    long halfDelta = deltaTime / 2L;
                                    MotionState halfState = spring.updateValues(value, velocity, halfDelta);
                                    SpringParams updatedSpring = motion.spring;
                                    updatedSpring.finalPosition = motion.pendingPosition;
                                    motion.pendingPosition = Float.MAX_VALUE;
                                    MotionState state = updatedSpring.updateValues(halfState.value, halfState.velocity, halfDelta);
                                    motion.value = state.value;
                                    motion.velocity = state.velocity;
                                } else {
                                    MotionState state = spring.updateValues(value, velocity, deltaTime);
                                    motion.value = state.value;
                                    motion.velocity = state.velocity;
                                }
                                // -3.4028235E38F is -Float.MAX_VALUE, so this and the next line
                                // keep the value inside the finite float range.
                                motion.value = Math.max(motion.value, -3.4028235E38F);
                                float clampedValue = motion.value = Math.min(motion.value, Float.MAX_VALUE);
                                float currentVelocity = motion.velocity;
                                SpringParams currentSpring = motion.spring;
                                currentSpring.getClass();
                                // The motion settles only when both its speed and its distance to
                                // the final position are strictly below their thresholds. It then
                                // snaps exactly onto the target with zero velocity.
                                if (!(Math.abs(currentVelocity) < currentSpring.velocityThreshold)
                                        || !(Math.abs(clampedValue - (float) currentSpring.finalPosition) < currentSpring.valueThreshold)) {
                                    finished = false;
                                } else {
                                    motion.value = (float) motion.spring.finalPosition;
                                    motion.velocity = 0.0F;
                                    finished = true;
                                }
                            }
                            motion.value = Math.min(motion.value, Float.MAX_VALUE);
                            // The value is clamped again because the end-request branch skips the
                            // first clamp. setValue then publishes it on every stepped frame,
                            // finished or not.
                            motion.setValue(motion.value = Math.max(motion.value, -3.4028235E38F));
                            if (finished) {
                                ArrayList endListeners = motion.endListeners;
                                // On finish, the slot in the handler's list is set to null instead
                                // of removed, so a list walked by index does not shift. listDirty
                                // asks for compaction later.
                                motion.running = false;
                                SpringFrameHandler owner = SpringMotion.getHandler();
                                owner.delayedStartTimes.remove(motion);
                                ArrayList ownerCallbacks = owner.callbacks;
                                int motionIndex = ownerCallbacks.indexOf(motion);
                                if (motionIndex >= 0) {
                                    ownerCallbacks.set(motionIndex, null);
                                    owner.listDirty = true;
                                }
                                // Resetting lastFrameTime makes a later restart take the
                                // first-frame path again.
                                motion.lastFrameTime = 0L;
                                motion.startValueSet = false;
                                for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                                    if (endListeners.get(listenerIndex) != null) {
                                        endListeners.get(listenerIndex).getClass();
                                        y_2.q();
                                        return;
                                    }
                                }
                                // Null listeners are removed from the end backward, so removals
                                // never shift entries still to be checked.
                                for (int listenerIndex = endListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                                    if (endListeners.get(listenerIndex) == null) {
                                        endListeners.remove(listenerIndex);
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction runs only after the loop and only when some slot was nulled. It also
                // walks backward, for the same index reason.
                if (handler.listDirty) {
                    for (int size = callbacks.size() - 1; size >= 0; size--) {
                        if (callbacks.get(size) == null) {
                            callbacks.remove(size);
                        }
                    }
                    // Once the list is empty on API 33 or later, the duration-scale change
                    // listener is unregistered and the holder's reference dropped.
                    if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        androidx.emoji2.text.r_2 scaleListenerHolder = handler.scaleListenerHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((ScaleChangeListener) scaleListenerHolder.a);
                        scaleListenerHolder.a = null;
                    }
                    handler.listDirty = false;
                }
                // While any callback remains, the handler's frame runnable is posted for the next
                // frame, so this case repeats each frame. An empty list stops the cycle.
                if (callbacks.size() > 0) {
                    androidx.emoji2.text.r_2 choreographerHolder = handler.choreographerHolder;
                    d_2 frameRunnable = handler.frameRunnable;
                    ((Choreographer) choreographerHolder.a).postFrameCallback(new FrameCallbackAdapter(frameRunnable, 0));
                    return;
                }
                return;
            }
            case 13:
                MaterialButton.a((MaterialButton) target);
                return;
            case 14: {
                SheetSlideHelper sheetSlideHelper = (SheetSlideHelper) target;
                // scheduled is cleared before anything else, so the helper counts as unscheduled
                // whichever branch follows.
                sheetSlideHelper.scheduled = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sheetSlideHelper.sheet;
                AnimatingState animatingState = sideSheetBehavior.n;
                if (animatingState == null || !animatingState.continueSettling()) {
                    if (sideSheetBehavior.k == 2) {
                        sideSheetBehavior.x(sheetSlideHelper.pendingOffset);
                    }
                    return;
                }
                sheetSlideHelper.onSlide(sheetSlideHelper.pendingOffset);
                return;
            }
            case 15: {
                // Falls back to a plain recreate whenever the reflective relaunch is unavailable or fails.
                Activity activity = (Activity) target;
                // A finishing activity is left alone, and nothing is recreated.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreator.mainHandler;
                    Method method = ActivityRecreator.relaunchMethod;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // API 28 and later always use the public recreate().
                    if (sdkInt >= 28) {
                        activity.recreate();
                        return;
                    }
                    try {
                        // On API 26 and 27 the reflective relaunch needs method. Without it, or
                        // without either ActivityRecreator stop method, the code falls back to
                        // recreate().
                        if (sdkInt == 26 || sdkInt == 27) {
                            if (method == null) {
                                activity.recreate();
                                return;
                            }
                        }
                        if (ActivityRecreator.stopMethod == null && ActivityRecreator.stopMethodFallback == null) {
                            activity.recreate();
                            return;
                        }
                        // The activity token and the main-thread object are both read
                        // reflectively. A null for either falls back to recreate().
                        Object token = ActivityRecreator.tokenField.get(activity);
                        if (token == null) {
                            activity.recreate();
                            return;
                        }
                        Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                        if (activityThread == null) {
                            activity.recreate();
                            return;
                        }
                        Application application = activity.getApplication();
                        // The callbacks object is registered before the relaunch. A TaskRunnable
                        // of kind 26 carrying the token is then posted to the main handler, which
                        // runs it later from its queue.
                        ActivityCallbacks activityCallbacks = new ActivityCallbacks(activity);
                        application.registerActivityLifecycleCallbacks(activityCallbacks);
                        handler.post(new TaskRunnable(activityCallbacks, 26, token, false));
                        try {
                            if (sdkInt == 26 || sdkInt == 27) {
                                // Nine arguments are passed by position to the reflective method:
                                // the token first, then only null, 0 or false values.
                                method.invoke(activityThread, new Object[]{token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                            } else {
                                activity.recreate();
                            }
                        } catch (Throwable th) {
                            // A TaskRunnable of kind 27 with the application and the callbacks is
                            // posted on both the success and the failure path. A failure is
                            // rethrown to the outer catch, which falls back to recreate().
                            handler.post(new TaskRunnable(application, 27, activityCallbacks, false));
                            throw th;
                        }
                        handler.post(new TaskRunnable(application, 27, activityCallbacks, false));
                        return;
                    } catch (Throwable unused) {
                        activity.recreate();
                        return;
                    }
                } else {
                    return;
                }
            }
            case 16:
                ((CarouselLayoutManager) target).V0();
                return;
            case 17:
                ((ClearTextIconHandler) target).animateIcon(true);
                return;
            case 18: {
                DropdownIconHandler dropdownIconHandler = (DropdownIconHandler) target;
                // The checked state and the dropdownShowing flag both take the popup's current
                // visibility, so the two stay in step.
                boolean isPopupShowing = dropdownIconHandler.autoCompleteView.isPopupShowing();
                dropdownIconHandler.setChecked(isPopupShowing);
                dropdownIconHandler.dropdownShowing = isPopupShowing;
                return;
            }
            case 19:
                ((TextInputLayout) target).e.requestLayout();
                return;
            case 20: {
                ExtendedFile extendedFile = (ExtendedFile) target;
                Context context = extendedFile.appContext;
                // Only the literal "%1" in the message is replaced with the file name. This is
                // text replacement, not String.format, so any other placeholder stays unchanged.
                Toast.makeText(context, context.getString(R.string.outOfMemory).replace("%1", extendedFile.getName()), (int) Toast.LENGTH_LONG).show();
                return;
            }
            case 21: {
                pn source = (pn) target;
                ((EventStore) source.d).schedule(new com.google.common.cache.s_2(source, 9));
                return;
            }
            case 22: {
                BaseActivity baseActivity = (BaseActivity) target;
                ErrorDialogQueue errorDialogQueue = ErrorDialogQueue.INSTANCE;
                // The queue holds the activity through a WeakReference, so it does not keep the
                // activity alive. The reference is replaced on every run before the next queued
                // error is shown.
                errorDialogQueue.activityRef = new WeakReference<>(baseActivity);
                errorDialogQueue.showNextError();
                return;
            }
            case 23:
                ((ActionRunnable) target).run();
                return;
            default: {
                OverlayTransition transition = (OverlayTransition) target;
                OverlayListener listener = (OverlayListener) transition.listener;
                // Without a listener the overlay change is dropped. Otherwise it is reported with
                // true as the last argument.
                if (listener != null) {
                    listener.onOverlayChanged((OverlayView) (FrameLayout) transition.overlay, (FrameLayout) transition.container, true);
                    return;
                }
                return;
            }
        }
    }
}
