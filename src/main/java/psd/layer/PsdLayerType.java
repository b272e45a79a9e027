/*
 * Three layer kinds: normal, folder and hidden.
 */
package psd.layer;

public enum PsdLayerType {
    NORMAL,
    FOLDER,
    HIDDEN;

    private PsdLayerType() {
    }
}
