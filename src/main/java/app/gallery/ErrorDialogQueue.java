/*
 * Shows queued error entries one at a time as debug dialogs in the weakly held activity; each
 * entry holds a title at 0 and a body at 1. The dismiss listener clears the visible flag and calls
 * showNextError again, so the queue drains one dialog per dismissal.
 */
package app.gallery;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.tssystems.photomate3.R;
import com.elrelia.component.activity.ClickDispatcher;

import dialog.DialogBuilder;
import alert.AlertParams;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

public final class ErrorDialogQueue {
	public WeakReference<Activity> activityRef = new WeakReference<>(null);
	public boolean visible;
	public final ArrayDeque<String[]> queue = new ArrayDeque<>();
	public static final ErrorDialogQueue INSTANCE = new ErrorDialogQueue();

	public final void showNextError() {
		if (!visible && !queue.isEmpty()) {
			final Activity activity = activityRef.get();
			// With no live activity the entry stays queued for a later call.
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				return;
			}
			final String[] entry = (String[]) queue.poll();
			final String copyText = entry[0] + "\n\n" + entry[1];
			final TextView tv = new TextView(activity);
			tv.setText(entry[1]);
			tv.setTextIsSelectable(true);
			tv.setTypeface(Typeface.MONOSPACE);
			tv.setTextSize(10);
			final int paddingPx = e9_2.a(activity, 12.0f);
			tv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			final ScrollView scroll = new ScrollView(activity);
			scroll.addView(tv);
			// Set before show, so a call made in the meantime does not open a second dialog.
			visible = true;
			try {
				final DialogBuilder builder = new DialogBuilder(activity);
				final AlertParams params = (AlertParams) builder.params;
				params.title = "Debug: " + entry[0];
				params.view = scroll;
				builder.setPositiveButton(R.string.ok, null);
				builder.setNeutralButton(android.R.string.copy, new ClickDispatcher(activity, 16, copyText));
				params.onDismissListener = new DismissListener(this);
				builder.show();
			} catch (final RuntimeException e) {
				// On failure the entry goes back to the head, which keeps the order, and the flag
				// is cleared so a later call can retry.
				visible = false;
				queue.addFirst(entry);
			}
		}
	}
}
