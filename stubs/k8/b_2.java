package k8;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for com.rarepebble.colorpicker.ColorPickerView (not served): holds the picked colour
 * and shows it as its background.
 */
public class b_2 extends View {
    private int color;

    public b_2(Context context) {
        super(context);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(color);
    }
}
