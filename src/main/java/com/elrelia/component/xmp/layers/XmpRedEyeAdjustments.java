/*
 * Exposes the document-wide red eye rectangles as draggable handles. Positions come from xmp as
 * left, top, right, bottom for each eye. They are expanded into four edge-midpoint handles for the
 * view and folded back into rectangles when the handles move.
 */
package com.elrelia.component.xmp.layers;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.view.modules.RedEyePreview;
import com.elrelia.component.xmp.XMPSimpleInterface;

import org.w3c.dom.Node;

/*
Represents a red eye adjustment.
 */
public class XmpRedEyeAdjustments extends XMPLocalAdjustment implements XMPEditableSupport {

    public XmpRedEyeAdjustments(XMPSimpleInterface xmp, Node node) {
        super(xmp, node);
    }

    @Override
    public int getGuiName() {
        return 0;
    }

    @Override
    public boolean supportsAddPoint() {
        return false;
    }

    /**
     * Each 4-number rectangle becomes 8 numbers: the left-middle, top-middle, right-middle and
     * bottom-middle handles. For 10,20,30,60 the center is (20,40), giving (10,40), (20,20),
     * (30,40) and (20,60).
     */
    @Override
    public float[] getEditablePoints() {
        float[] points = xmp.getRedEyePositions();
        float[] ret = new float[points.length * 2];
        for (int a = 0, b = 0; a < points.length; a += 4, b += 8) {
            float lx = points[a];
            float rx = points[a + 2] - points[a];
            float centerX = lx + rx / 2f;
            float ty = points[a + 1];
            float by = points[a + 3] - points[a + 1];
            float centerY = ty + by / 2f;
            ret[b] = lx;
            ret[b + 1] = centerY;
            ret[b + 2] = centerX;
            ret[b + 3] = points[a + 1];
            ret[b + 4] = points[a + 2];
            ret[b + 5] = centerY;
            ret[b + 6] = centerX;
            ret[b + 7] = points[a + 3];
        }
        return ret;
    }

    /**
     * Keeps only the x of the first and third handles and the y of the second and fourth, so
     * moving a side handle along its edge does not change the rectangle. Every eight numbers in
     * give four numbers out.
     */
    @Override
    public void setEditablePoints(float[] array) {
        float[] ret = new float[array.length / 2];
        for (int a = 0, b = 0; a < array.length; a += 8, b += 4) {
            float leftXPosition = array[a];
            float topYPosition = array[a + 3];
            float rightXPosition = array[a + 4];
            float bottomYPosition = array[a + 7];
            ret[b] = leftXPosition;
            ret[b + 1] = topYPosition;
            ret[b + 2] = rightXPosition;
            ret[b + 3] = bottomYPosition;
        }
        xmp.setRedEyePositions(ret);
    }

    @Override
    public String getTopNodeName() {
        return null;
    }

    @Override
    public LivePreview getLivePreview(ExtendedImageView extendedImageView) {
        return new RedEyePreview(extendedImageView, xmp);
    }
}
