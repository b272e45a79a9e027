/*
 * Collects shareable URIs for a list of files on a worker thread and delivers the list once on the
 * UI thread.
 */
package filebrowser;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.filebrowser.ExtendedFile;
import app.filebrowser.ListConsumer;

/**
 * Turns files into content URIs another app may read, off the UI thread, and hands the list to the
 * consumer on the UI thread. Files that are not local (network shares) are first copied to a temp
 * file, because a receiving app cannot open them.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void share(final Activity activity, final List<ExtendedFile> files, final ListConsumer consumer) {
        // Copying network files can take long, so the loop runs off the UI thread on a new,
        // unpooled thread for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<>();
                for (ExtendedFile file : files) {
                    // Null entries are skipped rather than failing the whole share.
                    if (file == null) {
                        continue;
                    }
                    ExtendedFile shared = file;
                    if (!file.isLocal()) {
                        shared = ExtendedFile.createTemp(activity, file);
                        // If the copy fails, that file is skipped, so the delivered list can be
                        // shorter than the input.
                        if (!ExtendedFile.copyFile(activity, file, shared, -1, null)) {
                            continue;
                        }
                    }
                    Uri uri = shared.getUri();
                    // A file without a URI is likewise left out.
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
                // Delivered even when the list is empty, so the consumer always gets exactly one
                // call.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        consumer.deliver(uris);
                    }
                });
            }
        }).start();
    }
}
