/*
 * Builds the layer from a bundled XML template: the template's first node is wrapped in a
 * LassoCorrection, added to the sidecar's lasso list and given the drawn points.
 * Develop.applyCorrection is called in every case, with null when any step threw.
 */
package androidx.fragment.app;

import com.elrelia.component.activity.Develop;

import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import app.crop.XmpSidecar;
import app.xmp.corrections.LassoCorrection;
import app.xmp.corrections.LocalCorrection;
import tools.LassoTool;

/**
 * Callback of several screens, chosen by kind (a); b is the kind's target. Kind 6: a lasso drawn
 * on Develop's image (LassoTool) becomes a new lasso layer, from the lasso_layer.txt template,
 * which is then selected.
 */
public final class n_2 implements LassoTool.Listener {
    public final int a;
    public final Object b;

    public n_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void a(float[] points) {
        switch (this.a) {
            case 6: {
                Develop develop = (Develop) this.b;
                XmpSidecar sidecar = develop.xmpSidecar;
                LocalCorrection correction;
                try {
                    InputStream is = sidecar.openAsset("lasso_layer.txt");
                    // Only the first child of the parsed document is used as the layer node.
                    Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getFirstChild();
                    is.close();
                    correction = sidecar.addCorrection(new LassoCorrection(sidecar, node), sidecar.lassoCorrections);
                    ((LassoCorrection) correction).setPoints(points);
                } catch (Throwable th) {
                    th.printStackTrace();
                    // A missing asset, a parse error or a failed cast all end here, leaving
                    // correction null.
                    correction = null;
                }
                develop.applyCorrection(sidecar, true, correction);
                return;
            }
            default:
                throw new UnsupportedOperationException("lasso callback kind " + this.a);
        }
    }
}
