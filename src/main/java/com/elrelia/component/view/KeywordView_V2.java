package com.elrelia.component.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrelia.component.Debug;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.persistence.Database;
import com.elrelia.component.xmp.XMPInterface;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class KeywordView_V2 {
  
  public static abstract class onKeywordChanged {
    public abstract void keywordChanged(String title, String description, List<String> keywords);
  }
  
  private static class KeywordAdapter extends ArrayAdapter<String> {
    private String[] allKeywords;
    private List<String> currentKeywords;
    private final Database db;
    
    public KeywordAdapter(Context context, int resource) {
      super(context, resource);
      db = new Database(context);
    }
    
    private boolean removeKeyword(String keyword) {
      for (int i = 0; i < currentKeywords.size(); i++) {
        if (currentKeywords.get(i).equals(keyword)) {
          currentKeywords.remove(i);
          return true;
        }
      }
      return false;
    }

    private void updateData() {
      // Rebuilds the list from the database every time; a null result leaves allKeywords null, and
      // getCount then shows only the entry row.
      allKeywords = new Database(getContext()).getKeywords();
      
      if (allKeywords == null)
        return;
      
      // Checked keywords sort ahead of unchecked ones, then by lowercase text, so ticking a box
      // moves that row to the top on the next refresh.
      Arrays.sort(allKeywords, new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
          boolean lCurrent = currentKeywords.contains(lhs);
          boolean rCurrent = currentKeywords.contains(rhs);
          
          if (lCurrent != rCurrent)
            return lCurrent ? -1 : 1;
          
          return lhs.toLowerCase().compareTo(rhs.toLowerCase());
        }
      });
    }
    
    protected void addKeyword(EditText newKeyword) {
      String text = newKeyword.getEditableText().toString();
      
      // A keyword already checked is not added twice; the field is just cleared so the next one
      // can be typed.
      if (currentKeywords.contains(text)) {
        newKeyword.getEditableText().clear();
        newKeyword.requestFocus();
        return;
      }
      
      // The keyword is checked and stored at once, then the list is re-read so the new row shows
      // in checked order.
      currentKeywords.add(text);
      db.addKeyword(text);
      updateData();
      notifyDataSetChanged();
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
    
    public List<String> getCurrentKeywords() {
      return currentKeywords;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null)
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.keyword_row, null);
      
      final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.keywordChecked);
      final View delete = convertView.findViewById(R.id.keywordDelete);
      final View add = convertView.findViewById(R.id.keywordAdd);
      final TextView name = (TextView) convertView.findViewById(R.id.keywordName);
      final EditText newKeyword = (EditText) convertView.findViewById(R.id.keywordNew);
      if (position == 0) {
        add.setVisibility(View.VISIBLE);
        checkbox.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        newKeyword.setVisibility(View.VISIBLE);
        name.setVisibility(View.GONE);
        
        add.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            addKeyword(newKeyword);
          }
        });
        
        newKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v,
              int actionId, KeyEvent event) {
            // Only the Next action adds the typed keyword; other editor actions keep their default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
              addKeyword(newKeyword);
              return true;
            }
            return false;
          }
        });
      } else {
        // Shift by one for the entry row at position 0.
        final String keyword = allKeywords[position - 1];
        
        newKeyword.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        checkbox.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        
        delete.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Deleting removes the keyword from both the checked list and the database.
            removeKeyword(keyword);
            db.deleteKeyword(keyword);
            updateData();
            notifyDataSetChanged();
          }
        });
        
        // The listener is cleared before setChecked so a recycled row does not fire the old row's
        // listener and flip the wrong keyword.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(currentKeywords.contains(keyword));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              // add keyword
              currentKeywords.add(keyword);
            } else {
              // remove keyword
              removeKeyword(keyword);
            }
            // Re-sorting after every toggle moves the row, which is why the list is redrawn each
            // time.
            updateData();
            notifyDataSetChanged();
          }
        });
        
        name.setText(keyword);
        
      }
      return convertView;
    }
    /**
     * Copies the given keywords without duplicates, in first-seen order; null gives an empty list.
     * Each one is written to the database so it appears among the rows that can be ticked.
     */
    public void setCurrentKeywords(List<String> keywords) {
      currentKeywords = new ArrayList<String>();
      if (keywords != null) {
        for (String keyword : keywords) {
          if (currentKeywords.contains(keyword))
            continue;
          currentKeywords.add(keyword);
        }
      }

      for (String keyword : currentKeywords) {
        db.addKeyword(keyword);
      }
      updateData();
    }
  }
  
  /**
   * Appends an autocomplete field to the layout and to texts. Once every field holds text, another
   * empty one is appended, so there is always one blank field to type in.
   */
  private static EditText addKeywordText(final Context context, final LinearLayout layout,
      final ArrayList<EditText> texts, String text) {
    
    String[] suggestions = new Database(context).getRecentKeywords();
    AutoCompleteTextView editText = new AutoCompleteTextView(context);
    
    if (suggestions != null)
      editText.setAdapter(new ArrayAdapter<String>(context,
          android.R.layout.simple_dropdown_item_1line, suggestions));
    
    texts.add(editText);
    editText.setSingleLine();
    editText.setText(text);

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable arg0) {
        // Add a new keywordText box if one isn't available.
        for (EditText otherEditText : texts) {
          // One empty field is enough; no further field is added.
          if (otherEditText.getEditableText().toString().equals(""))
            return;
        }

        addKeywordText(context, layout, texts, "");
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }});

    layout.addView(editText);
    return editText;
  }
  
  /**
   * Reads title, description and keywords from the file's XMP data and opens the dialog with them.
   */
  public static void showKeywords(final Context context, ExtendedFile file,
      final onKeywordChanged changed) {

    XMPInterface xmpi = new XMPInterface(context, file, true);
    ArrayList<String> keywords = xmpi.getKeywords();
    showKeywords(context, xmpi.getTitle(), xmpi.getDescription(), keywords, changed);
  }
  
  /**
   * Shows the keyword dialog; the callback gets the trimmed title and description and the checked
   * keywords only when Save is pressed. Cancelling does not call it.
   */
  public static void showKeywords(final Context context, String title, String description,
      List<String> keywords, final onKeywordChanged changed) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
    final KeywordAdapter adapter = new KeywordAdapter(context, 0);
    
    adapter.setCurrentKeywords(keywords);
    
    // Get the layout inflater
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.xmp_keywords, null);
    final LinearLayout layout = (LinearLayout)view.findViewById(R.id.xmpKeywordsLayout);
    builder.setAdapter(adapter, null);
    
    builder.setView(view);
    builder.setTitle(R.string.xmpKeywords);    
    builder.setCancelable(true);
    
    final EditText textTitle = (EditText) layout.findViewById(R.id.xmpTitle);
    final EditText textDescription = (EditText) layout.findViewById(R.id.xmpDescription);
    
    textTitle.setText(title);
    textDescription.setText(description);
    
    Debug.log("keywords", keywords == null ? "null" : "exists: " + keywords.size());

    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Closes the dialog first; the fields and adapter are still read afterwards through the
          // captured references.
          dialog.cancel();
          
          Database db = new Database(context);
          List<String> list = adapter.getCurrentKeywords();
          
          for (String keyword : list) {
            db.addKeyword(keyword);
          }
          
          String title = textTitle.getEditableText().toString().trim();
          String description = textDescription.getEditableText().toString().trim();
          
          // The adapter's own list is passed on, not a copy.
          changed.keywordChanged(title, description, list);
        }
    });
    builder.show();
  }
}
