package com.google.android.datatransport;

/** Stand-in for com.google.android.datatransport.Priority (Firebase is not served). */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
