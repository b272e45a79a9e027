/*
 * Lists watermark presets and gives each row a delete button that removes the clicked preset from
 * the database. It then runs the optional onDelete callback.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elrelia.component.persistence.Database;
import com.elrelia.component.persistence.WatermarkPreference;
import com.tssystems.photomate3.R;

public class WatermarkPreferenceAdapter extends ArrayAdapter<WatermarkPreference> {

    WatermarkPreference[] info;
    private Runnable onDelete;

    public WatermarkPreferenceAdapter(Context context, int resource, int textViewResourceId, WatermarkPreference[] objects) {
        super(context, resource, textViewResourceId, objects);
        info = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        try {
            View deleteButton = v.findViewById(R.id.presetDelete);
            // The adapter's own array is not changed on delete. Any refresh of the list is left to
            // the onDelete callback.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Database database = new Database(getContext());
                    database.deleteWatermarkPreference(info[position]);
                    // The callback is optional, so a delete without setOnDelete still removes the
                    // database row.
                    if (onDelete != null) {
                        onDelete.run();
                    }
                }
            });
        } catch (Throwable ex) {
        }
        return v;
    }

    public void setOnDelete(Runnable onDelete) {
        this.onDelete = onDelete;
    }
}
