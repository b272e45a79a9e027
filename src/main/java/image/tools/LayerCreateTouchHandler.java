/*
 * Creates a linear or circular gradient layer from one drag, chosen by tool.index (0 for linear,
 * any other value circular). Down records the start in view pixels and as a normalized image
 * point; every event stores the latest touch and redraws, so the listener previews a line or
 * circle from the start to the finger. Release maps the end point, builds the correction on the
 * selected layer's XML node or a template from an asset, writes both points into it, adds it to
 * the sidecar, notifies the Develop fragment and finishes.
 */
package image.tools;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.DevelopHolder;
import com.elrelia.component.view.ExtendedImageView;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

import app.crop.XmpSidecar;
import app.xmp.corrections.CircularGradientCorrection;
import app.xmp.corrections.GradientCorrection;
import app.xmp.corrections.LocalCorrection;
import com.elrelia.component.view.modules.OnDrawListener;

public class LayerCreateTouchHandler extends ExtendedImageViewTouchHandler {
    public final DevelopHolder tool;

    /**
     * rawStart and lastTouch are view pixels used only for the preview, while mappedStart is the
     * normalized start written into the layer; all stay null until the first event, and the
     * preview draws nothing until both rawStart and lastTouch are set.
     */
    public PointF mappedStart, rawStart, lastTouch;

    /**
     * Overwrites the given array and returns only its first pair. Example: matrix scale 0.25 and a
     * 4000x3000 bitmap map (500, 375) to bitmap pixels (2000, 1500), then to (0.5, 0.5). If the
     * matrix cannot be inverted, invert returns false and torp stays identity.
     */
    public PointF toImageCoords(float[] points) {
        final ExtendedImageView drawer = this.imageView;
        Matrix mat = drawer.getCurrentXMPMatrix();
        Matrix torp = new Matrix();
        mat.invert(torp);
        torp.mapPoints(points);
        for (int i = 0; i < points.length; i+=2) {
            points[i] /= this.imageView.getXMPBitmap().getWidth();
            points[i+1] /= this.imageView.getXMPBitmap().getHeight();
        }
        return new PointF(points[0], points[1]);
    }

    public LayerCreateTouchHandler(ExtendedImageView drawer, DevelopHolder tool) {
        super(drawer);
        this.tool = tool;

        OnDrawListener onDrawListener = armor -> {
            if (lastTouch == null || rawStart == null) return;

            Paint paint = new Paint();
            paint.setColor(Color.CYAN);
            // A 1280-pixel-tall canvas gives a 10-pixel line and, at 2.5 times the stroke width, a
            // 25-pixel start dot.
            paint.setStrokeWidth(armor.getHeight()/128f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            switch (tool.index) {
                case 0: {
                    Path path = new Path();
                    path.moveTo(rawStart.x, rawStart.y);
                    path.lineTo(lastTouch.x, lastTouch.y);
                    armor.drawPath(path, paint);

                    paint.setStyle(Paint.Style.FILL);
                    armor.drawCircle(rawStart.x, rawStart.y, paint.getStrokeWidth() * 2.5f, paint);
                } break;

                default: {
                    Path path = new Path();
                    // Radius is the view-space distance from the start to the latest touch, e.g.
                    // start (100, 100) and finger (130, 140) give 50.
                    path.addCircle(rawStart.x, rawStart.y, PointF.length(lastTouch.x - rawStart.x, lastTouch.y - rawStart.y), Path.Direction.CW);
                    armor.drawPath(path, paint);

                    paint.setStyle(Paint.Style.FILL);
                    armor.drawCircle(rawStart.x, rawStart.y, paint.getStrokeWidth() * 2.5f, paint);
                } break;
            }
        };
        drawer.setOnDrawListener(onDrawListener);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                rawStart = new PointF(event.getX(), event.getY());
                mappedStart = toImageCoords(new float[] { event.getX(), event.getY() });
            } break;

            // lastTouch is updated and the view invalidated after the switch, which is all a move
            // needs to redraw the preview.
            case MotionEvent.ACTION_MOVE: { } break;

            case MotionEvent.ACTION_UP: {
                PointF end = toImageCoords(new float[] { event.getX(), event.getY() });

                // Stays null when parsing or building the layer throws; onCorrectionAdded below
                // still runs and receives null.
                LocalCorrection bo = null;
                switch (tool.index) {
                    case 0: {
                        Develop fragment = tool.develop;
                        XmpSidecar holder = fragment.xmpSidecar;
                        LocalCorrection current = fragment.getSelectedCorrection();
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputStream stream = holder.openAsset("gradient_layer.txt");
                            // The asset is parsed as XML and its first child serves as the
                            // template node for a new layer.
                            Node document = builder.parse(stream);
                            stream.close();
                            Node template = document.getFirstChild();
                            // Reuse the selected layer's XML when it is already a linear gradient
                            Node node = current instanceof GradientCorrection ? current.node : template;
                            LocalCorrection layer = new GradientCorrection(holder, node);
                            // The drag start becomes the Zero point and the release point the Full
                            // point, both as fractions of the image.
                            layer.writeFloat("crs:ZeroX", mappedStart.x);
                            layer.writeFloat("crs:ZeroY", mappedStart.y);
                            layer.writeFloat("crs:FullX", end.x);
                            layer.writeFloat("crs:FullY", end.y);
                            bo = holder.addCorrection(layer, holder.gradientCorrections);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } break;

                    default: {
                        Develop fragment = tool.develop;
                        XmpSidecar holder = fragment.xmpSidecar;
                        LocalCorrection current = fragment.getSelectedCorrection();
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputStream stream = holder.openAsset("circular_layer.txt");
                            Node document = builder.parse(stream);
                            stream.close();
                            Node template = document.getFirstChild();
                            // Reuse the selected layer's XML when it is already a circular gradient
                            Node node = current instanceof CircularGradientCorrection ? current.node : template;
                            LocalCorrection layer = new CircularGradientCorrection(holder, node);
                            // Written in drag order without sorting, so a drag up and to the left
                            // stores Left greater than Right.
                            layer.writeFloat("crs:Left", mappedStart.x);
                            layer.writeFloat("crs:Top", mappedStart.y);
                            layer.writeFloat("crs:Right", end.x);
                            layer.writeFloat("crs:Bottom", end.y);
                            bo = holder.addCorrection(layer, holder.circularCorrections);
                        } catch (DOMException e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } break;
                }
                Develop fragment = tool.develop;
                fragment.onCorrectionAdded(fragment.xmpSidecar, true, bo);

                // Leave the tool once the layer has been placed
                finish();
            } break;
        }

        // Set after every action, release included, so the preview follows the most recent finger
        // position.
        lastTouch = new PointF(event.getX(), event.getY());

        this.imageView.invalidate();
        return true;
    }
}
