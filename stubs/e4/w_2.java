package e4;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for androidx.savedstate.SavedStateRegistry: {@code h} registers a provider by key. */
public final class w_2 {
    public final Map<String, Object> providers = new LinkedHashMap<>();

    public final void h(String key, Object provider) {
        if (providers.containsKey(key)) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
        providers.put(key, provider);
    }
}
