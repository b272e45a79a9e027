/*
 * One background thread class serving three screens, chosen by kind; each kind does its slow reads
 * off the UI thread and hands results back through runOnUiThread or a Handler. Kind 5 asks the MTP
 * device for its storage ids and a description of each. Kind 2 builds an EXIF summary through
 * ExifFactory and a full tag dump through the metadata-extractor library, then fills the info
 * screen. Kind 6 loads the map folder's image list and keeps the images with a non-zero GPS
 * position, posting progress per file, then groups them into markers. Unknown kinds do nothing.
 */
package tasks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.mtp.MtpDevice;
import android.mtp.MtpStorageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.elrelia.component.activity.BackgroundTask;
import com.elrelia.component.activity.CachedImageEntry;
import com.elrelia.component.activity.ExifInfoActivity;
import com.elrelia.component.activity.ExifShowAllListener;
import com.elrelia.component.activity.MapViewRunnable;
import com.elrelia.component.activity.MultiActionClickListener;
import com.elrelia.component.activity.mapview;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.library.MediaStoreFilter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.cache.s_2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.curves.ActivityHolder;
import app.filebrowser.ExtendedFile;
import app.filebrowser.ImageListLoader;
import app.geo.GeoPoint;

import com.elrelia.component.activity.cameraImport;
import com.tssystems.photomate3.R;

/**
 * Background thread whose work is chosen by kind and acts on target. Kind 2 reads the metadata
 * of the EXIF info screen's file and fills the screen. Kind 6 finds the geotagged images of the
 * map's folder and places them on the map, reporting progress as it goes. Kind 5 reads the storages of
 * the camera import's MTP device and hands their names to its handler (message 0), in the order of
 * getStorageIds; if the device cannot be read the import closes.
 */
public final class ScanThread extends Thread {
    /**
     * Cast according to kind: cameraImport for 5, ExifInfoActivity for 2, mapview for 6.
     */
    public final Object target;
    public final int kind;

    public ScanThread(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5: {
                final cameraImport activity = (cameraImport) this.target;
                try {
                    MtpDevice device = activity.mtpDevice;
                    int[] storageIds = device.getStorageIds();
                    String[] names = null;
                    // A null id array sends null as the names to the handler, not an empty array.
                    if (storageIds != null) {
                        names = new String[storageIds.length];
                        for (int i = 0; i < storageIds.length; i++) {
                            MtpStorageInfo info = device.getStorageInfo(storageIds[i]);
                            // Falls back to the id as text when there is no info or no
                            // description, so every slot is filled; id 42 would be named "42".
                            names[i] = info != null && info.getDescription() != null ? info.getDescription() : "" + storageIds[i];
                        }
                    }
                    // Sent only after every storage has been read, so a failure partway sends no
                    // message and the import closes instead.
                    activity.firstHandler.obtainMessage(0, names).sendToTarget();
                } catch (Throwable t) {
                    // Any Throwable from the device reads ends the import with result 0 and shows
                    // an error toast, both on the UI thread.
                    activity.runOnUiThread(() -> {
                        activity.finishWithResult(0);
                        Toast.makeText(activity.context, R.string.cameraAccessError, Toast.LENGTH_LONG).show();
                    });
                }
                return;
            }
            case 2: {
                // EXIF info screen: reads the file's metadata, then fills the screen.
                final ExifInfoActivity activity = (ExifInfoActivity) this.target;
                // This call is outside the try, so an exception from it is not caught and nothing
                // reaches the screen.
                final Exif exif = ExifFactory.readFromFile(activity, activity.imageSource, true);
                final StringBuilder all = new StringBuilder();
                // try-with-resources closes the stream even when readMetadata fails.
                try (InputStream in = activity.imageSource.openInputStream2()) {
                    Metadata metadata = ImageMetadataReader.readMetadata(in);
                    for (Directory directory : metadata.getDirectories()) {
                        for (Tag tag : directory.getTags()) {
                            // One line per tag: tag Make in directory D gives "[D] Make: "
                            // followed by its description.
                            all.append('[').append(directory.getName()).append("] ").append(tag.getTagName())
                                    .append(": ").append(tag.getDescription()).append('\n');
                        }
                    }
                } catch (Throwable t) {
                    // On failure the dump keeps the lines already appended and ends with the
                    // exception message, which appends as "null" when the message is null.
                    all.append(t.getMessage());
                }
                // exif and the dump go to showExifInfo on the UI thread because it touches views.
                activity.runOnUiThread(() -> showExifInfo(activity, exif, all.toString()));
                return;
            }
            case 6: {
                // Map: finds the geotagged images of the folder and puts them on the map.
                final mapview map = (mapview) this.target;
                Intent intent = map.getIntent();
                ImageListLoader loader = new ImageListLoader();
                // A filter passed in the intent replaces the loader's media filter; without one
                // the loader keeps its default.
                MediaStoreFilter filter = (MediaStoreFilter) intent.getSerializableExtra("mediaStoreFilter");
                if (filter != null) {
                    loader.mediaFilter = filter;
                }
                // Filter flags 1|2|4|8: no XMP sidecars, folder covers, videos or folders.
                final ArrayList files = loader.load(map.currentPath, map, 15, (LibraryFilter) intent.getSerializableExtra("libraryFilter"));
                final ArrayList<CachedImageEntry> found = new ArrayList<>();
                // Stops early once the map activity is finishing, but the marker and completion
                // posts below still run with whatever was found.
                for (int i = 0; i < files.size() && !map.isFinishing(); i++) {
                    ExtendedFile file = (ExtendedFile) files.get(i);
                    Exif exif = ExifFactory.readFromFile(map, file, true, true);
                    GeoPoint position = exif == null ? null : exif.getGPSPosition();
                    // Only exactly 0,0 counts as no position; a photo at latitude 0 and longitude
                    // 10 is kept.
                    if (position != null && (position.latitude != 0 || position.longitude != 0)) {
                        CachedImageEntry entry = new CachedImageEntry();
                        entry.file = file;
                        entry.latitude = position.latitude;
                        entry.longitude = position.longitude;
                        found.add(entry);
                    }
                    // Posts progress after every file, whether geotagged or not, with the count
                    // done so far (i + 1) and the full list.
                    map.runOnUiThread(new BackgroundTask(this, i + 1, files, 4));
                }
                map.runOnUiThread(() -> showMarkers(map, found));
                // An empty result also posts MapViewRunnable kind 0 ahead of kind 1; both run
                // after showMarkers because the UI thread takes these posts in order.
                if (found.isEmpty()) {
                    map.runOnUiThread(new MapViewRunnable(this, 0));
                }
                map.runOnUiThread(new MapViewRunnable(this, 1));
                return;
            }
            default:
                return;
        }
    }

    // One marker per position; its tag lists the images taken there.
    private static void showMarkers(mapview map, ArrayList<CachedImageEntry> found) {
        // With no fragmentManager, no markers are placed and items keeps its old contents.
        if (map.fragmentManager == null) {
            return;
        }
        // LinkedHashMap keeps positions in first-seen order, and LatLng equality groups images
        // with exactly equal coordinates, so two shots at 48.1,11.5 share one marker.
        LinkedHashMap<LatLng, ArrayList<CachedImageEntry>> byPosition = new LinkedHashMap<>();
        for (CachedImageEntry entry : found) {
            LatLng position = new LatLng(entry.latitude, entry.longitude);
            ArrayList<CachedImageEntry> list = byPosition.get(position);
            if (list == null) {
                list = new ArrayList<>();
                byPosition.put(position, list);
            }
            list.add(entry);
        }
        // items gets every found image in scan order, ungrouped.
        map.items.clear();
        map.items.addAll(found);
        for (Map.Entry<LatLng, ArrayList<CachedImageEntry>> group : byPosition.entrySet()) {
            Marker marker = map.fragmentManager.addMarker(new MarkerOptions().position(group.getKey())
                    .title(group.getValue().get(0).file.getName()));
            // The tag holds the whole group list, not just the image named in the title.
            marker.setTag(group.getValue());
        }
        new s_2(map, 3).onMapLoaded();
    }

    private static void showExifInfo(ExifInfoActivity activity, Exif exif, String allTags) {
        activity.exif = exif;
        ExtendedFile file = activity.imageSource;
        StringBuilder summary = new StringBuilder();
        summary.append(file.getName()).append('\n');
        // Name and size are always shown; without EXIF they are the whole summary.
        summary.append(ExifInfoActivity.formatFileSize(file.getLength())).append('\n');
        if (exif != null) {
            summary.append(exif.getWidth()).append(" x ").append(exif.getHeight()).append('\n');
            if (exif.hasCameraInfo()) {
                summary.append(exif.getCameraFullName()).append('\n');
            }
            if (Exif.hasText(exif.getLensModel())) {
                summary.append(exif.getLensModel()).append('\n');
            }
            // Date and time are appended without a has-check, unlike camera, lens, aperture, ISO
            // and focal length.
            summary.append(exif.getDateAsString(activity)).append(' ').append(exif.getTimeAsString(activity)).append('\n');
            // Exposure is always appended; the two spaces separate it from the optional values on
            // the same line.
            summary.append(exif.getExposureString()).append("  ");
            if (exif.hasAperture()) {
                summary.append("f/").append(exif.getAperture()).append("  ");
            }
            if (exif.hasISO()) {
                summary.append(exif.getISO(activity)).append("  ");
            }
            if (exif.hasFocalLength()) {
                summary.append(exif.getFocalString());
            }
        }
        ((TextView) activity.findViewById(R.id.exifSummary)).setText(summary.toString().trim());
        TextView allText = (TextView) activity.findViewById(R.id.exifAllText);
        allText.setText(allTags);
        View panel = activity.findViewById(R.id.exifPanel);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        CheckBox showAll = (CheckBox) activity.findViewById(R.id.exifShowAll);
        // The saved choice decides which view shows first: the full tag text when checked,
        // otherwise the summary panel; the listener then gets both views and the preferences.
        boolean checked = prefs.getBoolean("exifShowAll", false);
        showAll.setChecked(checked);
        allText.setVisibility(checked ? View.VISIBLE : View.GONE);
        panel.setVisibility(checked ? View.GONE : View.VISIBLE);
        showAll.setOnCheckedChangeListener(new ExifShowAllListener(allText, panel, prefs));
        View gps = activity.findViewById(R.id.exifGps);
        // The GPS button shows whenever EXIF has a position; unlike on the map, 0,0 counts here.
        gps.setVisibility(exif != null && exif.getGPSPosition() != null ? View.VISIBLE : View.GONE);
        gps.setOnClickListener(new MultiActionClickListener(activity, 0));
        if (exif != null) {
            // The thumbnail load starts only when EXIF was read.
            new ActivityHolder(activity, 8, activity.findViewById(R.id.exifThumb)).start();
        }
    }
}
