/*
 * Declares the one callback for handing an adapter a fresh file list.
 */
package app.gallery2;

import java.util.List;

/**
 * Implemented by adapters that can be given a new list of files to show.
 */
public interface PcHelloTask {
    void updateList(List list);
}
