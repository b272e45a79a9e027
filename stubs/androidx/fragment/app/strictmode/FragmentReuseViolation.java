package androidx.fragment.app.strictmode;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for androidx.fragment.app.strictmode.FragmentReuseViolation: a fragment instance was
 * added again after it was removed.
 */
public final class FragmentReuseViolation extends Violation {
    public final String previousFragmentId;

    public FragmentReuseViolation(Fragment fragment, String previousFragmentId) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        this.previousFragmentId = previousFragmentId;
    }
}
