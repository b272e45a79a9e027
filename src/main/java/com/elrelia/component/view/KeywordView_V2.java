/*
 * Opens a cancelable dialog for editing a file's title, description and keywords, with starting
 * values read from the file's XMP sidecar or given by the caller. The keyword list goes into an
 * EventBuilder, which the dialog uses as its list adapter, and Save passes the edits with the c9_2
 * callback to a DialogClickListener. A separate helper builds a column of single-line,
 * auto-completing boxes that gains a fresh empty box whenever every box holds text.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.c9_2;
import com.elrelia.component.Debug;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.List;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.gallery.DialogClickListener;
import dialog.DialogBuilder;
import dialogs.EventBuilder;

public class KeywordView_V2 {
  
  /**
   * Creates one box, registers it in texts and appends it to layout; suggestions are the recent
   * keywords from PhotoDatabase, and with none the box has no dropdown.
   */
  private static EditText addKeywordText(final Context context, final LinearLayout layout,
      final ArrayList<EditText> texts, String text) {
    
    new PhotoDatabase(context);
    String[] suggestions = PhotoDatabase.getRecentKeywords();
    AutoCompleteTextView editText = new AutoCompleteTextView(context);
    
    if (suggestions != null)
      editText.setAdapter(new ArrayAdapter<String>(context,
          android.R.layout.simple_dropdown_item_1line, suggestions));
    
    texts.add(editText);
    editText.setSingleLine();
    // The text is set before the watcher is attached, so a prefilled value does not itself add
    // another box.
    editText.setText(text);

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable arg0) {
        // Add a new keywordText box if one isn't available.
        for (EditText otherEditText : texts) {
          // Example: with boxes "sky" and "", typing "s" in the second leaves none empty, so a
          // third empty box is added; later letters find that empty box and add nothing. Clearing
          // a box never removes one.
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
  
  public static void showKeywords(final Context context, ExtendedFile file,
      final c9_2 changed) {

    // Reads the subjects, title and description from the file's XMP sidecar and hands them to the
    // overload below.
    XmpSidecar xmpi = new XmpSidecar(context, file, true);
    ArrayList<String> keywords = xmpi.getSubjects();
    showKeywords(context, xmpi.getDublinCoreDefault("title"), xmpi.getDublinCoreDefault("description"), keywords, changed);
  }
  
  public static void showKeywords(final Context context, String title, String description,
      List<String> keywords, final c9_2 changed) {
    DialogBuilder builder = new DialogBuilder(context);
    final EventBuilder adapter = new EventBuilder(context, 0);
    
    adapter.setCurrentKeywords(keywords);
    
    // Get the layout inflater
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.xmp_keywords, null);
    final LinearLayout layout = (LinearLayout)view.findViewById(R.id.xmpKeywordsLayout);
    builder.setAdapter(adapter, null);
    
    builder.setView(view);
    builder.setTitle(R.string.xmpKeywords);    
    builder.setCancelable(true);
    
    // These fields are looked up inside xmpKeywordsLayout, not the inflated root, so in
    // xmp_keywords they must sit under that layout.
    final EditText textTitle = (EditText) layout.findViewById(R.id.xmpTitle);
    final EditText textDescription = (EditText) layout.findViewById(R.id.xmpDescription);
    
    textTitle.setText(title);
    textDescription.setText(description);
    
    Debug.log("keywords", keywords == null ? "null" : "exists: " + keywords.size());

    // Save closes the dialog, stores the checked keywords and hands the trimmed title and
    // description with the adapter's own keyword list (not a copy) to the callback.
    builder.setPositiveButton(R.string.save, new DialogClickListener(context, adapter, textTitle, textDescription, changed, 1));
    builder.show();
  }
}
