package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

/** Stand-in for the ML Kit log event types. */
public enum zznz {
    TYPE_UNKNOWN,
    TYPE_THIN
}
