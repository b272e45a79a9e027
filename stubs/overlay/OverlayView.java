package overlay;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for ShowcaseView (com.github.amlcurran.showcaseview; its renamed members are what the
 * app calls): a dimmed overlay over the activity's window with a clear circle around the
 * showcased point and a text; a tap removes it and runs the close callback.
 */
public class OverlayView extends FrameLayout {
    private final Paint dim = new Paint();
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Point center;
    private final float radius;
    private Runnable onClosed;

    public OverlayView(Activity activity, Point center, float radiusPx, CharSequence text) {
        super(activity);
        this.center = center;
        this.radius = radiusPx;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dim.setColor(Color.argb(0xb0, 0, 0, 0));
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setPadding(48, 48, 48, 48);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(v -> close());
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    /** Shows the overlay over the activity's window. */
    public void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** hide: removes the overlay; the close callback does not run. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** A tap: removes the overlay and runs the close callback. */
    private void close() {
        dismiss();
        Runnable callback = onClosed;
        onClosed = null;
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        if (center != null) {
            canvas.drawCircle(center.x, center.y, radius, clear);
        }
        super.dispatchDraw(canvas);
    }
}
