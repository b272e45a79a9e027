/*
 * Receives each new file list published by a loader.
 */
package gallery;

import java.util.List;

/** Told about each file list an ImageListLoader publishes (app.dispatch2.TaskRunnable kind 7). */
public interface ItemsListener {
    void onItemsChanged(List items);
}
