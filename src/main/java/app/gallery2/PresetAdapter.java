/*
 * A single ArrayAdapter with three modes, fixed by whichever constructor is used. Mode 0 shows
 * export presets in a built-in two-line row. Mode 1 shows export presets in a custom row with an
 * icon. Mode 2 shows label colour swatches. The items field holds the preset array in modes 0 and
 * 1 and the LabelViewRound in mode 2. getView dispatches on the mode, and mode 2 goes through
 * getDropDownView, so the closed and open spinner states draw the same swatch.
 */
package app.gallery2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.CircleIndicatorView;

import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.ExportActivity;
import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.component.view.LabelViewRound;
import com.tssystems.photomate3.R;

public final class PresetAdapter
    extends ArrayAdapter
    {
      public final int mode;

      /**
       * Its type depends on mode, so every cast of it below must match the mode that reads it.
       */
      public final Object items;


      @Override
      public int getCount()
        {
          switch (mode)
            {
              case 1:
                // Mode 1 counts the preset array directly; the other modes use the base count of
                // the array passed to super.
                return ((ExportPreference[]) items).length;
              default:
                return super.getCount();
            }
        }

      @Override
      public final View getView(int position, View convertView, ViewGroup parent)
        {
          switch (mode)
            {
              case 0:
                {
                  ExportPreference[] exportPreferences = (ExportPreference[]) items;
                  // A convertView is reused when given; super.getView inflates the two-line layout
                  // only when none is supplied.
                  if (convertView == null)
                    {
                      convertView = super.getView(position, convertView, parent);
                    }
                  TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
                  TextView textView2 = (TextView) convertView.findViewById(android.R.id.text2);
                  String text = exportPreferences[position].getName();
                  // A preset with a null name is labelled with the last-export string.
                  textView1.setText(text == null ? getContext().getString(R.string.lastExportPreset) : text);
                  textView2.setText(exportPreferences[position].getDescription());
                  return convertView;
                }
              case 1:
                {
                  if (convertView == null)
                    {
                      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                      convertView = inflater.inflate(R.layout.export_preset_row, null);
                    }
                  TextView textView = ((TextView) convertView.findViewById(R.id.exportPresetName));
                  String text = ((ExportPreference[]) items)[position].getName();
                  ImageView imageView = (ImageView) convertView.findViewById(R.id.exportPresetIcon);
                  // A nameless preset gets the last-export label and the history icon; a named
                  // preset gets the save icon.
                  if (text == null)
                    {
                      text = getContext().getString(R.string.lastExportPreset);
                      imageView.setImageResource(R.drawable.ic_menu_recent_history);
                    }
                  else
                    {
                      imageView.setImageResource(R.drawable.ic_save);
                    }
                  textView.setText(text);
                  return convertView;
                }
              default:
                // Reached only in mode 2, which draws the same swatch in both places.
                return getDropDownView(position, convertView, parent);
            }
        }

      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
          switch (mode)
            {
              case 2:
                {
                  if (convertView == null)
                    {
                      // The swatch is a square of side labelSize / 1.75, truncated; a labelSize of
                      // 70 gives 40.
                      convertView = new CircleIndicatorView(getContext());
                      convertView.setLayoutParams
                      (
                        new AbsListView.LayoutParams
                        (
                          (int) (((LabelViewRound) items).labelSize / 1.75),
                          (int) (((LabelViewRound) items).labelSize / 1.75)
                        )
                      );
                    }
                  CircleIndicatorView indicatorView = (CircleIndicatorView) convertView;
                  // Colours are read from the same LABEL_COLORS array that was passed to super, so
                  // the count and the colour indices line up.
                  indicatorView.color = LabelViewRound.LABEL_COLORS[position];
                  return indicatorView;
                }
              default:
                return super.getDropDownView(position, convertView, parent);
            }
        }

      public PresetAdapter
      (
        Develop activity,
        ExportPreference[] exportPreferences
      )
        {
          // Uses the built-in two-line layout, with text1 as the field ArrayAdapter fills.
          super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, exportPreferences);
          mode = 0;
          items = exportPreferences;
        }

      public PresetAdapter
      (
        ExportActivity exportActivity,
        ExportPreference[] exportPreferences
      )
        {
          // A resource id of 0 is passed because mode 1 inflates its own row and never calls
          // super.getView.
          super(exportActivity, 0, exportPreferences);
          mode = 1;
          items = exportPreferences;
        }

      public PresetAdapter
      (
        LabelViewRound labelViewRound,
        Context context
      )
        {
          // A resource id of 0 is passed because in mode 2 both getView and getDropDownView build
          // the swatch themselves instead of calling super.
          super(context, 0, LabelViewRound.LABEL_COLORS);
          mode = 2;
          items = labelViewRound;
        }

    } // end PresetAdapter
