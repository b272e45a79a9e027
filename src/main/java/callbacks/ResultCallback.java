/*
 * Reports the outcome of a background job on the main thread, branching on the boolean result;
 * every kind is handled as a delete.
 */
package callbacks;

import android.content.Context;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import app.filebrowser.DeleteImageThread;
import app.filebrowser.DeleteSuccessRunnable;

/**
 * Posted to the main thread with the result of a background job. Kind 1: a DeleteImageThread;
 * success is reported by DeleteSuccessRunnable, a failure with a Toast and then the listener.
 */
public final class ResultCallback implements Runnable {

	public final Object source;
	public final boolean result;
	public final int kind;

	public ResultCallback(Object source, boolean result, int kind) {
		this.source = source;
		this.result = result;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 1:
			default: {
				DeleteImageThread thread = (DeleteImageThread) source;
				if (result) {
					// On success it delegates to DeleteSuccessRunnable, which runs inline here
					// rather than being posted again.
					new DeleteSuccessRunnable(thread.host, thread.image, thread.refreshAfter, thread.listener).run();
				} else {
					Context context = (Context) thread.host.context;
					Toast.makeText(context, context.getString(R.string.errorDelete) + " " + thread.image.getName(), Toast.LENGTH_LONG).show();
					// After a failure the original listener still gets the dialog and the button
					// index, so the caller's flow continues.
					thread.listener.onClick(thread.dialog, thread.which);
				}
				break;
			}
		}
	}
}
