/*
 * Computes the index a given number of steps from the current one, wrapping at both ends when loop
 * is set and otherwise stopping at them.
 */
package com.google.android.gms.internal.ads;

/**
 * Position of the slideshow in its list: c is the current index among size items; with loop the
 * show wraps around at either end.
 */
public final class f1_2 {
    public final int size;
    public int c;
    public final boolean loop;

    public f1_2(int size, int index, boolean loop) {
        this.size = size;
        this.c = index;
        this.loop = loop;
    }

    /** The index step items away from the current one, or -1 where there is none. */
    public int a(int step) {
        if (size == 0) {
            return -1;
        }
        int index = c + step;
        if (loop) {
            // The second modulo brings negative results back into range. With size 5 and c 0, step
            // -1 gives ((-1 % 5) + 5) % 5 = 4.
            return ((index % size) + size) % size;
        }
        // Without loop, c 4 of 5 with step 1 gives 5, which is out of range, so -1 is returned.
        return index < 0 || index >= size ? -1 : index;
    }
}
