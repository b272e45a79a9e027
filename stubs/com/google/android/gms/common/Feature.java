package com.google.android.gms.common;

/**
 * Stand-in for com.google.android.gms.common.Feature: a named,
 * versioned feature of a Play services module.
 */
public class Feature {
    private final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }
}
