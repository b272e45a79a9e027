/*
 * Runs a full-screen slideshow over a folder given by the "path" extra, starting at the "start"
 * extra or at the file saved before a restart. onCreate sets up the window, controls and a
 * two-thread executor, then starts a worker thread for the folder and a 30 ms timer. Navigation
 * runs through navigateBy, which asks navigator for the next index, and then showImage, which uses
 * a cached bitmap or queues a BitmapLoadTask. After that, showBitmap animates the change, trims
 * the cache and schedules the next advance and a preload. _bitmaps is shared with worker threads,
 * and every access here synchronizes on it.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import app.filebrowser.ExtendedFile;
import app.gallery.ViewHelper;
import com.google.android.gms.internal.ads.o11;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class diashow extends BaseActivity implements GalleryHost {
	public static final int DEFAULT_INDEX = 0;

	/**
	 * Images indexed the same way as navigator's indices; showImage does nothing while this is
	 * null.
	 */
	public ArrayList files;

	// decoder cache
	public final HashMap _bitmaps = new HashMap();

	/**
	 * Created in onCreate and cancelled in onDestroy.
	 */
	public Timer timer;

	public BitmapData currentPreviewBitmapData;

	/**
	 * Display time per image in milliseconds. onCreate replaces the default with the
	 * "slideshowTime" seconds times 1000, e.g. "6" gives 6000. A non-numeric setting makes
	 * parseInt throw.
	 */
	public int intervalMs = 6000;

	/**
	 * Set to floor(random*6) on each showBitmap; random is below 1, so the value is always 0 to 5.
	 */
	public int animationIndex = 0;

	/**
	 * Gates the preload at the end of showBitmap.
	 */
	public boolean autoAdvance = true;

	public View controlsView;

	public ImageButton playPauseButton;

	/**
	 * Runs advanceRunnable and hideControlsRunnable; onDestroy removes both, so neither fires
	 * after destruction.
	 */
	public final o11 handler = new o11(this, 1);

	/**
	 * Posted intervalMs after an image appears; every post is preceded by a removeCallbacks, so at
	 * most one advance is pending.
	 */
	public final DiashowDelayedAction advanceRunnable = new DiashowDelayedAction(this, 0);

	/**
	 * Posted 3000 ms out by scheduleHideControls.
	 */
	public final DiashowDelayedAction hideControlsRunnable = new DiashowDelayedAction(this, 1);

	public final MultiGestureListener gestureListener = new MultiGestureListener(this, 1);

	/**
	 * Decided on ACTION_DOWN and kept for the rest of the gesture: true when the press landed
	 * inside the visible controls.
	 */
	public boolean touchInPreview;

	public GestureDetector gestureDetector;

	/**
	 * Runs foreground loads and preloads. shutdownNow in onDestroy also interrupts tasks already
	 * running.
	 */
	public ExecutorService executor;

	/**
	 * Volatile so that worker threads see the change. Once true, navigateBy, showImage, setPaused
	 * and showBitmap stop scheduling further work.
	 */
	public volatile boolean finished = false;

	/**
	 * Self reference set in onCreate; used as the context for the settings intent and for
	 * AnimationUtils.
	 */
	public diashow activity;

	/**
	 * Kind 4 worker for the folder and start file, run at priority 8 (above Thread.NORM_PRIORITY
	 * 5) and interrupted in onDestroy.
	 */
	public DevelopWorkerThread processingTask;

	public volatile boolean paused;

	// load generation counter, passed to each load task
	public int requestCounter;

	/**
	 * The file currently shown. It is saved across restarts and returned to the caller as the
	 * "image" extra.
	 */
	public ExtendedFile currentFile;

	/**
	 * Holds the folder being shown, not a file; getCurrentFolder returns it.
	 */
	public ExtendedFile initialFile;

	/**
	 * a(step) gives the index step positions away, or a negative value when there is none; c holds
	 * the current index and is updated by navigateBy. navigateBy does nothing while this is null.
	 */
	public com.google.android.gms.internal.ads.f1_2 navigator;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		final int[] themes = Preferences.themes;
		// Android applies a theme only if it is set before the window content is created, so this
		// precedes super.onCreate.
		setTheme(R.style.ThemeBlack);
		super.onCreate(savedInstanceState);

		// force landscape on phones
		if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

        applyMaximumBrightness();

		// Keeps the display awake and hides the system bars. Any failure is swallowed, so the
		// slideshow still starts.
		try {
			getWindow().getDecorView().setKeepScreenOn(true);
			ViewHelper.hideSystemBars(this);
		} catch (Throwable e){}

		final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(diashow.this);
		intervalMs = Integer.parseInt(defaultPreferences.getString("slideshowTime", "6")) * 1000;
		activity = this;
		final Intent intent = getIntent();
		// Without an intent or a "path" extra, the activity closes at once with RESULT_OK and an
		// empty result, before any layout is inflated.
		if (intent == null) {
			finishWithResult();
			return;
		}
		final String folderPath = intent.getStringExtra("path");
		if (folderPath == null) {
			finishWithResult();
			return;
		}

		ViewHelper.setTintedContentView(this, R.layout.diashow);
		// Any failure while adjusting the action bar is ignored, so it cannot stop the slideshow
		// from opening.
		try{
			final f.a0_2 actionBar = t();
			if(!actionBar.p){
				actionBar.p = true;
				actionBar.f(false);
			}
		}catch(Throwable t){

		}

		// Two threads let a foreground load and a preload run at the same time.
		executor = Executors.newFixedThreadPool(2);
		gestureDetector = new GestureDetector(this, gestureListener);

		controlsView = findViewById(R.id.slideshowControls);
		playPauseButton = (ImageButton) findViewById(R.id.slideshowPlayPause);
		findViewById(R.id.slideshowPrev).setOnClickListener(new SlideshowClickListener(this, 0));
		findViewById(R.id.slideshowNext).setOnClickListener(new SlideshowClickListener(this, 1));
		findViewById(R.id.slideshowClose).setOnClickListener(new SlideshowClickListener(this, 2));
		playPauseButton.setOnClickListener(new SlideshowClickListener(this, 3));

		// Restoring the paused state here schedules no advance, since currentFile is still null.
		// Because paused is true, no hide is posted either, so the controls stay visible.
		if (savedInstanceState != null && savedInstanceState.getBoolean("paused")) {
			setPaused(true);
		}

		String startPath = intent.getStringExtra("start");
		// A file saved before a restart, for example after rotation, overrides the "start" extra.
		if (savedInstanceState != null && savedInstanceState.getString("currentFile") != null) {
			startPath = savedInstanceState.getString("currentFile");
		}

		final ExtendedFile directory = ExtendedFile.fromPath(this, folderPath);
		final ExtendedFile startFile = startPath == null ? null : ExtendedFile.fromPath(this, startPath);
		initialFile = directory;
		processingTask = new DevelopWorkerThread(this, 4, directory, startFile);
		processingTask.setPriority(8);
		processingTask.start();

		timer = new Timer();
        // First run after 1500 ms, then every 30 ms on the timer's own background thread, not the
        // UI thread.
        timer.schedule(new SlideshowFadeTask(this), 1500, 30);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		finished = true;
		handler.removeCallbacks(advanceRunnable);
		handler.removeCallbacks(hideControlsRunnable);
		if (timer != null) {
			timer.cancel();
		}
		if (processingTask != null) {
			processingTask.interrupt();
		}
		if (executor != null) {
			executor.shutdownNow();
		}
		// Cleared under the lock because load tasks may still be writing to the cache.
		synchronized(_bitmaps) {
			_bitmaps.clear();
		}
	}

	@Override
	public final boolean dispatchTouchEvent(final MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchInPreview = controlsView != null && controlsView.getVisibility() == View.VISIBLE && isTouchInView(controlsView, event);
		}
		if (touchInPreview) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				scheduleHideControls();
			}
		} else if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		final boolean handled = super.dispatchTouchEvent(event);
		return handled;
	}

	/**
	 * Compares the raw pointer position, truncated to int, with the view's global visible
	 * rectangle.
	 */
	private boolean isTouchInView(final View view, final MotionEvent event) {
		final Rect bounds = new Rect();
		view.getGlobalVisibleRect(bounds);
		return bounds.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * Restarts the 3 s countdown to hide the controls. While paused, any pending hide is cancelled
	 * and none is posted, so the controls stay up.
	 */
	public final void scheduleHideControls() {
		handler.removeCallbacks(hideControlsRunnable);
		if (!paused) {
			handler.postDelayed(hideControlsRunnable, 3000);
		}
	}

	/**
	 * Always cancels any pending advance. Resuming waits a full intervalMs rather than the
	 * remaining time, and schedules only if an image is shown and the slideshow has not finished.
	 * The controls are shown either way.
	 */
	public final void setPaused(final boolean paused) {
		this.paused = paused;
		handler.removeCallbacks(advanceRunnable);
		if (playPauseButton != null) {
			playPauseButton.setImageResource(paused ? R.drawable.ic_slideshow_play : R.drawable.ic_slideshow_pause);
			playPauseButton.setContentDescription(getString(paused ? R.string.slideshowResume : R.string.slideshowPause));
		}
		if (!paused && currentFile != null && !finished) {
			handler.postDelayed(advanceRunnable, intervalMs);
		}
		if (controlsView == null) {
			return;
		}
		controlsView.setVisibility(View.VISIBLE);
		scheduleHideControls();
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				navigateBy(1, true);
				return true;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				navigateBy(-1, true);
				return true;
			}
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE: {
				finishWithResult();
				return true;
			}
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				// Auto-repeat events are ignored, so holding the key toggles only once.
				if (event.getRepeatCount() == 0) {
					setPaused(!paused);
				}
				return true;
			}
			case KeyEvent.KEYCODE_MENU: {
				final Intent settingsIntent = new Intent(activity, Preferences.class);
				// The standard PreferenceActivity extra that opens the slideshow settings fragment
				// directly; the slideshow itself then closes.
				settingsIntent.putExtra(":android:show_fragment", Preferences.FragmentSlideshow.class.getName());
				startActivity(settingsIntent);
				finishWithResult();
				return true;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentFile != null) {
			outState.putString("currentFile", currentFile.toString());
		}
		outState.putBoolean("paused", paused);
	}

	/**
	 * A negative index from navigator ends the slideshow only when moving forward. For example,
	 * step 1 past the last image finishes, while step -1 on the first image is ignored.
	 */
	public final void navigateBy(final int step, final boolean userInitiated) {
		if (finished || navigator == null) {
			return;
		}
		final int nextIndex = navigator.a(step);
		if (nextIndex < 0) {
			if (step > 0) {
				finishWithResult();
			}
			return;
		}
		navigator.c = nextIndex;
		if (userInitiated && controlsView != null && controlsView.getVisibility() == View.VISIBLE) {
			scheduleHideControls();
		}
		showImage(navigator.c, step > 0, userInitiated);
	}

	/**
	 * Sets finished before finish(), so queued work stops at once. The "image" extra is omitted
	 * when nothing has been shown yet.
	 */
	public final void finishWithResult() {
		finished = true;
		final Intent resultIntent = new Intent();
		if (currentFile != null) {
			resultIntent.putExtra("image", currentFile.toString());
		}
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public final void showImage(final int fileIndex, final boolean forward, final boolean userInitiated) {
		if (finished || files == null) {
			return;
		}
		// Each call takes the next number, e.g. two quick taps give 7 and then 8. The load task
		// carries its own number.
		final int expectedRequest = ++requestCounter;
		handler.removeCallbacks(advanceRunnable);

		final BitmapData cachedBitmapData;
		synchronized (_bitmaps) {
			cachedBitmapData = (BitmapData) _bitmaps.get(fileIndex);
		}
		// A cached bitmap is shown synchronously; otherwise the decode runs on the executor. The
		// Integer key comes from autoboxing fileIndex.
		if (cachedBitmapData != null) {
			showBitmap(cachedBitmapData, fileIndex, forward, userInitiated);
			return;
		}

		final ExtendedFile imageFile = (ExtendedFile) files.get(fileIndex);
		final BitmapLoadTask task = new BitmapLoadTask(this, imageFile, expectedRequest, fileIndex, forward, userInitiated);
		executor.execute(task);

	}

	/**
	 * Resets transitionCount, then records the new image and trims the cache to it and its direct
	 * neighbours. For example, showing 5 with neighbours 4 and 6 keeps keys 4, 5 and 6 and drops
	 * 7. It then animates the change, schedules the next advance and preloads in the direction of
	 * travel.
	 */
	public final void showBitmap(final BitmapData bitmapData, final int fileIndex, final boolean forward, final boolean userInitiated) {
		transitionCount = 0;
		currentPreviewBitmapData = bitmapData;
		currentFile = (ExtendedFile) files.get(fileIndex);

		final Set neighbors = new HashSet();
		neighbors.add(fileIndex);
		final com.google.android.gms.internal.ads.f1_2 slideshowNavigator = navigator;
		final int backIndex = slideshowNavigator.a(-1);
		final int forwardIndex = navigator.a(1);
		if (backIndex >= 0) {
			neighbors.add(backIndex);
		}
		if (forwardIndex >= 0) {
			neighbors.add(forwardIndex);
		}
		synchronized (_bitmaps) {
			_bitmaps.put(fileIndex, bitmapData);
			_bitmaps.keySet().retainAll(neighbors);
		}

		final ExtendedImageView nextPreview = (ExtendedImageView) findViewById(R.id.preview);
		final ExtendedImageView previousPreview = (ExtendedImageView) findViewById(R.id.oldPreview);
		// The old preview takes the state, bitmap and matrix of the current preview, so it shows
		// the outgoing frame while the new image loads into preview.
		previousPreview.setVisibility(View.VISIBLE);

		previousPreview.reset();
		previousPreview.state = nextPreview.state;
		previousPreview.setImageBitmap(nextPreview.getXMPBitmap());
		previousPreview.setImageMatrix(nextPreview.getImageMatrix());
		previousPreview.postInvalidate();

		// If the effect matches no branch, both animations stay null: the new image appears
		// without an in-animation, and null is passed to the out-animation worker.
		final String effect = getTransitionEffect();

		Animation outAnimation = null;
		Animation inAnimation = null;

		if (effect.equals("fade") || effect.equals("fadesimple")) {
			inAnimation = loadAnimation(R.anim.fadein, userInitiated);
			outAnimation = loadAnimation(R.anim.fadeout, userInitiated);
		} else if (effect.equals("scale")) {
			inAnimation = loadAnimation(R.anim.scalein, userInitiated);
			outAnimation = loadAnimation(R.anim.scaleout, userInitiated);
		} else if (effect.equals("move")) {

			inAnimation = loadAnimation(forward ? R.anim.movein : R.anim.movein_back, userInitiated);
			outAnimation = loadAnimation(R.anim.moveout, userInitiated);
		} else if (effect.equals("push")) {
			inAnimation = loadAnimation(forward ? R.anim.pushin : R.anim.pushin_back, userInitiated);
			outAnimation = loadAnimation(forward ? R.anim.pushout : R.anim.pushout_back, userInitiated);
		} else if (effect.equals("rotate")) {
			inAnimation = loadAnimation(forward ? R.anim.rotatein : R.anim.rotatein_back, userInitiated);
			outAnimation = loadAnimation(forward ? R.anim.rotateout : R.anim.rotateout_back, userInitiated);
		} else if (effect.equals("smooth")) {
			inAnimation = loadAnimation(forward ? R.anim.smoothin : R.anim.smoothin_back, userInitiated);
			outAnimation = loadAnimation(forward ? R.anim.smoothout : R.anim.smoothout_back, userInitiated);
		} else if (effect.equals("depth")) {
			inAnimation = loadAnimation(forward ? R.anim.depthin : R.anim.depthin_back, userInitiated);
			outAnimation = loadAnimation(forward ? R.anim.depthout : R.anim.depthout_back, userInitiated);
		} else if (effect.equals("parallax")) {
			inAnimation = loadAnimation(forward ? R.anim.parallaxin : R.anim.parallaxin_back, userInitiated);
			outAnimation = loadAnimation(forward ? R.anim.parallaxout : R.anim.parallaxout_back, userInitiated);
		}

		// Same view as nextPreview, since both come from R.id.preview.
		final ExtendedImageView ivPreview = (ExtendedImageView) findViewById(R.id.preview);
		ivPreview.setViewType(3);
		ivPreview.setScaleFactor(1);
		ivPreview.setImageBitmapData(currentPreviewBitmapData);
		ivPreview.setFitImage(true);

		nextPreview.clearAnimation();

		// animate the new image in
		if (inAnimation != null) {
			nextPreview.startAnimation(inAnimation);
		}

		// animate the previous image out
		final DevelopWorkerThread outAnimationTask = new DevelopWorkerThread(this, 3, previousPreview, outAnimation);
		outAnimationTask.start();

		animationIndex = (int) Math.floor(Math.random() * 6);

		// only run slideshow image timer if we're not paused
		if (!paused) {
			handler.postDelayed(advanceRunnable, intervalMs);
		}
		// Preloads one image further in the direction of travel; e.g. moving forward onto 5
		// preloads 6. The early return inside the lock skips the load when the image is already
		// cached.
		if (autoAdvance && !finished) {
			final com.google.android.gms.internal.ads.f1_2 preloadNavigator = navigator;
			if (preloadNavigator != null) {
				final int preloadIndex = preloadNavigator.a(forward ? 1 : -1);
				if (preloadIndex >= 0 && preloadIndex != fileIndex) {
					synchronized (_bitmaps) {
						if (_bitmaps.containsKey(preloadIndex)) {
							return;
						}
					}
					final ExtendedFile preloadFile = (ExtendedFile) files.get(preloadIndex);
					executor.execute(new BackgroundTask(this, preloadFile, preloadIndex, 3));
				}
			}
		}

	}

	/**
	 * The default is "smooth". For "random", the pick excludes the first and last array entries:
	 * with 10 entries the index is floor(random*8)+1, which is 1 to 8.
	 */
	public final String getTransitionEffect() {
		final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(diashow.this);
		String effect = defaultPreferences.getString("slideshowFX", "smooth");
		if (effect.equals("random")) {
			final String[] items = getResources().getStringArray(R.array.slideshowFX_id);
			effect = items[(int) (Math.random() * (items.length - 2)) + 1];
		}
		return effect;
	}

	/**
	 * User-initiated changes get a fixed 450 ms duration; automatic ones keep the duration from
	 * the animation resource.
	 */
	public final Animation loadAnimation(final int resId, final boolean userInitiated) {
		final Animation animation = AnimationUtils.loadAnimation(activity, resId);
		if (userInitiated) {
			animation.setDuration(450L);
		}
		return animation;
	}

	@Override
	public final LibraryFilter getLibraryFilter() {
		return null;
	}

	@Override
	public final ExtendedFile getBrowseFilters() {
		return currentFile;
	}

	@Override
	public final ExtendedFile getCurrentFolder() {
		return initialFile;
	}

	/**
	 * Reset to 0 by each showBitmap.
	 */
	public int transitionCount;
}
