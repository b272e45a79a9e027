package app.fragment.strict;

import androidx.fragment.app.strictmode.FragmentStrictMode$Flag;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for androidx.fragment.app.strictmode.FragmentStrictMode.Policy: the flags of a policy
 * and the violations allowed per fragment class name. DEFAULT has none.
 */
public final class StrictModePolicy {
    public static final StrictModePolicy DEFAULT = new StrictModePolicy(Collections.emptySet(), Collections.emptyMap());

    public final Set<FragmentStrictMode$Flag> flags;
    public final Map<String, Set<Class<?>>> allowed;

    /**
     * Takes no violation listener, unlike the androidx Policy constructor.
     */
    public StrictModePolicy(Set<FragmentStrictMode$Flag> flags, Map<String, Set<Class<?>>> allowed) {
        this.flags = flags;
        this.allowed = allowed;
    }
}
