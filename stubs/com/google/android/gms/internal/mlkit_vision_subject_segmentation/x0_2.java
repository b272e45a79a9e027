package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

/** Stand-in for an ML Kit latency sample key (the segmenter options it was measured with). */
public class x0_2 {
}
