/*
 * Loads a file's rating and label into a view and writes user changes back through
 * ImageMetadataFinder. Metadata reads and writes run on the supplied executor, while view values
 * and visibility are set on the UI thread. Files that are not local show a network notice instead,
 * unless the "ratingNetwork" preference is on.
 */
package com.elrelia.component.general;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;

import com.elrelia.component.Threading.ThreadExecutor;
import com.elrelia.component.Threading.ThreadRunnable;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.persistence.ImageMetadataFinder;
import com.elrelia.component.view.LabelViewRound;
import com.tssystems.photomate3.R;

public class LabelRatingHelper {

	private final Activity activity;
	private final ImageMetadataFinder metadata;
	private final ThreadExecutor executeOn;
	private final SharedPreferences preferences;
	/**
	 * Runs on the UI thread after each user rating change has been saved; it is read at that
	 * moment, so it can be set or replaced after setInfo.
	 */
	private Runnable onRatingCallback;
	
	public LabelRatingHelper(Activity activity, int id, ThreadExecutor executeOn) {
		this.activity = activity;
		this.metadata = new ImageMetadataFinder(activity, id);
		this.executeOn = executeOn;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	public void setInfo(final View v, final ExtendedFile file, final int visibilityAfter) {
		// The group stays hidden until the background work finishes and visibilityAfter is
		// applied.
		v.findViewById(R.id.ratingLabelGroup).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.ratingNetwork).setVisibility(View.GONE);
		executeOn.execute(new ThreadRunnable() {

			@Override
			public void run() {
				
				// A non-local file is only read when the preference allows ratings over the
				// network; otherwise the group shows just the network notice.
				if (!file.isLocal() && !preferences.getBoolean("ratingNetwork", false)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							v.findViewById(R.id.ratingLabelLayout).setVisibility(View.GONE);
							v.findViewById(R.id.ratingNetwork).setVisibility(View.VISIBLE);
							v.findViewById(R.id.ratingLabelGroup).setVisibility(visibilityAfter);
						}
					});
					return;
				}
				
				// get infos
				final int rating = metadata.getRating(file);
				final String label = metadata.getLabel(file);
				
				// update menu item
				final LabelViewRound lv = (LabelViewRound)v.findViewById(R.id.label);
				final RatingBar rb = (RatingBar)v.findViewById(R.id.rating);
				rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
					@Override
					public void onRatingChanged(RatingBar ratingBar, final float newRating, boolean fromUser) {
						// This check stops the later setRating call, which is not from the user,
						// from writing the same rating back.
						if (fromUser) {
							executeOn.execute(new ThreadRunnable() {
								@Override
								public void run() {
									// The float rating is truncated to an int before saving.
									metadata.setRating(file,  (int)newRating);
									if (onRatingCallback != null)
										activity.runOnUiThread(onRatingCallback);
								}								
							});
						}
					}
				});
				lv.setOnLabelChangeListener(new LabelViewRound.onLabelChangeListener() {

					@Override
					public void onLabelChange(final String label) {
						executeOn.execute(new ThreadRunnable() {
							@Override
							public void run() {
								metadata.setLabel(file, label);
							}
						});
					}

				});
				
				// update parameters
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rb.setRating(rating);
						lv.setLabel(label);
						v.findViewById(R.id.ratingLabelLayout).setVisibility(View.VISIBLE);
						v.findViewById(R.id.ratingNetwork).setVisibility(View.GONE);
						v.findViewById(R.id.ratingLabelGroup).setVisibility(visibilityAfter);
					}
				});
				
			}
			
		});
	}
	
	public void setOnRatingCallback(Runnable onRatingCallback) {
		this.onRatingCallback = onRatingCallback;
	}

}
