/*
 * Receives the result of a colour pick on the image and applies it; the mode decides both what the
 * pick is for and what kind of object target is. Mode 0 (target is a Develop) writes the picked
 * value into a threshold correction. Mode 1 (also a Develop) turns the sampled RGB into
 * temperature and tint through ImageRenderer.findBestDirection. Every other mode expects a
 * DevelopSelectionListener whose target is an XmpSidecar, and converts the RGB through that
 * sidecar's getDcrawInfo().rgbToValues. DevelopSelectionListener arms modes 1 and 2 from its
 * white-balance spinners.
 */
package com.elrelia.component.activity;

import android.util.Log;

import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.ThresholdCorrection;
import app.ui.GestureHandler;
import app.render.ImageRenderer;
import app.crop.XmpSidecar;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ColorPickCallback extends GestureHandler {
    public final int mode;
    public final Object target;

    public ColorPickCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // gesture.GestureHandler
    public void applyPixels(int[] rgb, int selection, float pickX, float pickY) {
        Develop picker;
        Object target = this.target;
        switch (mode) {
            case 0:
                picker = (Develop) target;
                // Picks outside the [0, 1) range on either axis are ignored. For example, pickX
                // 1.0 is rejected, while 0.999 is accepted.
                if(pickX < 0.0f || pickX >= 1.0f ||
                        pickY < 0.0f || pickY >= 1.0f) {
                    break;
                }
                Log.d("threshold", "picked "+pickX+" "+pickY+" "+selection);
                XmpSidecar sidecar = picker.xmpSidecar;
                LocalCorrection correction = null;
                LocalCorrection correction_1 = picker.getSelectedCorrection();
                sidecar.getClass();
                DocumentBuilderFactory documentBuilderFactory_1 = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder documentBuilder_1 = documentBuilderFactory_1.newDocumentBuilder();
                    InputStream is_1 = sidecar.openAsset("threshold_layer.txt");
                    Document document_1 = documentBuilder_1.parse(is_1);
                    is_1.close();
                    Node node1 = document_1.getFirstChild();
                    Node correctionNode = node1;
                    // When a threshold correction is already selected, its node is wrapped instead
                    // of the fresh template node.
                    if(correction_1 != null && correction_1 instanceof ThresholdCorrection) {
                        correctionNode = correction_1.node;
                    }
                    ThresholdCorrection thresholdCorrection = new ThresholdCorrection(sidecar, correctionNode);
                    // The int selection is widened to float for writeFloat.
                    thresholdCorrection.writeFloat("crs:ThresholdColor", selection);
                    correction = sidecar.addCorrection(thresholdCorrection,
                            sidecar.thresholdCorrections);
                } catch (DOMException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // This runs even when parsing failed, in which case correction is null.
                picker.applyCorrection(picker.xmpSidecar, true, correction);
                break;
            case 1:
                picker = (Develop) target;
                if (rgb != null) {
                    double[] compensation = ImageRenderer.findBestDirection(rgb);
                    // The direction is scaled by 1000 and 150. For example, compensation {0.4,
                    // -0.25} gives temperature 400 and tint -37, because the int cast truncates
                    // -37.5 toward zero.
                    picker.xmpSidecar.setTemperature((int)(1000 * compensation[0]), false);
                    picker.xmpSidecar.setTint((int)(150 * compensation[1]), false);
                    picker.applyXmp(picker.xmpSidecar, true);
                    Develop.applySettings(picker.xmpSidecar, picker, false);
                }
                // Picking ends even when rgb is null, so a failed sample still leaves pick mode.
                Develop.endPicking(picker);
                break;
            default:
                DevelopSelectionListener sel = (DevelopSelectionListener) target;
                Develop develop = sel.develop;
                sidecar = (XmpSidecar) sel.target;
                if(rgb != null) {
                    // Unlike mode 1, the values come from the sidecar's own rgbToValues and are
                    // set with the true flag.
                    int values [] = sidecar.getDcrawInfo().rgbToValues(rgb[0], rgb[1], rgb[2]);
                    sidecar.setTemperature(values[0], true);
                    sidecar.setTint(values[1], true);
                    develop.applyXmp(sidecar,true);
                    Develop.applySettings(sidecar,develop, false);
                }
                Develop.endPicking(develop);
                break;
        }
    }
}
