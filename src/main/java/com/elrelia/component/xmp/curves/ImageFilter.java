/*
 * Gives every filter a copy through Object.clone, which copies field by field. Arrays and objects
 * held in fields are therefore shared with the original unless a subclass copies them itself.
 */
package com.elrelia.component.xmp.curves;

/**
 * Base of the image filters: a filter can be copied, and subclasses deepen the copy for the
 * state they own.
 */
public abstract class ImageFilter implements Cloneable {

    /** A field-by-field copy of this filter. */
    public ImageFilter copy() throws CloneNotSupportedException {
        return (ImageFilter) super.clone();
    }
}
