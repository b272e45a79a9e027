/*
 * Applies a batch of metadata edits to the files listed in shared preferences under clipboard0,
 * clipboard1 and onward, stopping at the first missing or empty key. For each non-XMP file it
 * calls the metadataContext helpers chosen by the flags. It then writes title, description and
 * location into the file's XMP sidecars, records each sidecar in the photo database, and posts a
 * per-file callback to the UI thread. When the list ends, a final callback is posted to the UI
 * thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.gallery.Cancelable;

import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.location.places.internal.PlaceEntity;
import com.elrelia.component.persistence.PhotoDatabase;

import java.util.ArrayList;
import java.util.List;

import handlers.VideoStateListener;

public class BatchRatingTask extends Thread {

    public final p_2 host;
    public final SharedPreferences preferences;
    public final int orientation;
    public final boolean writeExif;
    public final androidx.emoji2.text.v_2 metadataContext;
    public final String keywords;
    public final boolean writeKeywords;
    public final boolean writeRating;
    public final Cancelable exifData;

    public BatchRatingTask(
            p_2 host,
            SharedPreferences preferences,
            int orientation,
            boolean writeExif,
            androidx.emoji2.text.v_2 metadataContext,
            String keywords,
            boolean writeKeywords,
            boolean writeRating,
            Cancelable exifData
    ) {
        super();
        this.host = host;
        this.preferences = preferences;
        this.orientation = orientation;
        this.writeExif = writeExif;
        this.metadataContext = metadataContext;
        this.keywords = keywords;
        this.writeKeywords = writeKeywords;
        this.writeRating = writeRating;
        this.exifData = exifData;
    }

    /**
     * As the body of this Thread, it sends every UI-facing step through runOnUiThread on the
     * activity held in host.f.
     */
    public void run() {
        final PhotoDatabase database = (PhotoDatabase) metadataContext.b;
        final Context context = (Context) metadataContext.d;
        int clipNumber = 0;
        // Keys are read in order with no upper bound. The loop ends only at the first empty or
        // missing value, so a gap in the numbering ends the batch early.
        while (true) {
            String clipboard = "clipboard" + clipNumber;
            String clipString = preferences.getString(clipboard, "");
            if (clipString.equals("")) {
                // if this is the last index, run in ui-thread
                ((Activity) host.f).runOnUiThread(new VideoStateListener(this, 21));
                return;
            }
            ExtendedFile clipExtFile = new ExtendedFile((Context) host.e, clipString);
            // Files with an xmp extension are skipped, yet clipNumber still advances, so callbacks
            // can skip indices: 0 then 2 when clipboard1 names a sidecar.
            if (!clipExtFile.getExtension().equalsIgnoreCase("xmp")) {
                if (orientation != 0 || writeExif) {
                    metadataContext.J(clipExtFile, orientation);
                }
                if (!keywords.equals("") || writeKeywords) {
                    metadataContext.I(clipExtFile, keywords);
                }
                if (writeRating) {
                    metadataContext.H(clipExtFile, null, true);
                }
                String title = host.b;
                // An empty title leaves sidecars untouched. Each sidecar for the file is changed,
                // saved and then mirrored into the database, in that order.
                if (!title.equals("")) {
                    ArrayList<XmpSidecar> xmpSidecars = androidx.emoji2.text.v_2.y(context, clipExtFile);
                    for (XmpSidecar sidecar : xmpSidecars) {
                        sidecar.setDublinCoreText("title", title);
                        sidecar.subjectsSet = true;
                        sidecar.save();
                        database.updateMetadata(sidecar.sourceFile, sidecar);
                    }
                }
                String description = host.c;
                if (!description.equals("")) {
                    ArrayList<XmpSidecar> xmpSidecars = androidx.emoji2.text.v_2.y(context, clipExtFile);
                    for (XmpSidecar sidecar : xmpSidecars) {
                        sidecar.setDublinCoreText("description", description);
                        sidecar.subjectsSet = true;
                        sidecar.save();
                        database.updateMetadata(sidecar.sourceFile, sidecar);
                    }
                }
                // The location is read from a static field on p_2, so the same place is written to
                // every file in the batch.
                PlaceEntity location = p_2.k;
                if (location != null) {
                    ArrayList<XmpSidecar> xmpSidecars = androidx.emoji2.text.v_2.y(context, clipExtFile);
                    for (XmpSidecar sidecar : xmpSidecars) {
                        final double lat = location.b.latitude;
                        final double lng = location.b.longitude;

                        String latRef = "N";
                        String lngRef = "E";

                        // A hemisphere letter replaces the sign, and the decimal point becomes a
                        // comma: latitude -33.5 is written as 33,5S.
                        if (lat < 0.0) {
                            latRef = "S";
                        }

                        if (lng < 0.0) {
                            lngRef = "W";
                        }
                        sidecar.setStringValue("exif:ExifVersion", 7, "0230");
                        sidecar.setStringValue("exif:GPSLatitude", 7, ("" + Math.abs(lat)).replace(".", ",") + latRef);
                        sidecar.setStringValue("exif:GPSLongitude", 7, ("" + Math.abs(lng)).replace(".", ",") + lngRef);
                        sidecar.save();
                        database.updateMetadata(sidecar.sourceFile, sidecar);
                    }
                }
                List xmpData = host.a;
                if (xmpData != null) {
                    metadataContext.H(clipExtFile, xmpData, false);
                }
                // When host.g holds a sidecar, its XML is loaded into a new sidecar created for
                // this file and saved there.
                XmpSidecar exif = (XmpSidecar) host.g;
                if (exif != null) {
                    XmpSidecar dest = new XmpSidecar((Context) host.e, clipExtFile, true);
                    dest.loadXmpString(exif.toXmlString());
                    dest.save();
                }
                ((Activity) host.f).runOnUiThread(new androidx.emoji2.text.j_2(this, clipNumber, 12));
            }
            clipNumber++;
        }
    }
}
