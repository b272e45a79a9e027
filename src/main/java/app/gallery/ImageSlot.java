package app.gallery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import app.filebrowser.ExtendedFile;

/**
 * Pairs an item with a cancel flag and a one-permit semaphore that lets only one holder work on
 * the slot at a time.
 */
public final class ImageSlot {
    public boolean cancelled = false;
    public final ExtendedFile item;
    public final Semaphore gate = new Semaphore(1);

    public ImageSlot(ExtendedFile item) {
        this.item = item;
    }

    /**
     * A null list gives null rather than an empty list; every element must be an ExtendedFile.
     */
    public static ArrayList wrapAll(List wiper) {
     if (wiper == null)
            return null;
        ArrayList slots = new ArrayList();
        Iterator it = wiper.iterator();
        while (it.hasNext()) {
            slots.add((Object) new ImageSlot((ExtendedFile) it.next()));
        }
        return slots;
    }
}
