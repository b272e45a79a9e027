package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import app.core.StatsBuilder;

/** Stand-in for ML Kit's latency statistics record. */
public class ba_2 {
    public final StatsBuilder stats;

    public ba_2(StatsBuilder stats) {
        this.stats = stats;
    }
}
