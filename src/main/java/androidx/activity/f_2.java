/*
 * Supplies a saved-state Bundle chosen by the kind in a. Kind 0 snapshots the result registry
 * under four fixed keys. Kind 1 loops over the host until a state check fails, dispatches ON_STOP
 * and returns an empty Bundle. Any other kind returns R() of the object in b.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.k0_2;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.HashMap;

import statesaving.StateProvider;

public final class f_2 implements StateProvider {
    public final int a;
    public final Object b;

    public f_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Bundle a() {
        switch (this.a) {
            case 0: {
                n_2 activity = (n_2) this.b;
                Bundle bundle = new Bundle();
                androidx.activity.result.g registry = activity.r;
                registry.getClass();
                HashMap hashMap = registry.b;
                // Codes and keys come from the values and keys views of the same unmodified
                // HashMap, which iterate in the same order. The i-th saved code therefore belongs
                // to the i-th saved key.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(hashMap.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(hashMap.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.d));
                // The pending-result Bundle is cloned, so the saved Bundle is a separate instance
                // from the registry's own.
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) registry.g.clone());
                return bundle;
            }
            case 1: {
                androidx.fragment.app.w_2 host = (androidx.fragment.app.w_2) this.b;
                // The loop body is empty; all work happens in the calls, and the loop repeats
                // while r returns true for q() and CREATED.
                while (androidx.fragment.app.w_2.r(host.q(), Lifecycle.State.CREATED)) {
                }
                host.y1.d(Lifecycle.Event.ON_STOP);
                return new Bundle();
            }
            default:
                return ((k0_2) this.b).R();
        }
    }
}
