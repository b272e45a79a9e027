package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

/** Stand-in for ML Kit's aggregated-latency log details. */
public class y0_2 {
    public final r_2 stat;

    public y0_2(r_2 stat) {
        this.stat = stat;
    }
}
