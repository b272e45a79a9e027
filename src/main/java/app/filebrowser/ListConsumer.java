package app.filebrowser;

import java.util.ArrayList;

/**
 * Receives a file listing, such as the one removeStaleTemps returns.
 */
public interface ListConsumer {
    void deliver(ArrayList<FTPFile> list);
}
