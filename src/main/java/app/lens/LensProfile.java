/*
 * A plain, mutable record of one calibration's correction coefficients. Only profile is fixed at
 * construction. Every other field starts at 0 or false until a reader fills it in, so a fresh
 * instance claims no corrections.
 */
package app.lens;

/**
 * The corrections of one lens calibration at one aperture and focal length, as read from a
 * lensfun calibration: distortion (ptlens a, b, c, or poly3 k1 as b), transverse chromatic
 * aberration (red and blue b, c, v) and vignetting (k1, k2, k3). A has-flag tells whether the
 * calibration has that kind. cropFactorRatio is the calibration's crop factor over the camera's.
 */
public final class LensProfile {
    /** The lens this profile was read from. */
    public final MaskSettings profile;
    /**
     * Example: a calibration crop factor of 1.5 for a camera with 1.0 gives 1.5.
     */
    public float cropFactorRatio;
    public boolean hasDistortion;
    public float distortionA;
    public float distortionB;
    public float distortionC;
    public boolean hasTca;
    public float tcaBr;
    public float tcaCr;
    public float tcaVr;
    public float tcaBb;
    public float tcaCb;
    public float tcaVb;
    public boolean hasVignetting;
    public float vignettingK1;
    public float vignettingK2;
    public float vignettingK3;

    public LensProfile(MaskSettings profile) {
        this.profile = profile;
    }
}
