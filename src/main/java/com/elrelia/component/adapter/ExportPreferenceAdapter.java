/*
 * List adapter that shows one row per export preset, with the preset's name and a save icon.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrelia.component.persistence.ExportPreference;
import com.tssystems.photomate3.R;

public class ExportPreferenceAdapter extends ArrayAdapter<ExportPreference> {

    private final ExportPreference[] list;

    public ExportPreferenceAdapter(final Context context, final int textViewResourceId,
            final ExportPreference[] objects) {
        super(context, textViewResourceId, objects);
        this.list = objects;
    }

    /**
     * Counts from the array kept here, so the count matches the indexes used in getView.
     */
    @Override
    public int getCount() {
        return this.list.length;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
                View v = convertView;

        // A row is inflated only when there is no view to reuse.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.export_preset_row, null);

        }
        TextView text = (TextView) v.findViewById(R.id.exportPresetName);

                String name = this.list[position].getName();

        ImageView icon = (ImageView) v.findViewById(R.id.exportPresetIcon);
        // A preset with no name stands for the most recent export. It is labelled with the
        // lastExportPreset string and gets the history icon in place of the save icon.
        if (name == null) {
            name = this.getContext().getString(R.string.lastExportPreset);
            icon.setImageResource(R.drawable.ic_menu_recent_history);
        } else
            icon.setImageResource(R.drawable.ic_save);

        text.setText(name);
        return v;
    }
}
