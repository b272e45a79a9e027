/*
 * Writes a small grey JPEG and gives it camera EXIF tags through ExifInterface; that file is the
 * shared fixture. The tests check that ExifFactory.readFromFile reads those tags back, and that
 * ExifFactory.copy moves them into a freshly exported JPEG with a Software tag and a thumbnail
 * without changing its pixels. A third test checks that putXMPData and getXMPData round-trip an
 * XMP rating and label. Each test gives cameraJpeg its own file name, so tests never read one
 * another's output. In the export test the picture must be written before copy adds metadata to
 * it.
 */
package com.elrelia.component.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;

import com.elrelia.component.activity.ExportWorkerActivity;
import com.elrelia.component.decoder.v2.BitmapData;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;

/** Reading a photo's EXIF and copying it into an exported file, as the export does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifFactoryTest {

    /** A camera JPEG: a grey picture with the usual shooting data. */
    static File cameraJpeg(Context context, String name) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tags are added after the pixels are compressed; saveAttributes then rewrites the
        // file in place with the new EXIF block.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "NIKON CORPORATION");
        exif.setAttribute(ExifInterface.TAG_MODEL, "NIKON Z 6");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "400");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.004");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "50/1");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:17 10:20:30");
        // The orientation goes in as the decimal string of the constant. ROTATE_270 makes the
        // upright picture 40 wide and 60 tall, which readsTheShootingData checks.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
        exif.saveAttributes();
        return file;
    }

    @Test
    public void readsTheShootingData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = cameraJpeg(context, "camera.jpg");

        Exif exif = ExifFactory.readFromFile(context, new ExtendedFile(context, file), false);

        assertNotNull(exif);
        assertEquals("NIKON Z 6", exif.model.trim());
        assertEquals("400", exif.getISO());
        assertEquals(2.8f, exif.getAperture(), 0.01f);
        assertEquals(50f, exif.getFocalValue(), 0.01f);
        assertEquals(0.004, exif.getExposureTimeAsDouble(), 0.0001);
        // Adding 360 before the modulo accepts either -90 or 270 from getRotation, since both map
        // to 270.
        assertEquals(270, (exif.getRotation() + 360) % 360);
        // the size as the picture stands upright
        assertEquals(40, exif.getWidth());
        assertEquals(60, exif.getHeight());
        // The first element of getDate is the year taken from the DATETIME_ORIGINAL string set in
        // cameraJpeg.
        assertEquals("2024", exif.getDate()[0]);
    }

    @Test
    public void exportCarriesTheOriginalsMetadataAndAThumbnail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ExtendedFile original = new ExtendedFile(context, cameraJpeg(context, "original.jpg"));
        Exif exif = ExifFactory.readFromFile(context, original, false);
        // the developed picture, written as the export writes it (mode 4: JPGEncoder)
        Bitmap developed = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        developed.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(context.getExternalFilesDir(null), "export.jpg");
        ExtendedFile export = new ExtendedFile(context, file);
        // This writes the developed 1000 by 800 picture as a quality 90 JPEG, before any metadata
        // is copied into it.
        ExportWorkerActivity.writeImage(new BitmapData(context, developed, BitmapData.TYPE_ANDROID), null, export, 4, 90);

        // as ExifWriteTask does it
        ExifFactory.copy(context, exif, export, null, ExifFactory.scaleBitmapForThumbnail(developed), 60, new Point(1000, 800), null);

        // The exported file is reopened after copy, so every assertion sees what copy actually
        // wrote to disk.
        ExifInterface written = new ExifInterface(file.getPath());
        assertEquals("NIKON CORPORATION", written.getAttribute(ExifInterface.TAG_MAKE).trim());
        assertEquals("NIKON Z 6", written.getAttribute(ExifInterface.TAG_MODEL).trim());
        assertEquals("400", written.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
        assertEquals("2024:05:17 10:20:30", written.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        // Only the prefix is checked: the Software tag must begin with the app's name string
        // resource.
        assertTrue(written.getAttribute(ExifInterface.TAG_SOFTWARE).startsWith(context.getString(R.string.app_name)));
        assertTrue(written.hasThumbnail());
        Bitmap thumb = written.getThumbnailBitmap();
        // The thumbnail's size is not fixed by the test, only its shape: 1000/800 = 1.25, within
        // 0.05.
        assertEquals(1000 / (double) 800, thumb.getWidth() / (double) thumb.getHeight(), 0.05);
        // the picture itself is untouched
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(1000, picture.getWidth());
        assertEquals(800, picture.getHeight());
        int c = picture.getPixel(500, 400);
        // A uniform colour at quality 90 keeps each channel within 4 of the source values 200, 120
        // and 40.
        assertEquals(200, Color.red(c), 4);
        assertEquals(120, Color.green(c), 4);
        assertEquals(40, Color.blue(c), 4);
    }

    @Test
    public void xmpIsEmbeddedInAJpegAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ExtendedFile file = new ExtendedFile(context, cameraJpeg(context, "rated.jpg"));
        XmpSidecar xmp = new XmpSidecar(context, file, false);
        // The packet carries a rating of 4 and a label of Red, the two values read back below.
        xmp.loadXmpString("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">"
                + "<xmp:Rating>4</xmp:Rating><xmp:Label>Red</xmp:Label></rdf:Description></rdf:RDF></x:xmpmeta>");

        // putXMPData reports success with true, and the test needs it to succeed before reading
        // back.
        assertTrue(ExifFactory.putXMPData(context, file, xmp));

        String embedded = ExifFactory.getXMPData(context, file);
        assertNotNull(embedded);
        // This XmpSidecar is built from the string read out of the file rather than from the file
        // itself, so the rating and label can only come from the embedded packet.
        XmpSidecar read = new XmpSidecar(context, file, embedded);
        assertEquals(4, read.getRating());
        assertEquals("Red", read.getLabel());
        // the rating also goes into the EXIF, and the camera data stays
        ExifInterface exif = new ExifInterface(file.getPath());
        // The model tag written by cameraJpeg must survive the XMP write.
        assertEquals("NIKON Z 6", exif.getAttribute(ExifInterface.TAG_MODEL).trim());
    }
}
