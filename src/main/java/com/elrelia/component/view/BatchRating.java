/*
 * Shows a batch dialog for rating, colour label, keywords, title, description, location and an XMP
 * preset, then applies the choices on a background thread. The files come from default preferences
 * stored as clipboard0, clipboard1 and so on up to the first empty entry. Progress is shown in a
 * dialog updated on the UI thread, and the start and done listeners run before and after the work.
 * The host activity must call show() first, then forward onActivityResult so a place picked in the
 * picker reaches the dialog.
 */
package com.elrelia.component.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.general.ClipboardManager;
import com.elrelia.component.general.ProgressDialogPM;
import com.elrelia.component.general.XMPTemplates;
import com.elrelia.component.persistence.Database;
import com.elrelia.component.persistence.DatabaseObject;
import com.elrelia.component.persistence.ImageMetadataFinder;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.XMPTemplate;
import com.tssystems.photomate3.R;

import java.util.List;

public class BatchRating {

	public static abstract class onDoneListener {
		public abstract void onDone();
	}
	public static abstract class onStartListener {
		public abstract void onStart();
	}

	/**
	 * Read while show() builds the dialog, so it must be set before show() to take effect.
	 */
	private DialogInterface.OnCancelListener cancelListener;
	/**
	 * onActivityResult only acts on results carrying this request code.
	 */
	private static final int PLACE_PICKER_REQUEST = 1023;
	private Button gps;
	/**
	 * Static, so a picked place is shared by every instance and stays set between dialogs until
	 * the location button clears it.
	 */
	private static Place location;
	private final Activity activity;
	private final Context context;
	private List<String> keywords=null;
	private String title="";
	private String description="";
	private XMPInterface xmpApply=null;
	private onDoneListener listener=null;
	private onStartListener startListener;

	public BatchRating(Activity act) {
		context=activity=act;
	}

	/**
	 * If the picker cannot be started, the exception is ignored and the location stays unset.
	 */
	private void chooseLocation() {
		PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

		try {
			activity.startActivityForResult(builder.build(activity), PLACE_PICKER_REQUEST); 
		} catch (Exception e) {
			// there is no locator , skip!
		}
	}

	/**
	 * Returns true only when it consumed a place-picker result; the button label shows the
	 * address, or without one the second space-separated token of the LatLng text, e.g. "lat/lng:
	 * (1.0,2.0)" gives "(1.0,2.0)". Relies on gps having been set by show().
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PLACE_PICKER_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			location = (Place) PlacePicker.getPlace(data, context);
			if(!location.getAddress().equals("")){
				gps.setText(location.getAddress());
			}else{
				gps.setText(location.getLatLng().toString().split(" ")[1]);
			}
			return true;
		}
		return false;
	}

	/**
	 * All widget values are read here on the UI thread and captured as finals, since the worker
	 * thread below must not touch the views.
	 */
	protected void saveData(final View view) {
		if(startListener!=null)
			startListener.onStart();
		final ProgressDialogPM pd=new ProgressDialogPM(context);
		pd.setTitle(R.string.batchRatingWait);
		pd.setMessage(context.getString(R.string.batchRatingInfo));
		pd.setCancelable(false);
		new Database(context);
		final ImageMetadataFinder metadata = new ImageMetadataFinder(context, 6);
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		CheckBox removeStarRating = (CheckBox) view.findViewById(R.id.xmpBatchRemoveRating);
		final CheckBox removeLabel = (CheckBox) view.findViewById(R.id.xmpBatchRemoveLabel);
		CheckBox removeKeywords= (CheckBox) view.findViewById(R.id.xmpBatchRemoveKeywords);
		final boolean doRemoveLabel=removeLabel.isChecked();
		final boolean doRemoveStar=removeStarRating.isChecked();
		final boolean doRemoveKeywords=removeKeywords.isChecked();
		// The progress maximum comes from ClipboardManager's count, while progress below is the
		// clipboard index.
		pd.setMax(new ClipboardManager(context).getCount());
		pd.show();
		final RatingBar rating=(RatingBar)view.findViewById(R.id.ratingBatch);
		final LabelViewRound label=(LabelViewRound)view.findViewById(R.id.labelBatch);
		final int extractRating = (int) rating.getRating();
		final String extractLabel = label.getLabel();
		new Thread(){
			@Override
			public void run(){
				int index=0;
				String path;
				final ProgressDialogPM dial = pd;
				while(true){
					// Stops at the first missing or empty key, e.g. with clipboard0 and clipboard1
					// set, two files are processed.
					path = p.getString("clipboard"+index,"");
					if(path.equals(""))
						break;
					ExtendedFile file = new ExtendedFile(path,context);
					// XMP sidecar files get no metadata written, but they still advance the index.
					if(file.getFileExtension().equalsIgnoreCase("xmp")){
						// do not save data for this one
					}else{
						// Save data;
						if(extractRating!=0 || doRemoveStar)
							metadata.setRating(file, extractRating);
						if(!extractLabel.equals("") || doRemoveLabel)
							metadata.setLabel(file, extractLabel);
						// Keywords are cleared before new ones are added below, so remove plus new
						// keywords replaces the set.
						if(doRemoveKeywords)
							metadata.setKeywords(file, null, true);
						// These run for every file, but empty title or description and a null
						// location are ignored by ImageMetadataFinder, so unset fields change
						// nothing.
						metadata.setTitle(file,title);
						metadata.setDescription(file,description);
						metadata.setLocation(file, location);
						if(keywords!=null)
							metadata.setKeywords(file, keywords, false);
						// The preset is copied as a whole XMP string after the per-field edits,
						// onto this file only and without a library update.
						if(xmpApply!=null){
							XMPInterface xmp=new XMPInterface(context, file,true);
							xmp.fromXMPString(xmpApply.toXMPString());
							xmp.save();
						}
						final int progress = index;
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								dial.setProgress(progress);
							}
						});
					}
					index++;
				}
				// After the loop the progress dialog is closed, a toast shown and the done
				// listener called, all on the UI thread.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						dial.cancel();
						Toast.makeText(context, R.string.batchRatingDone, Toast.LENGTH_LONG).show();
						if(listener!=null)
							listener.onDone();
					}
				});
			}
		}.start();
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener=listener;
	}

	public void setOnDoneListener(onDoneListener replListener){
		listener=replListener;
	}

	public void setOnStartListener(onStartListener replListener) {
		startListener=replListener;
	} 

	/**
	 * Builds and shows the dialog and keeps the location button in gps for onActivityResult. The
	 * location and XMP buttons each toggle: the first tap picks a value, the next clears it and
	 * resets the label.
	 */
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.batch_rating, null);
		View keywordView = view.findViewById(R.id.keywordsBatch);
		gps = (Button) view.findViewById(R.id.xmpChooseLocation);
		gps.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (location==null) {
					chooseLocation();
				} else {
					location=null;
					gps.setText(R.string.xmpChooseLocation);
				}
			}
		});
		final Button btnXmp = (Button)view.findViewById(R.id.xmpBatch);
		btnXmp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(xmpApply==null){
					XMPTemplates.loadXMPDialog(context, null, new XMPTemplates.XMPLoadedCallback(){
						@Override
						public void onXMPLoaded(XMPInterface xmp, DatabaseObject preset, XMPTemplate template) {
							xmpApply=xmp;
							btnXmp.setText(preset.name);
						}});
				} else {
					xmpApply=null;
					btnXmp.setText(R.string.xmpBatch);
				}
			}
		});
		keywordView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyword dialog starts from the current title, description and keywords, and
				// its callback replaces all three fields used by saveData.
				KeywordView_V2.showKeywords(context, title, description, keywords, new KeywordView_V2.onKeywordChanged(){

					@Override
					public void keywordChanged(
							String newTitle,
							String newDescription, List<String> newKeywords) { 
						title=newTitle;
						description=newDescription;
						keywords=newKeywords;
					}});
			}});
		builder.setView(view);
		builder.setTitle(R.string.batchRating);
		builder.setCancelable(true);
		builder.setOnCancelListener(cancelListener);
		builder.setPositiveButton(R.string.Apply,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveData(view);
			}});
		builder.show();
	}
}
