package app.filebrowser;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Receives the file uris that StorageUtils.prepareDownload delivers.
 */
public interface ListConsumer {
    void deliver(ArrayList<Uri> list);
}
