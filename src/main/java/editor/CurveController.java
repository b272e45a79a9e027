/*
 * Builds the tone-curve panel and places it over the develop screen's image frame. It wires the
 * six panel buttons to ChannelClickListener by index and passes curve changes to the given
 * CurveApplier. updateView switches between picking mode and the full overlay. In picking mode the
 * panel shrinks to the controls strip, and a CurveTouchHandler receives picks from the image view.
 * The full overlay clears picking. close removes the panel and ends picking, and it should be
 * called once the panel is no longer wanted.
 */
package editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.xmp.curves.ImageCurves;
import com.tssystems.photomate3.R;

import app.curves.ChannelClickListener;
import app.curves.CurveApplier;
import app.curves.CurvePoint;
import app.curves.CurveTouchHandler;

/**
 * The tone-curve panel of the develop screen. It lies over the image frame inside targetLayout
 * until close() removes it, and holds the curve view (view). In touch mode a pick on the image
 * sets a curve point; the panel then shrinks to the controls area so the image stays visible.
 */
public final class CurveController {
    /**
     * ARGB black at alpha 0x55 (85 of 255, about a third) for the full overlay, so the image shows
     * through.
     */
    private static final int DEFAULT_BACKGROUND = 0x55000000;
    /**
     * Alpha 0xbb (187 of 255, about 73%) for the small strip, which sits over the controls rather
     * than the image.
     */
    private static final int DARK_BACKGROUND = 0xbb000000;

    public final Context context;
    public final FrameLayout targetLayout;
    public final ExtendedImageView imageView;
    public final View panel;
    public final View view;

    /** points may be null to keep the curve view's default curves. */
    public CurveController(Context context, FrameLayout targetLayout, ExtendedImageView imageView, CurvePoint[][] points, CurveApplier listener) {
        this.context = context;
        this.targetLayout = targetLayout;
        this.imageView = imageView;
        // Inflated without a parent. The layout params come from setDefaultLayout after the panel
        // is added.
        panel = LayoutInflater.from(context).inflate(R.layout.curves, null);
        targetLayout.addView(panel);
        // Sized from developImageFrame, so this must follow addView.
        setDefaultLayout();
        ImageCurves curves = (ImageCurves) panel.findViewById(R.id.curvesView);
        view = curves;
        if (points != null) curves.setSplines(points);
        curves.setListener(listener);
        // The array index is what ChannelClickListener receives: 0 touch, 1 reset, 2 RGB, 3 red, 4
        // green, 5 blue. Reordering the array changes which action each button runs.
        int[] buttons = {R.id.curvesTouch, R.id.curvesReset, R.id.curvesRGB, R.id.curvesRed, R.id.curvesGreen, R.id.curvesBlue};
        for (int i = 0; i < buttons.length; i++)
            panel.findViewById(buttons[i]).setOnClickListener(new ChannelClickListener(this, i));
    }

    /** A view's current size and left/top position, to lay the panel exactly over it. */
    private static FrameLayout.LayoutParams layoutOf(View v) {
        // Reads the view's laid-out size and position, so a view not yet laid out gives 0 by 0 at
        // 0,0. The left/top values are relative to v's own parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
        params.setMargins(v.getLeft(), v.getTop(), 0, 0);
        return params;
    }

    private void setDefaultLayout() {
        panel.setLayoutParams(layoutOf(targetLayout.findViewById(R.id.developImageFrame)));
        panel.setBackgroundColor(DEFAULT_BACKGROUND);
    }

    /** xmpEdit's width and left with developControls' top and height. */
    private void setSmallLayout() {
        // For example, xmpEdit at left 0 and 1080 wide, with developControls at top 1500 and 400
        // tall, gives a strip 1080 by 400 at 0,1500.
        FrameLayout.LayoutParams params = layoutOf(targetLayout.findViewById(R.id.xmpEdit));
        FrameLayout.LayoutParams controls = layoutOf(targetLayout.findViewById(R.id.developControls));
        params.topMargin = controls.topMargin;
        params.height = controls.height;
        panel.setLayoutParams(params);
        panel.setBackgroundColor(DARK_BACKGROUND);
    }

    /**
     * Switches touch mode. directSwitch false is the user's toggle: it leaves touch mode when on,
     * else enters it with a hint. true (after a pick ends) re-arms picking without the hint.
     */
    public void updateView(boolean directSwitch) {
        // The toggle turns picking off. clearPicked is expected to reset pickActive, so the next
        // toggle enters touch mode again.
        if (imageView.pickActive && !directSwitch) {
            setDefaultLayout();
            imageView.clearPicked(false);
            return;
        }
        if (!directSwitch) Toast.makeText(context, R.string.touchCurves, Toast.LENGTH_LONG).show();
        setSmallLayout();
        // A new handler each time, bound to this panel, replaces whatever pick listener the view
        // had.
        imageView.onPickedListener = new CurveTouchHandler(this);
        imageView.pickActive = true;
    }

    /** Picking is turned off too, so the image view stops reporting picks to a closed panel. */
    public void close() {
        targetLayout.removeView(panel);
        imageView.clearPicked(false);
    }
}
