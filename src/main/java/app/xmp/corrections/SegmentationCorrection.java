/*
 * Represents a segmentation correction whose parent reference decides its display name: background
 * when null, foreground otherwise. It stores a smoothness value and a Base64 image mask in its
 * node. Removing any one of them removes every segmentation correction listed in the shared state.
 */
package app.xmp.corrections;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

import app.crop.RawSettings;
import app.crop.XmpLabels;
import app.compat.MaskLayer;

public final class SegmentationCorrection extends LocalCorrection implements Smoothable {

    public final SegmentationCorrection parent;

    public SegmentationCorrection(RawSettings state, Node node, SegmentationCorrection parent) {
        super(state, node);
        this.parent = parent;
    }

    @Override
    public String getTag() {
        return "crs:SegmentationBasedCorrections";
    }

    @Override
    public MaskLayer createDrawer(ExtendedImageView view) {
        return null;
    }

    @Override
    public int getNameResource() {
        return parent == null ? R.string.segmentationBackground : R.string.segmentationForeground;
    }

    public float getSmoothness() {
        return readFloat("crs:Smoothness");
    }

    public void setSmoothness(float value) {
        writeFloat("crs:Smoothness", value);
    }

    public Bitmap decodeMask() {
        // A missing mask reads as "", which decodes to no bytes; decodeByteArray then returns
        // null, and so does this method.
        final byte[] imageBytes = Base64.decode(readString("crs:SegmentationMask"), Base64.NO_WRAP);
        final Bitmap dst = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // Copied as mutable, with the decoded config, so callers can draw on it.
        return dst == null ? null : dst.copy(dst.getConfig(), true);
    }

    // Removes every segmentation correction, not only this one
    @Override
    public void remove() {
        try {
            // The first failure stops the loop, leaving later nodes attached; the refresh still
            // runs afterwards.
            for (LocalCorrection c : state.segmentationCorrections)
                c.node.getParentNode().removeChild(c.node);
        } catch (Throwable error) {
            error.printStackTrace();
        }

        state.refreshCorrections();
        state.lastEdit = new XmpLabels(3, getTypeTag());
    }
}
