package androidx.fragment.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for androidx.fragment.app.Fragment: the framework's
 * android.app.Fragment does the work; requireActivity is the AndroidX member the app calls.
 */
public class Fragment extends android.app.Fragment {
    /** The host activity; throws when the fragment is not attached. */
    public final FragmentActivity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return (FragmentActivity) activity;
    }

    /** isAdded */
    public final boolean p() {
        return isAdded();
    }

    /** getParentFragmentManager */
    public final k0_2 j() {
        // Makes a new wrapper on each call and never throws when unattached, unlike AndroidX.
        return new k0_2(getFragmentManager(), new Handler(Looper.getMainLooper()));
    }

    /** The parent fragment (mParentFragment), null for a fragment of an activity. */
    public final Fragment getX2() {
        android.app.Fragment parent = getParentFragment();
        return parent instanceof Fragment ? (Fragment) parent : null;
    }
}
