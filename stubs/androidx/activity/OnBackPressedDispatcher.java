package androidx.activity;

import androidx.fragment.app.c0_2;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for androidx.activity.OnBackPressedDispatcher: {@code a} is addCallback(owner, callback). */
public final class OnBackPressedDispatcher {
    public final Object owner;
    public final List<c0_2> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Object owner) {
        this.owner = owner;
    }

    /**
     * Ignores lifecycleOwner and adds the callback at once, while AndroidX adds it on the owner's
     * start and removes it on stop.
     */
    public final void a(Object lifecycleOwner, c0_2 callback) {
        callbacks.add(callback);
    }
}
