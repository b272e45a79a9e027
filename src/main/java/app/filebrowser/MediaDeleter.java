package app.filebrowser;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;


/**
 * Deletes images through the MediaStore, asking the user for consent where needed.
 * <p>From API 30 a single delete request covers the whole list; below that the images
 * are deleted one by one and a RecoverableSecurityException starts the consent dialog
 * for that image. The result arrives in {@link #onActivityResult}.
 */
public abstract class MediaDeleter
{
    /**
     * Request code shared by the batch request and every consent dialog, so onActivityResult can
     * tell them apart from other results.
     */
    private static final int DELETE_REQUEST = 53211;

    /** Runs once after the delete sequence if at least one image was deleted. */
    public static Runnable pendingCallback;
    /** Activity of the current delete sequence. */
    public static Activity activity;
    /** Uri whose consent dialog is currently shown. */
    public static Uri pendingUri;
    /** Whether at least one delete of the current sequence succeeded. */
    public static boolean deletedAny;
    /** Uris still to be deleted one by one. */
    public static final ArrayList queue = new ArrayList();

    /**
     * Starts deleting the MediaStore entries of the given images.
     *
     * @return true if the delete sequence was started; callback then runs at its end if
     * something was deleted. false if nothing could be deleted through the MediaStore.
     */
    public static boolean deleteImages(Activity activity, ArrayList images, Runnable callback)
    {
        if (activity == null)
        {
            return false;
        }

        ArrayList uris = new ArrayList();
		int i = 0, n = images.size();
        for (; i < n; i++) {
            ExtendedFile candidate = (ExtendedFile) images.get(i);
            Uri uri = null;
            if (candidate != null) {
                // A media id of 0 or more builds a MediaStore uri. Otherwise only plain content
                // uris that have no documentFile are accepted.
                if (candidate.mediaId >= 0L) {
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, candidate.mediaId);
                } else if (candidate.uri != null && "content".equals(candidate.uri.getScheme())
                        && candidate.documentFile == null) {
                    uri = candidate.uri;
                }
            }
            if (uri != null)
            {
                uris.add(uri);
            }
        }
        if (uris.isEmpty()) {
            return false;
        }

        ContentResolver resolver = activity.getContentResolver();
        pendingCallback = callback;
        MediaDeleter.activity = activity;
        queue.clear();
        pendingUri = null;
        deletedAny = false;

        // From API 30 one system dialog covers all uris. Success is known only once
        // onActivityResult reports RESULT_OK.
        if (Build.VERSION.SDK_INT >= 30) { // Android 11 - batch path
            try
            {
                PendingIntent pi = MediaStore.createDeleteRequest(resolver, uris);
                IntentSender sender = pi.getIntentSender();
                activity.startIntentSenderForResult(
                        sender,
                        DELETE_REQUEST, null, 0, 0, 0);
                return true;
            } catch (Throwable t) {
                Log.d("MediaStoreDelete", "createDeleteRequest failed: " + t);
                // On failure all state is reset so no stale callback or activity is kept.
                pendingCallback = null;
                MediaDeleter.activity = null;
                queue.clear();
                pendingUri = null;
                deletedAny = false;
                return false;
            }
        } else { // below Android 11 - one at a time
            // Below API 30 the uris are deleted in order. A consent dialog pauses the queue until
            // onActivityResult resumes it.
            queue.addAll(uris);
            drainQueue(resolver);
            return true;
        }
    }

    /**
     * Handles the result of a consent dialog: retries the pending delete if it was
     * granted, continues with the queue and finishes the sequence once nothing is left.
     *
     * @return false if the request code does not belong to this class.
     */
    public static boolean onActivityResult(int requestCode, int resultCode) {
        if (requestCode != DELETE_REQUEST) {
            return false;
        }
        Context context = activity;
        Uri retryUri = pendingUri;
        // A pending uri means this result is for a single consent dialog; without one it is the
        // batch result.
        if (retryUri != null && context != null) {
            pendingUri = null;
            if (resultCode == Activity.RESULT_OK) {
                try {
                    context.getContentResolver().delete(retryUri, null, null);
                    deletedAny = true;
                } catch (Throwable t) {
                    Log.d("MediaStoreDelete", "retry delete failed for " + retryUri + ": " + t);
                }
            }
            // Returns early so the callback waits until the rest of the queue has been drained.
            if (!queue.isEmpty()) {
				drainQueue(context.getContentResolver());
				return true;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // batch request accepted
            deletedAny = true;
        }
		// sequence finished: reset the state before running the callback
		Runnable cb = pendingCallback;
		boolean bDoCallback = deletedAny;
		pendingCallback = null;
		MediaDeleter.activity = null;
		queue.clear();
		pendingUri = null;
		deletedAny = false;
		if (cb != null && bDoCallback) {
			cb.run();
		}
        return true;
    }

    /**
     * Deletes the queued uris one by one. Stops when a consent dialog is started;
     * once the queue is empty the sequence is finished.
     */
    public static void drainQueue(ContentResolver resolver) {
        while (!queue.isEmpty()) {
            Uri image = (Uri) queue.remove(0);
            try {
                resolver.delete(image, null, null);
                deletedAny = true;
            } catch (RecoverableSecurityException recoverableError) {
                try {
                    RemoteAction userAction = recoverableError.getUserAction();
                    IntentSender sender = userAction.getActionIntent().getIntentSender();
                    pendingUri = image;
                    activity.startIntentSenderForResult(sender, DELETE_REQUEST, null, 0, 0, 0);
                    return;
                } catch (Throwable notStartableError) {
                    Log.d("MediaStoreDelete", "startIntentSender failed: " + notStartableError);
                }
            } catch (Throwable t) {
                Log.d("MediaStoreDelete", "delete failed for " + image + ": " + t);
            }
        }
		// The queue is empty here, so the sequence ends just as it does in onActivityResult.
		Runnable cb = pendingCallback;
		boolean bDoCallback = deletedAny;
		pendingCallback = null;
		activity = null;
		queue.clear();
		pendingUri = null;
		deletedAny = false;
		if (cb != null && bDoCallback) {
			cb.run();
		}
    }
}
