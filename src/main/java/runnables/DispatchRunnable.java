/*
 * A main-thread task chosen by kind. Every kind, 17 and unknown ones alike, takes the same branch:
 * it clears the shared BooleanRef, then reloads the fragment's network list with a cache clear if
 * the fragment is still attached and in network view.
 */
package runnables;

import com.elrelia.component.activity.GalleryFragment;

import kotlin.jvm.internal.Ref;

/**
 * A Runnable posted to the main thread, told apart by kind. Kind 17: shares found by the network
 * discovery were stored, so the network list is reloaded once (the pending flag is cleared first,
 * so the next find schedules the next reload).
 */
public final class DispatchRunnable implements Runnable {
    public final Object flag;
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object flag, int kind, Object target) {
        this.flag = flag;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 17:
            default: {
                ((Ref.BooleanRef) flag).element = false;
                GalleryFragment fragment = (GalleryFragment) target;
                if (fragment.getActivity() != null && fragment.isNetwork()) {
                    fragment.reloadWithCacheClear(false, null);
                }
            }
        }
    }
}
