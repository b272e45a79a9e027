/*
 * Renders the simple-edit control list, pairing each name with an icon by position and
 * highlighting the one selected row.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tssystems.photomate3.R;

public class SimpleEditAdapter extends ArrayAdapter {
    private final String[] names;
    /**
     * Matched to names by index, so the names array must not have more entries than this table.
     */
    private final int[] icons = new int[]{
            R.drawable.simple_edit_whitebalance,
            R.drawable.simple_edit_whitebalance,
            R.drawable.simple_edit_exposure,
            R.drawable.simple_edit_contrast,
            R.drawable.simple_edit_clarity,
            R.drawable.simple_edit_sharpness,
            R.drawable.simple_edit_lights,
            R.drawable.simple_edit_shadows,
            R.drawable.ic_colors,
            R.drawable.ic_colors,
            R.drawable.simple_edit_luminance,
            R.drawable.simple_edit_luminance
    };

    private int selected = 0;

    public SimpleEditAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        names = objects;
    }

    @Override
    public View getView(int position,
                        View convertView, ViewGroup parent) {
        // Inflates a row only when there is no view to reuse; otherwise the recycled view is
        // refilled.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_control, null);
        }

        ImageView item_icon = (ImageView) convertView.findViewById(R.id.icon);
        item_icon.setImageResource(icons[position]);

        TextView item_name = (TextView) convertView.findViewById(R.id.text);
        item_name.setText(names[position]);

        // The selected row gets an opaque blue background and every other row is reset to
        // transparent, so a recycled row does not keep an old highlight.
        convertView.setBackgroundColor(position == selected ? 0xff0044aa : 0);

        return convertView;
    }

    public void setSelected(int position) {
        selected = position;
        // Invalidating makes the list redraw every row, which clears the old highlight and draws
        // the new one.
        notifyDataSetInvalidated();
    }
}
