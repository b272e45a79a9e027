/*
 * Supplies a fixed set of seven spinner rows. Position 0 is an empty view, and each later position
 * shows a grayscale icon with its name from the AddLayerButton tables.
 */
package app.ui;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.gallery.ViewHelper;

import com.elrelia.component.view.AddLayerButton;

/**
 * This class adapts the data for using it in the spinners (dropdown menus) of the AddLayerButton
 * instances. The right image and the right textual description have to be combined for this.
 */
public final class LayerSpinnerAdapter implements SpinnerAdapter {

    private final AddLayerButton button;


    public LayerSpinnerAdapter(AddLayerButton button) {
        this.button = button;
    }


    @Override
    public int getCount() {
        // Seven rows, so layerIcons and layerNames need at least six entries, indexed by position
        // minus one.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no icon and returns the integer 0.
        if (position == 0)
            return 0;
        else
            return AddLayerButton.layerIcons[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the same row as the dropdown, so position 0 displays an empty
        // view there too.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * A new view is built on every call and convertView is ignored.
     */
    @Override
    public View getDropDownView(int layer, View convertView, ViewGroup parent) {
        if (layer == 0) {
            return new View(button.getContext());
        } else {
            final LinearLayout rowLayout = new LinearLayout(button.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            final ImageView imageView = new ImageView(button.getContext());
            imageView.setColorFilter(ViewHelper.createGrayscaleFilter());
            // The icon takes the button's current size, so a button not yet laid out gives it zero
            // width and height.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(button.getWidth(), button.getHeight()));
            imageView.setImageResource(AddLayerButton.layerIcons[layer - 1]);
            final TextView textView = new TextView(button.getContext());
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setText(AddLayerButton.layerNames[layer - 1]);
            rowLayout.addView(imageView);
            rowLayout.addView(textView, layoutParams);
            return rowLayout;
        }
    }

    /**
     * The rows never change, so observers are not kept.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }
}
