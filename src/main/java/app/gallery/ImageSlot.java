package app.gallery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import app.filebrowser.ExtendedFile;

/**
 * Pairs a file with a selection flag and a one-permit semaphore that lets only one holder work on
 * the slot at a time.
 */
public final class ImageSlot {
    public boolean selected = false;
    public final ExtendedFile file;
    public final Semaphore gate = new Semaphore(1);

    public ImageSlot(ExtendedFile file) {
        this.file = file;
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
