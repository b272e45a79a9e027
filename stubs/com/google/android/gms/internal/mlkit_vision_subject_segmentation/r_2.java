package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

/** Stand-in for ML Kit's aggregated-latency builder: options (a), count (b), statistics (c). */
public class r_2 {
    public x0_2 a;
    public int b;
    public ba_2 c;
}
