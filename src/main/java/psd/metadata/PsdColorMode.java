/*
 * Ten color modes, with ordinals from 0 for BITMAP to 9 for LAB.
 */
package psd.metadata;

public enum PsdColorMode {
    BITMAP,
    GRAYSCALE,
    INDEXED,
    RGB,
    CMYK,
    UNKNOWN_5,
    UNKNOWN_6,
    MULTICHANNEL,
    DUOTONE,
    LAB;

    private PsdColorMode() {
    }
}
