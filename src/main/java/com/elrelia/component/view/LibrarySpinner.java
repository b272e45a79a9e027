/*
 * A Spinner that shows one entry summarising a filter and opens a dialog instead of a dropdown
 * when clicked. In list mode, setItems takes a table whose first row gives the default label and
 * whose other rows are {value, count} pairs, and selected marks the chosen rows for a multi-choice
 * dialog. In text mode, where setIsText has made filterText non-null, the dialog holds an EditText
 * instead. Buttons use SpinnerClickListener with different codes, and getSelectedValues reads back
 * the chosen values or the typed text.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.filebrowser.ExtendedFile;
import app.ui.MultiChoiceListener;
import app.ui.SpinnerClickListener;
import app.ui.StringArrayListener;
import alert.AlertParams;
import dialog.DialogBuilder;

import com.tssystems.photomate3.R;

import java.lang.reflect.Array;

public class LibrarySpinner extends Spinner {

  public final MultiChoiceListener itemListener = new MultiChoiceListener(this);
  public final SpinnerClickListener okListener = new SpinnerClickListener(this, 0);

  /**
   * Serves both as the dialog title and, when equal to libraryFilterFolder, as the switch that
   * shows values as short file paths.
   */
  public int labelRes;
  public String[][] items;
  public String prefix;
  public String suffix;
  public EditText filterEdit;

  public String filterText; // set if this is a text filter
  public String defaultLabel;
  public boolean[] selected;
  /**
   * Copy of selected taken in performClick; the dialog itself receives selected as checkedItems,
   * the same array rather than a copy.
   */
  public boolean[] savedSelection;


  public LibrarySpinner (final Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final void setItems (String[][] items, String[] selection, String prefix, String suffix) {
    defaultLabel = formatLabel(items[0], true, false);
    // The allocated rows are replaced by arraycopy with the caller's rows 1 onward, so 4 input
    // rows keep 3 that are shared with the caller; an empty input fails on items[0].
    this.items = (String[][]) Array.newInstance(String.class, items.length - 1, items[0].length);
    System.arraycopy(items, 1, this.items, 0, this.items.length);
    this.prefix = prefix; this.suffix = suffix;
    selected = new boolean [this.items.length];
    if (selection != null) {
      // Each selection value is compared with every row, so duplicates set the same flag again and
      // values matching no row are ignored.
      for (String select : selection) {
        for (int j = 0; j < this.items.length; j ++) {
          // A row with a null value can't use equals; it is checked when any selection
          // entry is null.
          if (this.items [j][0] == null) {
            selected [j] |= (select == null);
          } else if (this.items [j][0].equals(select)) {
            selected [j] = true;
          }
        }
      }
    }
    // The label is built from the values passed in, not from selected, so a value matching no row
    // still appears in it.
    updateLabel(selection);
  }

  public void showDialog(boolean[] checked) {
    DialogBuilder dialog = new DialogBuilder(getContext());
    AlertParams cfg = (AlertParams) dialog.params;
    dialog.setTitle(labelRes);
    if (filterText != null) {
      filterEdit = new EditText(getContext());
      filterEdit.setSingleLine();
      filterEdit.setText(filterText);
      cfg.view = filterEdit;
      dialog.setNeutralButton(R.string.deselectAllDialog, new SpinnerClickListener(this, 1));
    } else {
      dialog.setNeutralButton(R.string.deselectAllDialog, new SpinnerClickListener(this, 2));
      String[] labels;
      // Without items the dialog lists a single "none" entry.
      if (items == null) {
        labels = new String[1];
        labels [0] = getContext().getString(R.string.libraryFilterNone);
      } else {
        labels = new String[items.length];
        for (int nn = 0; nn < items.length; nn ++) {
          labels [nn] = formatLabel(items[nn], false, true);
        }
      }
      cfg.items = labels;
      cfg.multiChoiceListener = itemListener;
      cfg.checkedItems = checked;
      cfg.multiChoice = true;
      dialog.setNegativeButton(R.string.selectAllDialog, new SpinnerClickListener(this, 3));
    }
    dialog.setPositiveButton(android.R.string.ok, okListener);
    dialog.show();
  }

  @Override
  public boolean performClick() {
    if (filterText != null) {
      showDialog(null);
    } else {
      savedSelection = new boolean [selected.length];
      System.arraycopy(selected, 0, savedSelection, 0, selected.length);
      showDialog(selected);
    }
    return true;
  }

  public final void updateLabel(String[] selectValues) {
    String text;
    // In text mode an empty filter shows the default label, e.g. "" gives defaultLabel while "abc"
    // gives "abc".
    if (filterText != null) {
      if (filterText.isEmpty()) {
        text = defaultLabel;
      } else {
        text = filterText;
      }
    } else if (selectValues == null || selectValues.length == 0) {
      text = defaultLabel;
    } else {
      text = "";
      for (int i = 0; i < selectValues.length; ++i) {
        if (!text.isEmpty()) {
          text = text + ", ";
        }
        // Count is false here, so no prefix, suffix or count is added; selectValues {"a", "b"}
        // give "a, b", shown as "  a, b".
        text = text + formatLabel(new String[] {selectValues[i], "0"}, false, false);
      }
    }
    ArrayAdapter<String> adapter;
    adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
        new String[] {"  " + text});
    setAdapter(adapter);
  }

  /**
   * An empty or null value shows libraryFilterNone for the top label and libraryFilterUnknown
   * elsewhere; count adds prefix, suffix and the count, e.g. {"Paris", "12"} with prefix "in"
   * gives "in Paris (12)".
   */
  public final String formatLabel(String[] values, boolean label, boolean count) {
    // values = { "value", "count" }
    String option = values != null ? values[0] : null;
    if ( option == null || option.isEmpty() ) {
      option = getContext().getString(R.string.libraryFilterUnknown);
      if (label)
        option = getContext().getString(R.string.libraryFilterNone);
    } else {
      if (prefix != null && !prefix.equals("") && count)
        option = prefix + " " + option;
      if (suffix != null && !suffix.equals("") && count)
        option = option + " " + suffix;
    }
    // For folder filters the short path replaces the text, dropping any prefix and suffix while a
    // count is still appended.
    if (!label && values[0] != null && labelRes == R.string.libraryFilterFolder) {
      option = new ExtendedFile(getContext(), values[0]).getShortPath();
    }
    return !count ? option : option + " (" + values[1] + ")";
  }

  public void setIsText(String curr) {
    filterText = curr;
    // A null value makes formatLabel return libraryFilterNone as the default label.
    defaultLabel = formatLabel(null, true, false);
    updateLabel(null);
  }

  public void setLabel(int res) {
    labelRes = res;
  }


  public StringArrayListener filterListener;
  public void setFilterSpinnerListener(StringArrayListener listener) {
    filterListener = listener;
  }

  public static void updateCount (LibrarySpinner view) {
    view.getSelectedCount();
  }

  /**
   * Index of the first selected row, or -1 when none is selected.
   */
  private int getSelectedSingle () {
    for (int nn = 0; nn < selected.length; nn ++)
      if (selected [nn])
        return nn;
    return -1;
  }

  private int getSelectedCount () {
    int num = 0;
    for (int nn = 0; nn < selected.length; nn ++)
      if (selected [nn])
        num ++;
    return num;
  }

  /**
   * Text mode reads filterEdit, which showDialog creates, so the dialog must have been shown
   * first; selected {false, true, true} gives {items[1][0], items[2][0]} in row order, and no
   * selection gives null.
   */
  public static String[] getSelectedValues (LibrarySpinner view) {
    String[] result;
    if (view.filterText != null) {
      result = new String[] {
        view.filterEdit.getText().toString()
      };
    } else if (view.getSelectedCount() == 0) {
      result = null;
    } else {
      result = new String [view.getSelectedCount()];
      int count = 0;
      for (int nn = 0; nn < view.items.length; nn ++) {
        if (view.selected [nn])
          result [count ++] = view.items [nn][0];
      }
    }
    return result;
  }

}
