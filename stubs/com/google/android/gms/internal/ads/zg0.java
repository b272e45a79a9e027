package com.google.android.gms.internal.ads;

import com.google.android.material.chip.Chip;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Material Components' CheckableGroup (merged by R8 into this name): the checked
 * chips of a ChipGroup. a checks a chip, f unchecks it (b: a selection is required), e tells the
 * group's listener that the checked set changed.
 */
public final class zg0 {
    public final Set<Integer> checked = new LinkedHashSet<>();
    public boolean b;
    public boolean singleSelection;
    public Runnable listener;

    /** Adds the chip; with single selection the others are unchecked. False if already checked. */
    public final boolean a(Chip chip) {
        int id = chip.getId();
        if (checked.contains(id)) {
            return false;
        }
        if (singleSelection) {
            // Only the ids are forgotten; Material's CheckableGroup also sets the other chips
            // unchecked, here they keep their checked state.
            checked.clear();
        }
        checked.add(id);
        return true;
    }

    /** Removes the chip unless it is the last one and a selection is required. */
    public final boolean f(Chip chip, boolean selectionRequired) {
        int id = chip.getId();
        if (!checked.contains(id)) {
            return false;
        }
        if (selectionRequired && checked.size() == 1) {
            chip.setChecked(true);
            return false;
        }
        checked.remove(id);
        return true;
    }

    public final void e() {
        if (listener != null) {
            listener.run();
        }
    }
}
