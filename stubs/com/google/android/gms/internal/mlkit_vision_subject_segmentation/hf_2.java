package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ML Kit's event logger: pending latency samples (j), last log time per event (i).
 * Events are written to the Android log.
 */
public class hf_2 {
    public final HashMap<Object, Object> j = new HashMap<>();
    public final HashMap<Object, Long> i = new HashMap<>();
    public final String appId;

    public hf_2(String appId) {
        this.appId = appId;
    }

    /** The value at the given percentile (0..100) of the sorted samples. */
    public static long a(List sorted, double percentile) {
        int index = (int) Math.ceil(percentile / 100.0 * sorted.size()) - 1;
        return (Long) sorted.get(Math.max(0, Math.min(sorted.size() - 1, index)));
    }

    public String c() {
        return appId;
    }

    /** Logs each event at most once every 30 seconds. */
    public boolean d(zzob event, long now) {
        Long last = i.get(event);
        return last == null || now - last > 30000L;
    }

    public void log(Object event, Object logEvent) {
        Log.d("MlKitLogger", event + " " + logEvent);
    }
}
