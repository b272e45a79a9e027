package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

/** Stand-in for the ML Kit logging event names used here. */
public enum zzob {
    ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE,
    ON_DEVICE_SUBJECT_SEGMENTATION_CLOSE
}
