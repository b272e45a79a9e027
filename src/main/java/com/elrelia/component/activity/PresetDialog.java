/*
 * Plain holder of two untyped values set once in the constructor; it has no behaviour of its own.
 */
package com.elrelia.component.activity;

/**
 * The save-as-preset dialog's state: the context it runs in and the preset it overwrites (a
 * PreferenceRef; null saves a new preset).
 */
public final class PresetDialog {
    public final Object context;
    public final Object parent;

    public PresetDialog(Object context, Object parent) {
        this.context = context;
        this.parent = parent;
    }
}
