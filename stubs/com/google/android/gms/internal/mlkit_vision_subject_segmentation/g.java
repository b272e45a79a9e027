package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** Stand-in for ML Kit's multimap of latency samples (zzo = keys, zzc = values of a key). */
public class g {
    private final HashMap<Object, List<Object>> map = new HashMap<>();

    public Set<Object> zzo() {
        return map.keySet();
    }

    public List<Object> zzc(Object key) {
        List<Object> values = map.get(key);
        return values != null ? values : new ArrayList<>();
    }

    public void put(Object key, Object value) {
        List<Object> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }
}
