package androidx.fragment.app.strictmode;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for androidx.fragment.app.strictmode.Violation: a
 * fragment strict mode violation of a fragment.
 */
public abstract class Violation extends RuntimeException {
    public final Fragment fragment;

    public Violation(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
