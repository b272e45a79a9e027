/*
 * Applies a brush stroke to the Develop activity's XMP edits through callback a, which receives
 * the stroke's points and a size. With reuseLayer set, it replaces the points of the selected
 * correction. Otherwise it builds a BrushCorrection from the brush_layer.txt template parsed from
 * the sidecar's assets, registers it with addCorrection and sets its size. Either way the
 * resulting correction then goes to applyCorrection.
 */
package com.elrelia.component.activity;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.s9_2;

import app.xmp.corrections.BrushCorrection;
import app.xmp.corrections.LocalCorrection;
import app.crop.XmpSidecar;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public final class BrushLayerTask extends s9_2 {
    public final Develop activity;
    public final boolean reuseLayer;

    public BrushLayerTask(final Develop activity, final boolean reuseLayer) {
        this.activity = activity;
        this.reuseLayer = reuseLayer;
    }

    @Override
    public void a(final float[] array, final float n) {
        final boolean reuseLayer = this.reuseLayer;
        final Develop activity = this.activity;
        LocalCorrection correction;
        // The reuse path assumes the selected correction is a BrushCorrection, and the cast throws
        // if it is not; the size n is not applied on this path.
        if (reuseLayer) {
            final int[] toolIds = Develop.PANEL_IDS;
            final BrushCorrection brushCorrection2 = (BrushCorrection) activity.getSelectedCorrection();
            correction = brushCorrection2;
            brushCorrection2.setPoints(array);
        } else {
            final XmpSidecar sidecar = activity.xmpSidecar;
            final LocalCorrection selected = activity.getSelectedCorrection();
            final DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
            try {
                final DocumentBuilder newDocumentBuilder = instance.newDocumentBuilder();
                final InputStream open = sidecar.openAsset("brush_layer.txt");
                final Node parse = newDocumentBuilder.parse(open);
                open.close();
                final Node firstChild = parse.getFirstChild();
                // an existing brush layer keeps its own node, otherwise the template is used
                final Node node = selected != null && selected instanceof BrushCorrection ? selected.node : firstChild;
                final BrushCorrection brushCorrection = new BrushCorrection(sidecar, node);
                brushCorrection.setPoints(array);
                // The object returned by addCorrection, not the local brushCorrection, is the one
                // that is sized and applied below.
                correction = sidecar.addCorrection(brushCorrection, sidecar.brushCorrections);
            } catch (DOMException ex) {
                ex.printStackTrace();
                correction = null;
            } catch (Throwable t) {
                t.printStackTrace();
                correction = null;
            }
            // Any parse or build failure leaves correction null, so the method returns without
            // applying anything.
            if (correction == null) {
                return;
            }
            ((BrushCorrection) correction).setBrushSize(n);
        }
        // Both paths end here, applying the chosen correction to the sidecar with true as the
        // second argument.
        activity.applyCorrection(activity.xmpSidecar, true, correction);
    }
}
