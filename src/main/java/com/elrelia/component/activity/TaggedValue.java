/*
 * Pairs an object with an integer tag; both fields are final and set only by the constructor.
 */
package com.elrelia.component.activity;

public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(Object value, int tag) {
        this.tag = tag;
        this.value = value;
    }
}
