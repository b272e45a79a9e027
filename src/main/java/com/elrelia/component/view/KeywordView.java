/*
 * Shows a dialog for editing an image's title, description and keywords and reports the result to
 * an onKeywordChanged callback. The file overload reads these values from the file's XMP and
 * delegates to the overload that builds the dialog. Whenever no keyword field is empty a blank one
 * is appended, and each field offers recent keywords from the database as suggestions. Saving
 * stores every non-empty trimmed keyword in the database before passing the values on.
 */
package com.elrelia.component.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elrelia.component.Debug;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.persistence.Database;
import com.elrelia.component.xmp.XMPInterface;
import com.tssystems.photomate3.R;

import java.util.ArrayList;

public class KeywordView {
	
	
	/**
	 * Receives the trimmed title and description and the non-empty trimmed keywords in field
	 * order.
	 */
	public static abstract class onKeywordChanged {
		public abstract void keywordChanged(String title, String description, ArrayList<String> keywords);
	}
	
	
	
	/**
	 * Adds one autocomplete field to both layout and list and returns it; each field opens its own
	 * Database to load suggestions, and a null result means none.
	 */
	private static EditText addKeywordText(final Context context, final LinearLayout layout, final ArrayList<EditText> list, String text) {
		Database database = new Database(context);
		String[] data = database.getRecentKeywords();
		
		AutoCompleteTextView field = new AutoCompleteTextView(context);
		if (data != null)
			field.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, data));
		
		list.add(field);
		field.setSingleLine();
		// Text is set before the watcher is attached, so prefilled keywords do not add another
		// field.
		field.setText(text);
		
		field.addTextChangedListener(new TextWatcher () {

			@Override
			public void afterTextChanged(Editable text) {
				// After any edit a blank field is appended only when every field is non-empty; the
				// new field's own watcher continues the chain.
				for (EditText spec : list) {
					if (spec.getEditableText().toString().equals("")) return;
				}
				
				addKeywordText(context, layout, list, "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) { }
		});
		
		
		layout.addView(field);
		return field;
	}
	
	public static void showKeywords(Context context, ExtendedFile file, onKeywordChanged changed) {
		XMPInterface xmp = new XMPInterface(context, file, true);
		ArrayList<String> keywords = xmp.getKeywords();
		showKeywords(context, xmp.getTitle(), xmp.getDescription(), keywords, changed);
	}
	
	public static void showKeywords(Context context, String title, String description, ArrayList<String> keywords, onKeywordChanged changed) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View v = LayoutInflater.from(context).inflate(R.layout.xmp_keywords, null);
		builder.setView(v);
		builder.setTitle(R.string.xmpKeywords);
		builder.setCancelable(true);
		
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.xmpKeywordsLayout);
		EditText titleField = (EditText) layout.findViewById(R.id.xmpTitle);
		EditText descriptionField = (EditText) layout.findViewById(R.id.xmpDescription);
		titleField.setText(title);
		descriptionField.setText(description);
		
		int size = 0;
		if (keywords != null)
			size = keywords.size();
		
		Debug.log("keywords", keywords == null ? "null" : "exists: "+keywords.size());
		final ArrayList<EditText> edits = new ArrayList<EditText>();
		// Creates one field per keyword plus a trailing blank one; null keywords give only the
		// blank field.
		for (int i = 0; i <= size; i++) {
			if (i != size) {
				addKeywordText(context, layout, edits, keywords.get(i));
				Debug.log("keyword", keywords.get(i));
			} else {
				addKeywordText(context, layout, edits, "");
			}
		}
		
		final onKeywordChanged change = changed;
		final EditText textTitle = titleField;
		
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
				Database database = new Database(context);
				ArrayList<String> keywords = new ArrayList<String>();
				// Empty and whitespace-only fields are skipped; duplicates are kept and each is
				// passed to addKeyword. changed must be non-null.
				for (EditText edit : edits) {
					String str = edit.getEditableText().toString().trim();
					if (!str.equals("")) {
						keywords.add(str);
						database.addKeyword(str);
					}
				}
				String title = textTitle.getEditableText().toString().trim();
				String description = descriptionField.getEditableText().toString().trim();
				change.keywordChanged(title, description, keywords);
			}
		});
		
		builder.show();
	}
}
