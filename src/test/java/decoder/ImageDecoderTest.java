/*
 * Builds small files of each format and decodes them through ImageDecoder.decode, with either the
 * viewer's info or a thumbnail info. The formats are a JPEG with an EXIF orientation, PNG and
 * WebP, an app-exported TIFF, a hand-built 16 bit TIFF, random bytes, SVG, PSD and DNG. Each test
 * checks the BitmapData type, its size and colours at chosen points. halves gives every picture a
 * red left and blue right half, so reddish and bluish reveal both orientation and channel order.
 * Every test first starts the app through StartTest.startApp(true); the BaseActivity it returns is
 * the context for file paths and the argument to the info factories.
 */
package decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.elrelia.component.activity.BaseActivity;
import com.elrelia.component.activity.ExportWorkerActivity;
import com.elrelia.component.activity.StartTest;
import com.elrelia.component.decoder.v2.BitmapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.filebrowser.ExtendedFile;

/**
 * Reading each image family ImageDecoder tells apart, as the viewer asks for it
 * ({@code ImageDecoder.decode(file, ImageDecoder.createInfo(activity, 5))}, QuickView's source)
 * and as the gallery asks for thumbnails ({@code createThumbInfo}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDecoderTest {

    static final int VIEWER = 5;

    /** A bitmap, red left half and blue right half. */
    static Bitmap halves(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Integer division sets the split, so in a 64 wide bitmap columns 0 to 31 are red
                // and 32 to 63 blue.
                b.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
            }
        }
        return b;
    }

    static File write(BaseActivity activity, String name, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 only matters for the lossy JPEG and WebP formats; PNG is written lossless
            // either way.
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    static BitmapData view(BaseActivity activity, File file) {
        return ImageDecoder.decode(new ExtendedFile(activity, file), ImageDecoder.createInfo(activity, VIEWER));
    }

    static boolean reddish(int c) {
        // These loose thresholds let lossy formats pass as long as the pixel is clearly one
        // primary and not the other.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    static boolean bluish(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    @Test
    public void jpegIsTurnedUprightByItsExifOrientation() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        File file = write(activity, "turned.jpg", halves(64, 32), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getPath());
        // ROTATE_90 is stored as its decimal string, the same way ExifFactoryTest stores its
        // orientation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        BitmapData data = view(activity, file);

        assertNotNull(data);
        assertEquals(BitmapData.TYPE_ANDROID, data.getType());
        assertEquals(90, data.getExif().getRotation());
        Bitmap b = data.getBitmap();
        // The 64 by 32 source turned by 90 degrees becomes 32 wide and 64 tall.
        assertEquals(32, b.getWidth());
        assertEquals(64, b.getHeight());
        // turned clockwise: the red left half is now on top
        assertTrue(reddish(b.getPixel(16, 4)));
        assertTrue(bluish(b.getPixel(16, 60)));
    }

    @Test
    public void pngAndWebpAreReadByAndroid() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        for (Bitmap.CompressFormat format : new Bitmap.CompressFormat[]{Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.WEBP}) {
            // The extension comes from the lowercased enum name, giving plain.png and plain.webp.
            File file = write(activity, "plain." + format.name().toLowerCase(), halves(40, 30), format);
            BitmapData data = view(activity, file);
            assertNotNull(format.name(), data);
            assertEquals(BitmapData.TYPE_ANDROID, data.getType());
            assertEquals(40, data.getWidth());
            assertEquals(30, data.getHeight());
            // Points at x 3 and 36 sit well away from the boundary at x 20, where lossy WebP may
            // blend the two halves.
            assertTrue(reddish(data.getBitmap().getPixel(3, 15)));
            assertTrue(bluish(data.getBitmap().getPixel(36, 15)));
        }
    }

    @Test
    public void tiffExportedByTheAppIsReadBack() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        File file = new File(activity.getExternalFilesDir(null), "export.tiff");
        ExtendedFile target = new ExtendedFile(activity, file);
        // export mode 1: 8 bit TIFF through DCRawDecoder.writeTiff
        ExportWorkerActivity.writeImage(new BitmapData(activity, halves(48, 24), BitmapData.TYPE_ANDROID), null, target, 1, 90);
        // The bound 48*24*3 = 3456 is the size of 8 bit RGB pixel data alone, so a longer file
        // must hold the pixels plus some header.
        assertTrue(file.length() > 48 * 24 * 3);

        BitmapData data = view(activity, file);

        assertNotNull(data);
        assertEquals(BitmapData.TYPE_TIFF_NATIVE, data.getType());
        assertEquals(48, data.getWidth());
        assertEquals(24, data.getHeight());
        Bitmap b = data.getBitmap();
        assertEquals(48, b.getWidth());
        // Exact colour equality is expected here because the TIFF path reproduces the source
        // pixels exactly.
        assertEquals(Color.RED, b.getPixel(5, 12));
        assertEquals(Color.BLUE, b.getPixel(40, 12));
    }

    @Test
    public void sixteenBitTiffIsScaledToEightBit() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        int w = 40, h = 20;
        // baseline little endian TIFF: 9 entries, BitsPerSample 16,16,16 at 122, one strip at 128
        java.nio.ByteBuffer tiff = java.nio.ByteBuffer.allocate(128 + w * h * 6).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The header holds the little endian mark, 42, the first IFD at offset 8 and its entry
        // count of 9.
        tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 9);
        // Each row is tag, type, count and value. The offsets come from the layout: 8 + 2 + 9*12 =
        // 118, then 4 bytes of next-IFD offset end at 122, and three shorts end at 128, where the
        // strip starts.
        int[][] entries = {{256, 4, 1, w}, {257, 4, 1, h}, {258, 3, 3, 122}, {259, 3, 1, 1}, {262, 3, 1, 2},
                {273, 4, 1, 128}, {277, 3, 1, 3}, {278, 4, 1, h}, {279, 4, 1, w * h * 6}};
        for (int[] e : entries) {
            tiff.putShort((short) e[0]).putShort((short) e[1]).putInt(e[2]).putInt(e[3]);
        }
        // The zero ends the IFD chain, and the three 16s land at offset 122, where the
        // BitsPerSample entry points.
        tiff.putInt(0).putShort((short) 16).putShort((short) 16).putShort((short) 16);
        for (int i = 0; i < w * h; i++) {
            boolean left = i % w < w / 2;
            // left: orange (0xff80, 0x8000, 0x0000), right: 16 bit blue
            tiff.putShort((short) (left ? 0xff80 : 0)).putShort((short) (left ? 0x8000 : 0)).putShort((short) (left ? 0 : 0xffff));
        }
        File file = new File(activity.getExternalFilesDir(null), "deep.tif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(tiff.array());
        }

        BitmapData data = view(activity, file);

        assertNotNull(data);
        // read by the app's Java TIFF reader (one strip of 16 bit RGB)
        assertEquals(BitmapData.TYPE_TIFF_JAVA_8, data.getType());
        assertEquals(w, data.getWidth());
        assertEquals(h, data.getHeight());
        // The expected 0xff and 0x80 are the high bytes of the orange samples 0xff80 and 0x8000.
        assertEquals(Color.rgb(0xff, 0x80, 0), data.getBitmap().getPixel(3, 10));
        assertEquals(Color.BLUE, data.getBitmap().getPixel(36, 10));
    }

    @Test
    public void unreadableFileGivesNoImage() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        byte[] noise = new byte[4096];
        // Seed 7 gives the same bytes on every run, so the null result is repeatable.
        new java.util.Random(7).nextBytes(noise);
        File file = new File(activity.getExternalFilesDir(null), "noise.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(noise);
        }

        // A file no reader can decode yields null rather than an exception.
        assertNull(view(activity, file));
    }

    @Test
    public void svgIsRenderedFromItsText() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        File file = new File(activity.getExternalFilesDir(null), "shape.svg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The document is 200 by 100, with a red square on the left and a blue square on the
            // right.
            out.write(("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\">"
                    + "<rect x=\"0\" y=\"0\" width=\"100\" height=\"100\" fill=\"#ff0000\"/>"
                    + "<rect x=\"100\" y=\"0\" width=\"100\" height=\"100\" fill=\"#0000ff\"/></svg>").getBytes("UTF-8"));
        }

        BitmapData data = view(activity, file);

        assertNotNull(data);
        assertEquals(BitmapData.TYPE_SVG, data.getType());
        // getWidth and getHeight report the SVG's declared size, while the bitmap below is
        // rendered much larger.
        assertEquals(200, data.getWidth());
        assertEquals(100, data.getHeight());
        Bitmap b = data.getBitmap();
        // rendered at about 3 megapixels, keeping the 2:1 shape
        assertEquals(2.0, b.getWidth() / (double) b.getHeight(), 0.01);
        // 2,000,000 is a lower bound on the rendered pixel count, and the ratio check above holds
        // the 2:1 shape.
        assertTrue(b.getWidth() * b.getHeight() > 2_000_000);
        assertTrue(reddish(b.getPixel(b.getWidth() / 4, b.getHeight() / 2)));
        assertTrue(bluish(b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2)));
    }

    @Test
    public void psdShowsItsMergedImage() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        int w = 40, h = 20;
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream psd = new java.io.DataOutputStream(bytes);
        // The PSD header starts with the signature, version 1 and six reserved zero bytes.
        psd.writeBytes("8BPS");
        psd.writeShort(1);
        psd.write(new byte[6]);
        psd.writeShort(3); // channels
        // The PSD header stores height before width.
        psd.writeInt(h);
        psd.writeInt(w);
        psd.writeShort(8); // depth
        psd.writeShort(3); // RGB
        psd.writeInt(0); // colour mode data
        psd.writeInt(0); // image resources
        psd.writeInt(0); // layers and masks
        // Compression 0 means the merged image follows uncompressed.
        psd.writeShort(0); // raw merged image, one plane per channel
        for (int ch = 0; ch < 3; ch++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean left = x < w / 2;
                    // The channels are planar: all of red, then all of green, then all of blue.
                    // Red is 255 on the left, blue is 255 on the right and green stays 0.
                    psd.write(ch == 0 ? (left ? 255 : 0) : ch == 2 ? (left ? 0 : 255) : 0);
                }
            }
        }
        File file = new File(activity.getExternalFilesDir(null), "layers.psd");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }

        BitmapData data = view(activity, file);

        assertNotNull(data);
        assertEquals(BitmapData.TYPE_PSD, data.getType());
        assertEquals(w, data.getWidth());
        assertEquals(h, data.getHeight());
        assertEquals(Color.RED, data.getBitmap().getPixel(3, 10));
        assertEquals(Color.BLUE, data.getBitmap().getPixel(36, 10));
    }

    @Test
    public void rawIsDevelopedByLibraw() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        // Passing null writes the DNG without any embedded preview.
        File file = TinyDng.write(new File(activity.getExternalFilesDir(null), "tiny.dng"), null);

        BitmapData data = view(activity, file);

        assertNotNull(data);
        assertTrue(data.isDecodedRaw());
        // the viewer asks for half size
        assertEquals(TinyDng.WIDTH / 2, data.getWidth());
        assertEquals(TinyDng.HEIGHT / 2, data.getHeight());
        Bitmap b = data.getBitmap();
        // the left half of the sensor is lit in red, the right half in blue
        assertTrue(Color.red(b.getPixel(2, 4)) > Color.blue(b.getPixel(2, 4)));
        assertTrue(Color.blue(b.getPixel(b.getWidth() - 3, 4)) > Color.red(b.getPixel(b.getWidth() - 3, 4)));
    }

    @Test
    public void thumbnailIsTheEmbeddedPreview() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        Bitmap preview = halves(160, 120);
        // The 160 by 120 preview is stored as a JPEG in the DNG's second IFD.
        File file = TinyDng.write(new File(activity.getExternalFilesDir(null), "preview.dng"), preview);

        // as the viewer's film strip asks for it (QuickView)
        BitmapData data = ImageDecoder.decode(new ExtendedFile(activity, file), ImageDecoder.createThumbInfo(activity, 20000, false, true));

        assertNotNull(data);
        // The type and the exact 160 by 120 size show that the embedded preview was returned
        // instead of a developed raw.
        assertEquals(BitmapData.TYPE_THUMBNAIL_DATA, data.getType());
        assertEquals(160, data.getBitmap().getWidth());
        assertEquals(120, data.getBitmap().getHeight());
        // Point (10,60) lies in the preview's red left half.
        assertTrue(reddish(data.getBitmap().getPixel(10, 60)));
    }

    @Test
    public void galleryThumbnailIsSampledDownAndUpright() throws Exception {
        BaseActivity activity = (BaseActivity) StartTest.startApp(true);
        File file = write(activity, "large.jpg", halves(1600, 1200), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        // as the gallery's ThumbnailTask asks for a thumbnail of about 20000 pixels
        BitmapData data = ImageDecoder.decode(new ExtendedFile(activity, file), ImageDecoder.createDefaultThumbInfo(activity, 20000));

        assertNotNull(data);
        // the largest power of two that keeps at least 20000 pixels: 8
        assertEquals(8, data.getSamplingSize());
        Bitmap b = data.getBitmap();
        // Sampling by 8 gives 200 by 150, or 30000 pixels, where 16 would give only 7500. Turning
        // that by 90 degrees makes it 150 wide and 200 tall.
        assertEquals(150, b.getWidth());
        assertEquals(200, b.getHeight());
        // After the clockwise turn the red half is at the top and the blue half at the bottom.
        assertTrue(reddish(b.getPixel(75, 10)));
        assertTrue(bluish(b.getPixel(75, 190)));
    }
}
