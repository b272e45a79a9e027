/*
 * A threshold correction with a fixed name resource and no drawer. Its only own setting is a
 * smoothness value stored through the inherited float helpers.
 */
package app.xmp.corrections;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

import app.crop.RawSettings;
import app.compat.MaskLayer;

public final class ThresholdCorrection extends LocalCorrection implements Smoothable {

    public ThresholdCorrection(RawSettings state, Node node) {
        super(state, node);
    }

    @Override
    public String getTag() {
        return "crs:ThresoldBasedCorrections";
    }

    public MaskLayer createDrawer(ExtendedImageView view) {
        return null;
    }

    @Override
    public int getNameResource() {
        return R.string.thresholdName;
    }

    @Override
    public float getSmoothness() {
        // A missing or unparsable value reads as 0.
        return readFloat("crs:Smoothness");
    }

    public void setSmoothness(float value) {
        writeFloat("crs:Smoothness", value);
    }
}
