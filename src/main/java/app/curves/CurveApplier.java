package app.curves;

import com.elrelia.component.xmp.curves.ImageCurves;

/**
 * CurveApplier handles applying chosen curves to the image.
 */
public abstract class CurveApplier
{
    /**
     * Implementations apply the curves to the image, or skip them when enabled is false.
     */
    public abstract void apply(ImageCurves imageCurves, boolean enabled);
}
