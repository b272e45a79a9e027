/*
 * Base activity that steps through a sequence of ShowcaseView tutorials and lets Escape dismiss
 * the one showing. showNextTutorial uses tutorialIndex into three parallel arrays: resource ids,
 * modes and anchor view ids. Those arrays must be at least as long as tutorialResIds.
 * clearTutorialPreferences forgets that the tutorials were seen and starts the sequence again.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import app.gallery.ViewHelper;

import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.HashSet;
import java.util.Set;

public abstract class TutorialActivity extends BaseActivity{
	public TutorialHost tutorialHost;
    public int[] tutorialResIds;
    public int[] tutorialModes;
    public int[] tutorialAnchorIds;
    /**
     * Points to the next tutorial to show, not the current one; it advances after each attempt.
     */
    public int tutorialIndex = 0;
    public int currentTutorialId;
    public ShowcaseView activeTutorial;

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Without a visible tutorial, every key goes to the normal handling.
        if(activeTutorial == null) return super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Escape records the current tutorial as seen before hiding it, so it is not offered
            // again.
            ViewHelper.markTutorialShown(this, currentTutorialId);
            activeTutorial.hide();
            activeTutorial = null;
            if(tutorialHost != null) {
                int mode = Gallery.currentMode;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public final void clearTutorialPreferences() {
        tutorialIndex = 0;
        for(int id : tutorialResIds) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored set is copied before editing, because the set returned by getStringSet
            // must not be modified in place.
            Set<String> tutorials = new HashSet<>(sp.getStringSet("tutorials", new HashSet<>()));
            String entryName;
            try {
                entryName = getResources().getResourceEntryName(id);
            } catch(Throwable ex) {
                entryName = String.valueOf(id);
            }
            // Both the resource entry name and the string's text are removed, so an entry stored
            // under either key is cleared.
            tutorials.remove(entryName);
            tutorials.remove(getString(id));
            sp.edit().putStringSet("tutorials", tutorials).commit();
        }
        showNextTutorial();
    }

    public final void showNextTutorial() {
        // Past the last tutorial, activeTutorial is cleared and nothing more is shown.
        if(tutorialIndex >= tutorialResIds.length) {
            activeTutorial = null;
            if(tutorialHost != null) {
                int mode = Gallery.currentMode;
            }
            return;
        }
        int id = tutorialResIds[tutorialIndex];
        int mode = tutorialModes[tutorialIndex];
        int targetId = tutorialAnchorIds[tutorialIndex];
        currentTutorialId = id;
        androidx.emoji2.text.o_2 cb = new androidx.emoji2.text.o_2(this, 11);
        activeTutorial = null;
        // A positive anchor id points the showcase at that view, and -1 places it at the overlay
        // position with a larger scale. Any other value throws. A failure while showing an
        // anchored tutorial is swallowed, and the index still advances.
        if(targetId > 0) {
            try {
                activeTutorial = ViewHelper.showTutorialShowcase(this, findViewById(targetId), null, 1.0f, id, mode, cb);
            } catch(Throwable ignored) {}
        } else {
            if(targetId != -1) {
                throw new NullPointerException();
            }
            Point pt = ViewHelper.getOverlayPosition(this);
            activeTutorial = ViewHelper.showTutorialShowcase(this, null, pt, 50.0f, id, mode, cb);
        }
        tutorialIndex++;
    }
}
