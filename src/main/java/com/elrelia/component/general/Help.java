/*
 * Shows one-time ShowcaseView tutorials and records which ones the user has dismissed. Seen
 * tutorials are stored as the text of their title string resource in the "tutorials" string set of
 * the default shared preferences. needsTutorial reads that set, while addToPreferences and
 * resetTutorial add or remove entries. The showTutorial overloads funnel into the last one, which
 * targets either a view or a fixed point and marks the tutorial seen when its button is clicked.
 */
package com.elrelia.component.general;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.view.ViewCalculation;
import com.tssystems.photomate3.R;

import java.util.HashSet;
import java.util.Set;

public class Help {
	
	/**
	 * Called after a tutorial is dismissed; fromTouch carries the ShowcaseView's isCanceled result
	 * for the clicked view.
	 */
	public static abstract class OnShowcaseListener {
		public abstract void onClick(ShowcaseView view, boolean fromTouch);
	}

	public static void addToPreferences(Activity activity, int id) {
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = preferences.edit();
		// The set returned by getStringSet must not be modified in place, so a copy is edited and
		// written back; commit writes synchronously.
		Set<String> set = new HashSet<String>(preferences.getStringSet("tutorials", new HashSet<String>()));
		set.add(activity.getString(id));
		editor.putStringSet("tutorials", set);
		editor.commit();
	}
	
	/**
	 * Returns (0, 0) on devices with a hardware menu key, otherwise a point 25 dp left of the
	 * window's right edge and 55 dp down.
	 */
	public static Point getMenuPosition(Activity activity) {
		if (ViewConfiguration.get(activity).hasPermanentMenuKey())
			return new Point(0, 0);
		
		return new Point(activity.getWindow().getDecorView().getWidth() - ViewCalculation.convertDPI(activity, 25), 
				ViewCalculation.convertDPI(activity, 55));
	}
	
	public static boolean needsTutorial(Activity activity, int id) {
		// When runningOnChrome is true, no tutorial is ever reported as needed.
		if (Preferences.runningOnChrome(activity))
			return false;
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(activity);
		Set<String> set = preferences.getStringSet("tutorials", new HashSet<String>());
		return !set.contains(activity.getString(id));
	}
	
	public static void resetTutorial(Activity activity, int id) {
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(activity);
		Set<String> set = new HashSet<String>(preferences.getStringSet("tutorials", new HashSet<String>()));
		set.remove(activity.getString(id));
		preferences.edit().putStringSet("tutorials", set).commit();
	}
	
	/**
	 * Looks the view up by id; any exception yields null without calling the listener.
	 */
	public static ShowcaseView showTutorial(Activity activity, int viewId, int id, int description, final OnShowcaseListener onClickListener) {
		try {
		return showTutorial(activity, activity.findViewById(viewId), id, description, onClickListener);
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static ShowcaseView showTutorial(final Activity activity, View view, int id, int description, final OnShowcaseListener onClickListener) {
		try {
			return showTutorial(activity, view, null, 1f, id, description, onClickListener);
		} catch (Throwable e) {
			return null;
		}
	}	
	
	public static ShowcaseView showTutorial(final Activity activity, View view, final Point pointTarget, final float viewScale, final int id, int description, final OnShowcaseListener onClickListener) {
		// With nothing to target, the listener is called at once with a null view, so follow-up
		// steps on the caller's side still run.
		if (view == null && pointTarget == null) {
			if (onClickListener != null)
				onClickListener.onClick(null, false);
			return null;
		}
		
		// not showing?
		PreferenceManager.getDefaultSharedPreferences(activity);
		// An already seen tutorial returns null without calling the listener.
		if (!Help.needsTutorial(activity, id))
			return null;
		
		// parameters
		Target target;
		if (pointTarget != null) {
			// A point target reports viewScale, converted from dp, as both its width and height.
			target = new Target() {
				@Override
				public Point getPoint() {
					return pointTarget;
				}
				@Override
				public int getHeight() {
					return ViewCalculation.convertDPI(activity, viewScale);
				}
				@Override
				public int getWidth() {
					return ViewCalculation.convertDPI(activity, viewScale);
				}
			};
		} else {
			ViewTarget viewTarget = new ViewTarget(view);
			viewTarget.setScaleFactor(viewScale);
			target = viewTarget;
		}
		
		// show view
		ShowcaseView showcaseView = new ShowcaseView.Builder(activity, true).setTarget(target).setContentTitle(id).setContentText(description).setStyle(R.style.ShowcaseView)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View currentView) {
						// The click lands on the button, whose parent is the ShowcaseView.
						ShowcaseView v = (ShowcaseView)currentView.getParent();
						v.hide();
						// The tutorial is recorded as seen only here, when the user presses the
						// button.
						Help.addToPreferences(activity, id);
						if (onClickListener != null)
							onClickListener.onClick(v, v.isCanceled(currentView));
					}
				}).build();
		
		// Places the dismiss button at the bottom right, with 60 dp margins on the bottom, right
		// and left.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.bottomMargin = ViewCalculation.convertDPI(activity, 60);
		layout.rightMargin = ViewCalculation.convertDPI(activity, 60);
		layout.leftMargin = ViewCalculation.convertDPI(activity, 60);
		showcaseView.setButtonPosition(layout);			

		showcaseView.show();
		return showcaseView;
	}
}
