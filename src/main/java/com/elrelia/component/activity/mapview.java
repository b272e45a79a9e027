/*
 * Map screen activity. It loads the map layout on a black theme, opens a PhotoDatabase, and
 * requests the GoogleMap asynchronously through MapViewPair. The options menu offers a road or
 * satellite choice kept in the mapview preference, and openQuickView launches QuickView for one
 * image in the current folder.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import app.filebrowser.ExtendedFile;

import com.google.android.gms.maps.SupportMapFragment;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import java.util.ArrayList;

public class mapview extends BaseActivity {
    public static final int defaultMapType = 0;
    public PhotoDatabase database;
    public mapview mapActivity;
    public com.google.android.gms.maps.GoogleMap fragmentManager;
    public ProgressBar progressBar;
    public ExtendedFile currentPath;
    public final ArrayList items = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetActionBar();
        int[] themes = Preferences.themes;
        // The theme is set before setContentView so the inflated views use it.
        setTheme(R.style.ThemeBlack);
        setContentView(R.layout.mapview);
        this.database = new PhotoDatabase(this);
        this.progressBar = (ProgressBar) findViewById(R.id.mapProgress);
        this.mapActivity = this;
        androidx.activity.d_2 callback = new androidx.activity.d_2(this, 11);
        SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through MapViewPair, which is given this activity and the
        // callback.
        fragment.getMapAsync(new MapViewPair(this, callback));
    }

    @Override // android.app.Activity
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.map_view) {
            dialog.DialogBuilder builder = new dialog.DialogBuilder(this.mapActivity);
            ((alert.AlertParams) builder.params).cancelable = true;
            builder.setTitle(R.string.map_view_title);
            // The checked item comes from the saved mapview preference, defaulting to 0, the road
            // entry. MapTypeDialogListener with action 0 handles the choice.
            builder.setSingleChoiceItems(new CharSequence[]{getString(R.string.map_road), getString(R.string.map_satellite)}, PreferenceManager.getDefaultSharedPreferences(this.mapActivity).getInt("mapview", 0), new MapTypeDialogListener(this, 0));
            builder.show();
            return true;
        } else {
            // Unhandled items return false so other handlers can process them.
            return false;
        }
    }

    public final void openQuickView(CachedImageEntry item) {
        Intent intent = new Intent(this.mapActivity, QuickView.class);
        intent.putExtra("fileName", item.file.toString());
        // currentPath must be set before this is called, since calling toString on null throws.
        intent.putExtra("path", this.currentPath.toString());
        startActivity(intent);
    }
}
