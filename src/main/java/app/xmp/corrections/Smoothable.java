/*
 * Smoothness value that segmentation and threshold corrections both keep under crs:Smoothness.
 */
package app.xmp.corrections;

public interface Smoothable {

    float getSmoothness();

    void setSmoothness(float value);
}
