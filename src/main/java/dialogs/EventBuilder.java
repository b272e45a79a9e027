/*
 * Backs the keyword dialog's list. allKeywords holds every stored keyword, re-read from
 * PhotoDatabase and sorted. selectedItems holds the keywords currently ticked. setCurrentKeywords
 * must run first: it creates selectedItems, which getView, addKeywordFrom and the sort all read.
 * Typing, ticking and deleting change selectedItems and the database. A refreshList then re-sorts
 * the rows, and updateViews redraws them.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elrelia.component.activity.ActionClickListener;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.CheckChangeListener;
import app.ui.SearchActionListener;
import app.ui.SelectionComparator;

/**
 * The keyword list of the keyword dialog (KeywordView_V2). Row 0 is the entry row for a new
 * keyword; then comes every stored keyword with a checkbox (ticked = the keyword is selected) and a
 * delete button. Selected keywords sort ahead of the others.
 */
public final class EventBuilder extends ArrayAdapter<String> {
  /**
   * Null until refreshList runs, or whenever the database returns null. Stored keyword i is shown
   * at list position i + 1.
   */
  public String[] allKeywords;
  /**
   * Not set until setCurrentKeywords. It holds no duplicates, because both setCurrentKeywords and
   * addKeywordFrom check contains first.
   */
  public ArrayList<String> selectedItems;

  public EventBuilder(Context context, int resource) {
    super(context, resource);
    new PhotoDatabase(context);
  }

  /**
   * Removes only the first equal entry and reports whether one was found. Because the list holds
   * no duplicates, one removal clears the keyword entirely.
   */
  public static boolean removeSelected(EventBuilder owner, String keyword) {
    for (int i = 0; i < owner.selectedItems.size(); i++) {
      if (owner.selectedItems.get(i).equals(keyword)) {
        owner.selectedItems.remove(i);
        return true;
      }
    }
    return false;
  }

  public void refreshList() {
    // Rebuilds the list from the database every time; a null result leaves allKeywords null, and
    // getCount then shows only the entry row.
    allKeywords = PhotoDatabase.getKeywords();

    if (allKeywords == null)
      return;

    // Checked keywords sort ahead of unchecked ones, then by lowercase text, so ticking a box
    // moves that row to the top on the next refresh.
    Arrays.sort(allKeywords, new SelectionComparator(this));
  }

  /**
   * Only redraws rows from the current arrays. Call refreshList first if the order or the contents
   * changed.
   */
  public void updateViews() {
    notifyDataSetChanged();
  }

  /**
   * Reads the typed text from the entry row's field, so the caller passes that row's EditText.
   */
  public void addKeywordFrom(EditText newKeyword) {
    String text = newKeyword.getEditableText().toString();

    // A keyword already checked is not added twice; the field is just cleared so the next one
    // can be typed.
    if (selectedItems.contains(text)) {
      newKeyword.getEditableText().clear();
      newKeyword.requestFocus();
      return;
    }

    // The keyword is checked and stored at once, then the list is re-read so the new row shows
    // in checked order.
    selectedItems.add(text);
    PhotoDatabase.insertSearchKeyword(text);
    refreshList();
    updateViews();
    newKeyword.getEditableText().clear();
    newKeyword.requestFocus();
  }

  @Override
  public int getCount() {
    // Row 0 is always the entry row for a new keyword, so stored keyword i sits at position i +
    // 1; with no stored keywords the list still shows that one row.
    return allKeywords == null ? 1 : 1 + allKeywords.length;
  }

  @Override
  public boolean isEmpty() {
    // Never reports empty, so the dialog list keeps showing the entry row even when no keywords
    // exist.
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused as is. Every branch below sets each child's visibility, so a row
    // that was once the entry row renders correctly as a keyword row, and the other way round.
    if (convertView == null)
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.keyword_row, null);

    final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.keywordChecked);
    final View delete = convertView.findViewById(R.id.keywordDelete);
    final View add = convertView.findViewById(R.id.keywordAdd);
    final TextView name = (TextView) convertView.findViewById(R.id.keywordName);
    final EditText newKeyword = (EditText) convertView.findViewById(R.id.keywordNew);
    // For example, with stored keywords {"a","b"}, position 0 is the entry row, and positions 1
    // and 2 show "a" and "b".
    if (position == 0) {
      add.setVisibility(View.VISIBLE);
      checkbox.setVisibility(View.GONE);
      delete.setVisibility(View.GONE);
      newKeyword.setVisibility(View.VISIBLE);
      name.setVisibility(View.GONE);

      add.setOnClickListener(new ActionClickListener(this, 5, newKeyword));
      // Only the Next action adds the typed keyword; other editor actions keep their default
      // handling.
      newKeyword.setOnEditorActionListener(new SearchActionListener(this, newKeyword));
    } else {
      // Shift by one for the entry row at position 0.
      final String keyword = allKeywords[position - 1];

      newKeyword.setVisibility(View.GONE);
      add.setVisibility(View.GONE);
      checkbox.setVisibility(View.VISIBLE);
      name.setVisibility(View.VISIBLE);
      delete.setVisibility(View.VISIBLE);

      // Deleting removes the keyword from both the checked list and the database.
      delete.setOnClickListener(new ActionClickListener(this, 6, keyword));

      // The listener is cleared before setChecked so a recycled row does not fire the old row's
      // listener and flip the wrong keyword.
      checkbox.setOnCheckedChangeListener(null);
      // The tick mirrors selectedItems, not the row's previous state.
      checkbox.setChecked(selectedItems.contains(keyword));
      checkbox.setOnCheckedChangeListener(new CheckChangeListener(this, keyword));

      name.setText(keyword);
    }
    return convertView;
  }

  /**
   * Copies the given keywords without duplicates, in first-seen order; null gives an empty list.
   * Each one is written to the database so it appears among the rows that can be ticked.
   */
  public void setCurrentKeywords(List<String> keywords) {
    // A fresh list replaces any earlier selection, so the keywords passed in become the whole
    // ticked set.
    selectedItems = new ArrayList<String>();
    if (keywords != null) {
      for (String keyword : keywords) {
        if (selectedItems.contains(keyword))
          continue;
        selectedItems.add(keyword);
      }
    }

    // For example, ["sea","dog","sea"] gives ["sea","dog"]. Both are inserted, so they exist as
    // rows even when the database had neither.
    for (String keyword : selectedItems) {
      PhotoDatabase.insertSearchKeyword(keyword);
    }
    // The refresh sorts the newly ticked keywords to the top.
    refreshList();
  }
}
