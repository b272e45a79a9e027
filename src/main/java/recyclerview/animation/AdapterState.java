/*
 * A draw listener holding an owner and a kind, where only kind 13 draws anything. For kind 13 the
 * owner's points list is read as flat x,y pairs, and one circle of radius scaleFactor per pair
 * goes into a single Path, stroked with the handler's stroke paint.
 */
package recyclerview.animation;

import android.graphics.Canvas;
import android.graphics.Path;

import com.elrelia.component.view.modules.OnDrawListener;

import image.tools.StrokeTouchHandler;

/**
 * A small holder of one owner object, told apart by kind. Kind 13 draws the brush stroke that a
 * StrokeTouchHandler (the owner) is collecting: one circle of the brush size around each point.
 */
public final class AdapterState implements OnDrawListener {
    public final Object owner;
    public final int kind;

    public AdapterState(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void draw(Canvas canvas) {
        if (kind != 13) return;
        StrokeTouchHandler handler = (StrokeTouchHandler) owner;
        // Nothing is drawn until at least one x,y pair is stored.
        if (handler.points.size() < 2) return;
        Path path = new Path();
        // Steps by two through the flat list, so an odd last value is ignored; with size 5,
        // circles are drawn at indices 0,1 and 2,3 and the lone index 4 is skipped.
        for (int i = 0; i + 1 < handler.points.size(); i += 2)
            path.addCircle(handler.points.get(i), handler.points.get(i + 1), handler.scaleFactor, Path.Direction.CW);
        canvas.drawPath(path, StrokeTouchHandler.createStrokePaint());
    }
}
