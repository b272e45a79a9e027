package com.elrelia.component.activity;

import static com.elrelia.component.activity.DevelopTest.jpegXmp;
import static com.elrelia.component.activity.DevelopTest.leave;
import static com.elrelia.component.activity.DevelopTest.makeJpeg;
import static com.elrelia.component.activity.DevelopTest.openInDevelop;
import static com.elrelia.component.activity.DevelopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import app.xmp.corrections.CircularGradientCorrection;
import app.xmp.corrections.LassoCorrection;
import com.elrelia.component.view.AddLayerButton;
import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.modules.EditableLayer;
import com.tssystems.photomate3.R;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffDirectoryConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Develop's tools, used as on the screen: the tone curve, local masks, red-eye and clone spots,
 * lens profiles and presets. Each result is read back from the image's XMP as the app wrote it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevelopToolsTest {

    /** Opens jpeg in Develop and waits for the first render, which the image tools draw on. */
    private static Develop open(File jpeg) throws Exception {
        Develop develop = openInDevelop(jpeg);
        waitFor(() -> develop.imageView.getXMPBitmap() != null && develop.imageView.getWidth() > 0);
        return develop;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The red-eye button, then a tap in the middle of the image. */
    private static void markRedEye(Develop develop) {
        develop.findViewById(R.id.developRedEyeAdd).performClick();
        View image = develop.imageView;
        touch(image, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f);
        touch(image, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f);
    }

    /** Drags the editable layer's first point by (dx, dy). */
    private static void dragFirstPoint(EditableLayer layer, float dx, float dy) {
        float[] points = EditableLayer.mappedPointsOf(layer);
        touch(layer, MotionEvent.ACTION_DOWN, points[0], points[1]);
        touch(layer, MotionEvent.ACTION_MOVE, points[0] + dx, points[1] + dy);
        touch(layer, MotionEvent.ACTION_UP, points[0] + dx, points[1] + dy);
    }

    /** A drag across the middle of the image, from left to right. */
    private static void dragOnImage(Develop develop) {
        View image = develop.imageView;
        float y = image.getHeight() / 2f;
        touch(image, MotionEvent.ACTION_DOWN, image.getWidth() * 0.3f, y);
        touch(image, MotionEvent.ACTION_MOVE, image.getWidth() * 0.5f, y);
        touch(image, MotionEvent.ACTION_UP, image.getWidth() * 0.7f, y);
    }

    /** The settings view of the layer selected in the layer list, or null. */
    private static View layerSettings(Develop develop) {
        return ((ViewGroup) develop.findViewById(R.id.xmpLayerSettings)).getChildAt(0);
    }

    /** Runs step, then waits for the layer list to show the settings of another layer. */
    private static View newLayerSettings(Develop develop, Step step) throws Exception {
        View old = layerSettings(develop);
        step.run();
        ViewerTests.waitFor(() -> layerSettings(develop) != null && layerSettings(develop) != old);
        return layerSettings(develop);
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Sets the exposure slider of a layer's settings view to progress. */
    private static void setLayerExposure(View settings, int progress) {
        DevelopTest.drag((ButtonSeekBar) settings.findViewById(R.id.developLayerExposure), progress);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry with the given text in the list of dialog. */
    private static void chooseInDialog(AlertDialog dialog, String text) {
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** A button of dialog; the dialog hands the click on through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the layer type at position of the add-layer button (1 is the gradient). */
    private static void addLayer(Develop develop, int position) throws Exception {
        AddLayerButton add = (AddLayerButton) develop.findViewById(R.id.developAddLayer);
        add.setSelection(position);
        ViewerTests.waitFor(() -> add.getSelectedItemPosition() == 0);
    }

    /** Taps the filmstrip's second image, jpeg, and waits until it is shown. */
    private static void showSecond(Develop develop, File jpeg) throws Exception {
        develop.thumbnailStrip.performItemClick(null, 1, 1);
        waitFor(() -> develop.xmpSidecar != null && jpeg.getPath().equals(develop.currentFile.toString())
                && develop.imageView.getXMPBitmap() != null);
    }

    /** The XMP import dialog of the menu. */
    private static AlertDialog xmpImportDialog(Develop develop) {
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developXmpImport));
        return latestDialog();
    }

    // Job 28: a point dragged on the RGB curve is stored as the image's curve.
    @Test
    public void curvePointIsSavedInTheImagesXmp() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = open(jpeg);
        View curves = develop.findViewById(R.id.curvesView);
        assertTrue(curves.getWidth() > 0);
        String before = rgbCurve(develop);
        touch(curves, MotionEvent.ACTION_DOWN, curves.getWidth() / 2f, curves.getHeight() / 4f);
        touch(curves, MotionEvent.ACTION_UP, curves.getWidth() / 2f, curves.getHeight() / 4f);
        String after = rgbCurve(develop);
        assertNotEquals(before, after);
        leave(develop);
        assertEquals(after, jpegXmp(jpeg, "photomate:CurvesRGB"));
    }

    /** The RGB curve of the shown settings as the sidecar writes it. */
    private static String rgbCurve(Develop develop) {
        return app.curves.CurvePoint.pointsToString(develop.xmpSidecar.getStrokes()[0]);
    }

    // Job 29: a brush stroke and a linear gradient each become a mask layer with its own
    // exposure; deleting the brush layer takes it out of the image's XMP.
    @Test
    public void brushAndGradientMasksWithTheirOwnExposure() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = open(jpeg);
        Spinner layers = (Spinner) develop.findViewById(R.id.developLayers);

        develop.findViewById(R.id.developLayerBrush).performClick();
        View brush = newLayerSettings(develop, () -> dragOnImage(develop));
        assertEquals(1, layers.getCount());
        setLayerExposure(brush, 650);

        addLayer(develop, 1);
        View gradient = newLayerSettings(develop, () -> dragOnImage(develop));
        assertEquals(2, layers.getCount());
        assertTrue(develop.getSelectedCorrection() instanceof app.xmp.corrections.GradientCorrection);
        setLayerExposure(gradient, 300);

        leave(develop);
        assertEquals("+1.5", jpegXmp(jpeg, "crs:BrushBasedCorrections[1]/crs:LocalExposure"));
        assertEquals("-2.0", jpegXmp(jpeg, "crs:GradientBasedCorrections[1]/crs:LocalExposure"));

        // the brush layer is removed; its settings show it as not inverted, though it has an exposure
        View brushAgain = newLayerSettings(develop, () -> layers.setSelection(1));
        assertTrue(develop.getSelectedCorrection() instanceof app.xmp.corrections.BrushCorrection);
        assertFalse(((CheckBox) brushAgain.findViewById(R.id.developLayerInvert)).isChecked());
        develop.findViewById(R.id.developLayerRemove).performClick();
        assertEquals(1, layers.getCount());
        leave(develop);
        assertNull(jpegXmp(jpeg, "crs:BrushBasedCorrections[1]/crs:LocalExposure"));
        assertEquals("-2.0", jpegXmp(jpeg, "crs:GradientBasedCorrections[1]/crs:LocalExposure"));
    }

    // Job 29: the renderer stand-in draws no local corrections, so a brush layer's exposure
    // leaves the pixels outside its stroke (across the middle) as they were.
    @Test
    public void brushLayerExposureLeavesThePixelsOutsideItsStroke() throws Exception {
        Develop develop = open(makeJpeg());
        waitFor(() -> !develop.imageView.isLoading());
        int corner = develop.imageView.getXMPBitmap().getPixel(2, 2);
        develop.findViewById(R.id.developLayerBrush).performClick();
        setLayerExposure(newLayerSettings(develop, () -> dragOnImage(develop)), 700);
        waitFor(() -> !develop.imageView.isLoading());
        assertEquals(Color.green(corner), Color.green(develop.imageView.getXMPBitmap().getPixel(2, 2)), 2);
    }

    // Job 29: Delete and a layer's controls are offered only with a layer; a new mask layer (a
    // radial gradient after a linear one, on the second image a lasso) is the selected one, so its
    // settings set its own exposure.
    @Test
    public void newMaskLayerIsSelectedAndDeleteNeedsALayer() throws Exception {
        File folder = ViewerTests.makeFolder("masks", 2);
        Develop develop = open(new File(folder, "a.jpg"));
        View remove = develop.findViewById(R.id.developLayerRemove);
        assertEquals(View.GONE, remove.getVisibility());
        addLayer(develop, 1);
        newLayerSettings(develop, () -> dragOnImage(develop));
        assertEquals(View.VISIBLE, remove.getVisibility());
        addLayer(develop, 2);
        View radial = newLayerSettings(develop, () -> dragOnImage(develop));
        assertTrue(develop.getSelectedCorrection() instanceof CircularGradientCorrection);
        setLayerExposure(radial, 650);
        ButtonSeekBar amount = (ButtonSeekBar) radial.findViewById(R.id.developLayerAmount);
        assertEquals("1.00", amount.formatValue(amount.getProgress())); // the layer's stored amount
        leave(develop);
        assertEquals("+1.5", jpegXmp(new File(folder, "a.jpg"), "crs:CircularGradientBasedCorrections[1]/crs:LocalExposure"));

        showSecond(develop, new File(folder, "b.jpg"));
        View settings = develop.findViewById(R.id.xmpLayerSettings);
        assertEquals(View.GONE, remove.getVisibility());
        assertEquals(View.GONE, settings.getVisibility());
        addLayer(develop, 1);
        newLayerSettings(develop, () -> dragOnImage(develop));
        addLayer(develop, 4);
        View lasso = newLayerSettings(develop, () -> dragOnImage(develop));
        assertTrue(develop.getSelectedCorrection() instanceof LassoCorrection);
        setLayerExposure(lasso, 300);
        leave(develop);
        assertEquals("-2.0", jpegXmp(new File(folder, "b.jpg"), "crs:LassoBasedCorrections[1]/crs:LocalExposure"));
        // deleting the last layer takes its controls away too
        remove.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        remove.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, remove.getVisibility());
        assertEquals(View.GONE, settings.getVisibility());
    }

    // Job 30: the add-layer button's "Segmentation foreground" runs the auto segmentation; the
    // foreground layer it adds is the selected one and takes its own exposure.
    @Test
    public void segmentationForegroundEntryAddsTheSelectedForegroundLayer() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = open(jpeg);
        addLayer(develop, 3);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Spinner layers = (Spinner) develop.findViewById(R.id.developLayers);
        waitFor(() -> layers.getCount() == 2 && layers.getSelectedItemPosition() == 1);
        assertSame(develop.xmpSidecar.segmentationCorrections.get(1), develop.getSelectedCorrection());
        setLayerExposure(layerSettings(develop), 650);
        leave(develop);
        assertEquals("+1.5", jpegXmp(jpeg, "crs:SegmentationBasedCorrections[2]/crs:LocalExposure"));
    }

    // Job 29: the gradient layer's edit-points box shows its points on the editable layer; a
    // point dragged there moves the gradient's start in the image's XMP.
    @Test
    public void gradientPointDraggedOnTheEditableLayerIsSaved() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = open(jpeg);
        addLayer(develop, 1);
        View gradient = newLayerSettings(develop, () -> dragOnImage(develop));
        leave(develop);
        String zeroY = jpegXmp(jpeg, "crs:GradientBasedCorrections[1]/crs:ZeroY");

        ((CheckBox) gradient.findViewById(R.id.developLayerPoints)).setChecked(true);
        EditableLayer layer = develop.editableLayer;
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertSame(develop.getSelectedCorrection(), layer.xmp);
        dragFirstPoint(layer, 0, 40);
        leave(develop);
        assertNotEquals(zeroY, jpegXmp(jpeg, "crs:GradientBasedCorrections[1]/crs:ZeroY"));
    }

    // Job 30: auto segmentation, confirmed, finds the subject; its mask (the background white,
    // the subject dark) is the first segmentation layer, and a foreground layer follows.
    @Test
    public void autoSegmentationMaskIsSavedInTheImagesXmp() throws Exception {
        File jpeg = makeJpeg();
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(160, 110, 60));
        Paint subject = new Paint();
        subject.setColor(Color.BLUE);
        new Canvas(image).drawRect(24, 16, 40, 32, subject);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            assertTrue(image.compress(Bitmap.CompressFormat.JPEG, 95, out));
        }
        Develop develop = open(jpeg);
        develop.findViewById(R.id.developAutoSegmentation).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> develop.xmpSidecar.segmentationCorrections.size() == 2);
        leave(develop);
        byte[] png = Base64.decode(jpegXmp(jpeg, "crs:SegmentationBasedCorrections[1]/crs:SegmentationMask"), Base64.NO_WRAP);
        Bitmap mask = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(Color.red(mask.getPixel(1, 1)) > 200);
        assertTrue(Color.red(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)) < 50);
        assertEquals("0.5", jpegXmp(jpeg, "crs:SegmentationBasedCorrections[2]/crs:Smoothness"));
    }

    // Job 31: a tap after the red-eye button marks an eye of the chosen type.
    @Test
    public void redEyeSpotIsSavedInTheImagesXmp() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = open(jpeg);
        markRedEye(develop);
        leave(develop);
        String points = jpegXmp(jpeg, "photomate:RedEyePoints");
        assertNotNull(points);
        assertEquals(4, points.split(";").length);
        assertEquals("0", jpegXmp(jpeg, "photomate:RedEyeTypes"));
    }

    // Job 31: with the red-eye edit-points box ticked, a spot's edge dragged on the editable
    // layer changes the spot in the image's XMP.
    @Test
    public void redEyePointDraggedOnTheEditableLayerIsSaved() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = open(jpeg);
        markRedEye(develop);
        leave(develop);
        String spot = jpegXmp(jpeg, "photomate:RedEyePoints");

        ((CheckBox) develop.findViewById(R.id.developRedEyePoints)).setChecked(true);
        EditableLayer layer = develop.editableLayer;
        assertEquals(View.VISIBLE, layer.getVisibility());
        dragFirstPoint(layer, -20, 0);
        leave(develop);
        assertNotEquals(spot, jpegXmp(jpeg, "photomate:RedEyePoints"));
    }

    // Job 31: a clone stroke becomes a clone layer with the source offset the auto clone found:
    // the image's noise around the stroke is repeated 64 px right and 32 px down.
    @Test
    public void cloneSpotIsSavedInTheImagesXmp() throws Exception {
        File jpeg = makeJpeg();
        int[] px = new int[128 * 96];
        java.util.Random random = new java.util.Random(27);
        for (int i = 0; i < px.length; i++) {
            px[i] = random.nextInt() | 0xff000000;
        }
        for (int y = 16; y < 64; y++) {
            System.arraycopy(px, y * 128, px, (y + 32) * 128 + 64, 64);
        }
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            assertTrue(Bitmap.createBitmap(px, 128, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out));
        }
        Develop develop = open(jpeg);
        AddLayerButton add = (AddLayerButton) develop.findViewById(R.id.developAddLayer);
        add.setSelection(6);
        ViewerTests.waitFor(() -> add.getSelectedItemPosition() == 0);
        assertEquals(128, develop.imageView.getXMPBitmap().getWidth());
        float[] stroke = {32, 40, 36, 40}; // image pixels, mapped to the view
        develop.imageView.getCurrentXMPMatrix().mapPoints(stroke);
        touch(develop.imageView, MotionEvent.ACTION_DOWN, stroke[0], stroke[1]);
        touch(develop.imageView, MotionEvent.ACTION_UP, stroke[2], stroke[3]);
        waitFor(() -> develop.activeTool instanceof image.tools.ColorPickerView);
        leave(develop);
        String points = jpegXmp(jpeg, "crs:BrushBasedCorrections[1]/crs:Points");
        assertTrue(points, points != null && points.split(";").length >= 4);
        assertEquals(0.5f, Float.parseFloat(jpegXmp(jpeg, "crs:BrushBasedCorrections[1]/crs:CloneOffsetX")), 0.01f);
        assertEquals(32 / 96f, Float.parseFloat(jpegXmp(jpeg, "crs:BrushBasedCorrections[1]/crs:CloneOffsetY")), 0.01f);
    }

    // Job 31: a clone stroke becomes a clone layer; after the auto clone the source
    // picker starts, and a tap on the image sets the offset; on the second image the clone
    // layer's X slider sets it.
    @Test
    public void cloneSourceIsSetByThePickerAndByTheSliders() throws Exception {
        File folder = ViewerTests.makeFolder("clone", 2);
        Develop develop = open(new File(folder, "a.jpg"));
        addLayer(develop, 6);
        dragOnImage(develop);
        waitFor(() -> develop.activeTool instanceof image.tools.ColorPickerView);
        View image = develop.imageView;
        touch(image, MotionEvent.ACTION_DOWN, image.getWidth() * 0.8f, image.getHeight() / 2f);
        touch(image, MotionEvent.ACTION_UP, image.getWidth() * 0.8f, image.getHeight() / 2f);
        assertNull(develop.imageView.onDrawListener); // the release placed the source and ended the picker
        leave(develop);
        String offset = jpegXmp(new File(folder, "a.jpg"), "crs:BrushBasedCorrections[1]/crs:CloneOffsetX");
        assertTrue(offset, Float.parseFloat(offset) > 0.1f);

        showSecond(develop, new File(folder, "b.jpg"));
        View clone = newLayerSettings(develop, () -> {
            addLayer(develop, 6);
            dragOnImage(develop);
        });
        DevelopTest.drag((ButtonSeekBar) clone.findViewById(R.id.developLayerCloneX), 14000);
        leave(develop);
        assertEquals(0.2f, Float.parseFloat(jpegXmp(new File(folder, "b.jpg"), "crs:BrushBasedCorrections[1]/crs:CloneOffsetX")), 0.001f);
    }

    /** Adds the EXIF lens model (0xA434), which the framework's ExifInterface does not write. */
    private static void writeLensModel(File jpeg, String lens) throws Exception {
        TiffOutputSet exif = ((JpegImageMetadata) Sanselan.getMetadata(jpeg)).getExif().getOutputSet();
        byte[] text = (lens + "\0").getBytes("US-ASCII");
        exif.getOrCreateExifDirectory().add(new TiffOutputField(new TagInfo("LensModel", 0xA434, TiffFieldTypeConstants.FIELD_TYPE_ASCII,
                text.length, TiffDirectoryConstants.EXIF_DIRECTORY_EXIF_IFD), TiffFieldTypeConstants.FIELD_TYPE_ASCII, text.length, text));
        File out = new File(jpeg.getPath() + ".new");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            new ExifRewriter().updateExifMetadataLossless(jpeg, stream, exif);
        }
        assertTrue(out.renameTo(jpeg));
    }

    // Job 32: the lens list preselects the lens the EXIF names; choosing it stores its profile
    // from the lens database. On a Nikon image the same Canon EF lens is refused as not
    // compatible, and a Nikon F lens is taken.
    @Test
    public void lensProfileIsSavedAndALensOfAnotherMountRefused() throws Exception {
        File folder = ViewerTests.makeFolder("lens", 2);
        File canon = new File(folder, "a.jpg");
        File nikon = new File(folder, "b.jpg");
        ViewerTests.writeExif(canon, ExifInterface.TAG_MAKE, "Canon",
                ExifInterface.TAG_MODEL, "Canon EOS 5D Mark II",
                ExifInterface.TAG_F_NUMBER, "1.8",
                ExifInterface.TAG_FOCAL_LENGTH, "50/1");
        ViewerTests.writeExif(nikon, ExifInterface.TAG_MAKE, "NIKON CORPORATION", ExifInterface.TAG_MODEL, "NIKON D750");
        writeLensModel(canon, "Canon EF 50mm f/1.8 II");
        Develop develop = open(canon);
        String lens = "Canon EF 50mm f/1.8 MkII";
        ((ViewGroup) develop.findViewById(R.id.developActions)).getChildAt(2).performClick();
        AlertDialog dialog = latestDialog();
        int checked = dialog.getListView().getCheckedItemPosition();
        assertEquals(lens, dialog.getListView().getAdapter().getItem(checked).toString());
        shadowOf(dialog).clickOnItem(checked);
        leave(develop);
        assertEquals(lens, jpegXmp(canon, "crs:LensProfileName"));
        assertEquals("+1", jpegXmp(canon, "crs:LensProfileEnable"));
        assertEquals("0.00163;-0.01449;0.01568", jpegXmp(canon, "photomate:LensProfileDistortionValues"));
        assertEquals("-1.4745;1.1285;-0.4284", jpegXmp(canon, "photomate:LensProfileVignettingValues"));

        showSecond(develop, nikon);
        ((ViewGroup) develop.findViewById(R.id.developActions)).getChildAt(2).performClick();
        AlertDialog lenses = latestDialog();
        chooseInDialog(lenses, lens);
        assertNotSame(lenses, latestDialog());
        assertEquals(develop.getString(R.string.lensNotCompatible), shadowOf(latestDialog()).getTitle().toString());
        assertEquals("", develop.xmpSidecar.getText("crs:LensProfileName"));
        chooseInDialog(lenses, "Nikon AF Nikkor 50mm f/1.8D");
        leave(develop);
        assertEquals("Nikon AF Nikkor 50mm f/1.8D", jpegXmp(nikon, "crs:LensProfileName"));
        assertEquals("0.00139;-0.00804;0.00877", jpegXmp(nikon, "photomate:LensProfileDistortionValues"));
    }

    // Job 34: Export in the XMP import dialog shows the settings as XMP text, and its Copy puts
    // the text on the clipboard; imported into the second image, it gives the same tint.
    @Test
    public void xmpTextCopiedFromOneImageIsImportedIntoAnother() throws Exception {
        File folder = ViewerTests.makeFolder("xmptext", 2);
        Develop develop = openInDevelop(new File(folder, "a.jpg"));
        DevelopTest.drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 180);
        click(xmpImportDialog(develop), DialogInterface.BUTTON_NEUTRAL);
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        String text = ((ClipboardManager) develop.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(develop.xmpSidecar.toXmlString(), text);
        leave(develop);

        showSecond(develop, new File(folder, "b.jpg"));
        assertEquals(0, develop.xmpSidecar.getTint());
        AlertDialog xmpImport = xmpImportDialog(develop);
        ((EditText) shadowOf(xmpImport).getView()).setText(text);
        click(xmpImport, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> develop.xmpSidecar.getTint() == 30);
        leave(develop);
        assertEquals("+30", jpegXmp(new File(folder, "b.jpg"), "photomate:Tint"));
    }

    // Job 34: Paste before any settings were copied (first image) and an import of text that is
    // not XMP (second image) leave the settings as they were and tell the user.
    @Test
    public void pasteBeforeCopyAndImportOfOtherTextKeepTheSettings() throws Exception {
        File folder = ViewerTests.makeFolder("paste", 2);
        Develop develop = openInDevelop(new File(folder, "a.jpg"));
        String error = develop.getString(R.string.xmpImportError);
        DevelopTest.drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 180);
        ((ViewGroup) develop.findViewById(R.id.developActions)).getChildAt(4).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(30, develop.xmpSidecar.getTint());
        leave(develop);
        assertEquals("+30", jpegXmp(new File(folder, "a.jpg"), "photomate:Tint"));

        showSecond(develop, new File(folder, "b.jpg"));
        ShadowToast.reset();
        DevelopTest.drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 120);
        AlertDialog xmpImport = xmpImportDialog(develop);
        ((EditText) shadowOf(xmpImport).getView()).setText("not XMP");
        click(xmpImport, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-30, develop.xmpSidecar.getTint());
        leave(develop);
        assertEquals("-30", jpegXmp(new File(folder, "b.jpg"), "photomate:Tint"));
    }

    // Job 34: the settings of one image saved as a preset, then applied to another image.
    @Test
    public void presetSavedFromOneImageIsAppliedToAnother() throws Exception {
        File jpeg = makeJpeg();
        File other = new File(jpeg.getParentFile().getParentFile(), "more/b.jpg");
        assertTrue(other.getParentFile().mkdirs());
        Files.copy(jpeg.toPath(), other.toPath());

        Develop develop = open(jpeg);
        DevelopTest.drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 180);
        ((ViewGroup) develop.findViewById(R.id.developActions)).getChildAt(1).performClick();
        chooseInDialog(latestDialog(), develop.getString(R.string.xmpNewPreset));
        AlertDialog naming = latestDialog();
        ((EditText) shadowOf(naming).getView()).setText("Warm");
        click(naming, DialogInterface.BUTTON_POSITIVE);
        // the parts of the settings to keep: all, as offered
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        leave(develop);

        Develop second = open(other);
        assertEquals(0, second.xmpSidecar.getTint());
        ((ViewGroup) second.findViewById(R.id.developActions)).getChildAt(0).performClick();
        chooseInDialog(latestDialog(), "Warm");
        assertEquals(30, second.xmpSidecar.getTint());
        leave(second);
        assertEquals("+30", jpegXmp(other, "photomate:Tint"));
    }
}
