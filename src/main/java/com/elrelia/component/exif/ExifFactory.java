/*
 * Reads image metadata with the metadata-extractor library into an Exif value object, and writes
 * metadata back into image files with Apache Sanselan. Reading runs read → ImageMetadataReader →
 * fromMeta, which walks every directory and tag, fills Exif fields from the tag descriptions, and
 * then lets checkSize fill in missing dimensions from the decoded bitmap. Writing runs copy →
 * putExifIntoDirectory/addExifTag to build a TiffOutputSet, then adds resolution, software,
 * colour-space and thumbnail fields before ExifRewriter rewrites the target into a temp file. XMP
 * and IPTC are layered on afterwards by putXMPData. Most rewrites go through a temporary or
 * sibling file that is then moved over the target, and the class keeps no mutable state of its
 * own.
 */
package com.elrelia.component.exif;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.StringValue;
import com.drew.metadata.Tag;
import com.elrelia.component.Debug;
import com.elrelia.component.activity.AboutActivity;
import com.elrelia.component.activity.DeviceInfo;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.persistence.ExportPreference;
import app.crop.XmpSidecar;
import app.geo.GeoPoint;
import com.tssystems.photomate3.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.common.RationalNumber;
import org.apache.sanselan.common.RationalNumberUtilities;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.jpeg.iptc.IPTCConstants;
import org.apache.sanselan.formats.jpeg.iptc.IPTCRecord;
import org.apache.sanselan.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.sanselan.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.sanselan.formats.tiff.JpegImageData;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffDirectoryConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.fieldtypes.FieldType;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

@SuppressWarnings({"WeakerAccess"})
public class ExifFactory {
    // read treats this size as a signal: only a bufferSize exactly equal to it makes read load
    // just the first bytes of the file into memory.
    private static final int EXIF_SMALL_BUFFER_SIZE = 128 * 1024;
    // Buffer size for streamed reads; it is also the bufferSize the two-argument read passes on.
    private static final int EXIF_DEFAULT_BUFFER_SIZE = 256 * 1024;
    // Colour-space codes stored as an int preference under "colorspace"; getCurrentColorspace
    // falls back to COLORSPACE_SRGB.
    private static final int COLORSPACE_SRGB = 0;
    private static final int COLORPSACE_ADOBE_RGB = 1;
    private static final int COLORPSACE_WIDEGAMUT_D65 = 2;
    private static final int COLORPSACE_PROPHOTO_D65 = 3;
    // Byte tags are copied only up to this length (2048 bytes); string tags are allowed below
    // twice this (4096).
    private static final int MAX_TAG_SIZE = 2048;
    // Pixel budget passed to the thumbnail scaler; writeThumbnail also skips images with fewer
    // than five times this many pixels (750,000).
    private static final int THUMB_SIZE = 150000;
    // Starting JPEG quality for the embedded thumbnail; the retrying copy lowers it in steps of 10
    // on each EXIF overflow.
    private static final int THUMB_QUALITY = 60;

    // Replaces any ISO field in dir with exif.getISO() parsed as an integer. A non-numeric or
    // empty ISO throws NumberFormatException, which is printed, and the directory is left with the
    // old field removed and no replacement.
    private static void addExifISO(TiffOutputSet outputSet, Exif exif, TiffOutputDirectory dir) {
        try {
            dir.removeField(ExifTagConstants.EXIF_TAG_ISO.tag);
            Integer object = Integer.parseInt(exif.getISO());
            dir.add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_ISO, outputSet.byteOrder, object));
        } catch (Throwable exc) {
            exc.printStackTrace();
        }

    }

    // Copies one metadata-extractor tag into a Sanselan output directory, picking the TIFF field
    // type from the Java class of the stored value. Tags that this class writes itself
    // (orientation, resolution, colour space, version, dimensions), tags the library could not
    // name, and the whole thumbnail directory are skipped. Any failure while building a field is
    // swallowed, and the tag is then left out.
    private static void addExifTag(TiffOutputSet out, Directory directory, Tag tag, Exif exif, TiffOutputDirectory outputDir) {
        // Tag ids 2 and 4 are dropped in every directory, before any name check.
        if (tag.getTagType() == 2) {
            return;
        }
        if (tag.getTagType() == 4) {
            return;
        }
        // These checks compare the library's human-readable tag name, not the numeric id, so they
        // depend on the names metadata-extractor assigns.
        if (tag.getTagName().startsWith("ISO Info")) {
            return;
        }
        if (tag.getTagName().startsWith("Orientation")) {
            return;
        }
        if (tag.getTagName().startsWith("X Resolution")) {
            return;
        }
        if (tag.getTagName().startsWith("Y Resolution")) {
            return;
        }
        if (tag.getTagName().startsWith("Resolution Unit")) {
            return;
        }
        if (tag.getTagName().startsWith("Color Space")) {
            return;
        }
        if (tag.getTagName().startsWith("Exif Version")) {
            return;
        }
        if (tag.getTagName().contains("Image Width")) {
            return;
        }
        if (tag.getTagName().contains("Image Height")) {
            return;
        }
        if (tag.getTagName().startsWith("Unknown tag")) {
            return;
        }
        // The source thumbnail is never copied; copy writes a freshly compressed one through
        // writeThumbnail instead.
        if (directory.getName().equals("Exif Thumbnail")) {
            return;
        }

        int type = tag.getTagType();
        // Removing any field with the same id first keeps a repeated copy from producing duplicate
        // fields.
        outputDir.removeField(type);

        // The checks run in order and later matches win, so a directory name containing both
        // "IFD1" and "GPS" ends as GPS. This only sets the TagInfo's directory type; the field
        // itself always goes into the outputDir the caller chose.
        TiffDirectoryConstants.ExifDirectoryType targetDirType = TiffDirectoryConstants.TIFF_DIRECTORY_IFD0;
        if (tag.getDirectoryName().contains("IFD1")) {
            targetDirType = TiffDirectoryConstants.TIFF_DIRECTORY_IFD1;
        }
        if (tag.getDirectoryName().contains("Exif SubIFD")) {
            targetDirType = TiffDirectoryConstants.EXIF_DIRECTORY_SUB_IFD;
        }
        if (tag.getDirectoryName().contains("Exif IFD0")) {
            targetDirType = TiffDirectoryConstants.EXIF_DIRECTORY_IFD0;
        }
        if (tag.getDirectoryName().contains("GPS")) {
            targetDirType = TiffDirectoryConstants.EXIF_DIRECTORY_GPS;
        }

        // The class of this raw value picks the branch below.
        Object object = directory.getObject(tag.getTagType());
        // Exposure bias is not taken from the raw value; exif's parsed double is written as the
        // exposure-compensation tag, and the method returns even if that write fails.
        if (tag.getTagName().startsWith("Exposure Bias")) {
            TagInfo tagInfo = ExifTagConstants.EXIF_TAG_EXPOSURE_COMPENSATION;
            try {
                outputDir.add(TiffOutputField.create(tagInfo, out.byteOrder, new Double(exif.getExposureDouble())));
            } catch (Throwable exc) {
                exc.printStackTrace();
            }
            return;
        }

        try {
            if (object instanceof byte[]) {
                byte[] bytes = (byte[]) object;
                // Byte arrays longer than 2048 bytes are dropped without a field being written.
                if (bytes.length <= MAX_TAG_SIZE) {
                    TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_BYTE, bytes.length, targetDirType);
                    outputDir.add(new TiffOutputField(tagInfo, TiffFieldTypeConstants.FIELD_TYPE_BYTE, bytes.length, bytes));
                }
            } else if (object instanceof Rational[]) {
                Rational[] rational = (Rational[]) object;

                int len = rational.length;
                RationalNumber[] rationals = new RationalNumber[len];
                for (int i = 0; i < len; i++) {
                    Rational rt = rational[i];
                    // The numerator and denominator are cast to int, so the long values are
                    // narrowed.
                    rationals[i] = new RationalNumber(((int) rt.getNumerator()), ((int) rt.getDenominator()));
                }
                TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_RATIONAL, len, targetDirType);
                outputDir.add(TiffOutputField.create(tagInfo, out.byteOrder, rationals));
            } else if (object instanceof int[]) {
                int[] rt = (int[]) object;

                int len = rt.length;
                Integer[] ints = new Integer[len];
                for (int i = 0; i < len; i++) {
                    ints[i] = rt[i];
                }
                // Int arrays are written as SHORT values with one entry per element.
                TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_SHORT, len, targetDirType);
                outputDir.add(TiffOutputField.create(tagInfo, out.byteOrder, ints));
            } else if (object instanceof Rational) {
                Rational rt = (Rational) object;
                TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_RATIONAL, 1, targetDirType);
                outputDir.add(TiffOutputField.create(tagInfo, out.byteOrder, rt));
            } else if (object instanceof Long) {
                Long rt = (Long) object;
                TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_LONG, 1, targetDirType);
                outputDir.add(TiffOutputField.create(tagInfo, out.byteOrder, rt));
            } else if (object instanceof Integer) {
                Integer rt = (Integer) object;
                TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_SHORT, 1, targetDirType);
                outputDir.add(TiffOutputField.create(tagInfo, out.byteOrder, rt));
            } else if (object instanceof StringValue) {
                StringValue stringValue = (StringValue) object;
                byte[] bytes = stringValue.getBytes();
                // For StringValue the limit is checked against the byte length, below 4096.
                if (bytes.length < MAX_TAG_SIZE * 2) {
                    TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_ASCII, bytes.length, targetDirType);
                    outputDir.add(new TiffOutputField(tagInfo, TiffFieldTypeConstants.FIELD_TYPE_ASCII, bytes.length, bytes));
                }
            } else if (object instanceof String) {
                String value = (String) object;
                byte[] bytes = ((String) object).getBytes(StandardCharsets.ISO_8859_1);
                // The char count is checked here, which for ISO-8859-1 equals the byte count used
                // for the field length.
                if (value.length() < MAX_TAG_SIZE * 2) {
                    TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_ASCII, bytes.length, targetDirType);
                    outputDir.add(new TiffOutputField(tagInfo, TiffFieldTypeConstants.FIELD_TYPE_ASCII, bytes.length, bytes));
                }
            } else {
                // Any other value class is read back as a double; if getDouble throws, the catch
                // below drops the tag.
                double oldVal = directory.getDouble(type);
                TagInfo tagInfo = new TagInfo(tag.getTagName(), type, TiffFieldTypeConstants.FIELD_TYPE_DOUBLE, 1, targetDirType);
                outputDir.add(TiffOutputField.create(tagInfo, out.byteOrder, oldVal));
            }
        } catch (Throwable exc) {
        }
    }

    // Drops the last three characters (the unit suffix), then formats the number with at most one
    // fraction digit. Example: "-2/3 EV" becomes "-2/3", then -0.666…, then "-0.7", with the
    // decimal separator of the default locale. Input shorter than three characters is returned
    // unchanged, and text that will not parse is returned in its shortened form.
    private static String calculateExposure(String exposureBias) {
        try {
            exposureBias = exposureBias.substring(0, exposureBias.length() - 3);
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);
            if (!exposureBias.contains("/")) {
                exposureBias = nf.format(Double.parseDouble(exposureBias));
            } else {
                String[] f = exposureBias.split("/");
                double value = Double.parseDouble(f[0]);
                double per = Double.parseDouble(f[1]);
                double ret = value / per;
                exposureBias = nf.format(ret);
            }
        } catch (Throwable exc) {
        }
        return exposureBias;
    }

    // Replaces one field in the EXIF sub-directory of a JPEG. It reads the existing metadata,
    // stores value's bytes in the platform default charset, rewrites losslessly into a sibling
    // file "~pm" plus the original name, and moves that file over the original. A file without
    // EXIF leaves result null, and the NullPointerException is caught and printed, so nothing is
    // moved.
    private static void changeExifContent(ExtendedFile file, TagInfo tagInfo, FieldType type, String value) {
        try {
            InputStream input = file.openInputStream2();
            ExtendedFile outFile = new ExtendedFile(file.getParentFile(), "~pm" + file.getName());

            IImageMetadata metadata = Sanselan.getMetadata(input, file.getName());
            input.close();
            JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
            TiffOutputSet result = null;
            if (jpegMetadata != null) {
                TiffImageMetadata exif = jpegMetadata.getExif();
                if (null != exif) {
                    result = exif.getOutputSet();
                }
            }

            final TiffOutputDirectory exifDirectory = result.getOrCreateExifDirectory();
            byte[] data = value.getBytes();
            TiffOutputField tiffField = new TiffOutputField(tagInfo, type, data.length, data);
            exifDirectory.removeField(tagInfo);
            exifDirectory.add(tiffField);

            // The file is opened again because getMetadata has already consumed the first stream.
            InputStream inputStream = file.openInputStream2();
            OutputStream outputStream = outFile.openOutputStream2();
            ExifRewriter rewriter = new ExifRewriter();
            rewriter.updateExifMetadataLossless(inputStream, outputStream, result);
            inputStream.close();
            outputStream.close();
            outFile.moveTo(file);
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }

    // Fills a width or height that is "", "-1" or "0" from the decoded bitmap; for example, width
    // "0" with a 4000-pixel-wide bitmap becomes "4000". A null bitmapData returns exif unchanged,
    // even when exif is null. A null exif with bitmap data yields a new Exif.
    public static Exif checkSize(Exif exif, BitmapData bitmapData) {
        if (null == bitmapData) {
            return exif;
        }
        if (null == exif) {
            exif = new Exif();
        }
        if (exif.width.equals("") || exif.width.equals("-1") || exif.width.equals("0")) {
            exif.width = "" + bitmapData.getWidth();
        }
        if (exif.height.equals("") || exif.height.equals("-1") || exif.height.equals("0")) {
            exif.height = "" + bitmapData.getHeight();
        }
        return exif;
    }

    // Turns a degree/minute/second description into a decimal-degree string, with commas read as
    // decimal points. Minutes are scaled by about 1/60 and seconds by about 1/3600, both taking
    // the sign of the degrees. Example: 48° 8' 15.6" gives 48 + 8×0.016667 + 15.6×0.000278 ≈
    // 48.13767. The result is "" when there is no degree sign or a part will not parse.
    private static String convertGPS(String exifGPS) {
        exifGPS = exifGPS.replace(",", ".");
        String[] split = exifGPS.split("°");
        if (split.length < 2) {
            return "";
        }

        String degree = split[0].trim();
        double mins = 0;
        try {
            double deg = Double.valueOf(degree);
            int sign = deg < 0 ? -1 : 1;
            String[] rest = split[1].split("'");
            mins = Double.valueOf(rest[0].trim()) * (sign * 0.016667);
            double sec = 0;
            if (rest.length > 1) {
                String s = rest[1];
                // The last character of the seconds part (the closing mark) is cut off before
                // parsing.
                sec = Double.valueOf(s.substring(0, s.length() - 1).trim()) * (sign * 0.000278);
            }
            return "" + (deg + mins + sec);
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    // Tries the write at thumbnail quality 60, 50, …, 0, which is seven attempts, and stops at the
    // first one that does not overflow the EXIF segment. If all seven overflow, it returns without
    // writing anything. Other failures are handled inside the inner copy, so they end the loop as
    // well.
    public static void copy(Context ctx, Exif exif, ExtendedFile target, Bitmap bitmap, Point size, ExportPreference exportPreference) {
        for (int i = THUMB_QUALITY; i >= 0; i -= 10) {
            try {
                copy(ctx, exif, target, null, bitmap, i, size, exportPreference);
                break;
            } catch (ExifRewriter.ExifOverflowException overflowException) {
            }
        }
    }

    // Builds a fresh TiffOutputSet in this order: tags from the source exif, then the writer
    // callback, then resolution, software and colour space, then the thumbnail. The later steps
    // remove a field before adding it, so they override values from the source or the callback.
    // The set is then written losslessly into a temp copy of the target, and XMP from the sidecar
    // is merged on top. Overflow is rethrown to the caller, and every other failure is logged and
    // swallowed.
    public static void copy(Context ctx, Exif exif, ExtendedFile targetFile, onExifWriter writer, Bitmap bitmap, int quality, Point size, ExportPreference exportPreference) throws ExifRewriter.ExifOverflowException {
        ExtendedFile tmp = null;
        try {
            TiffOutputSet out = new TiffOutputSet();
            if (exif != null) {
                putExifIntoDirectory(exif, out);
            }
            // Both directories are created here because writeDPI, writeSoftware and
            // writeColorspace look up the existing root and EXIF directories rather than creating
            // them.
            final TiffOutputDirectory rootDirectory = out.getOrCreateRootDirectory();
            final TiffOutputDirectory exifDirectory = out.getOrCreateExifDirectory();
            if (writer != null) {
                writer.onWrite(rootDirectory, exifDirectory);
            }

            writeDPI(exportPreference, out);
            writeSoftware(ctx, out);
            writeColorspace(ctx, out);
            if (bitmap != null) {
                writeThumbnail(out, bitmap, quality, size);
            }
            // For TIFF targets no file is written, so the set built above is discarded.
            if (!targetFile.getMimeType().equals("image/tiff")) {
                tmp = ExtendedFile.createTemp(ctx, targetFile);
                InputStream inputStream = targetFile.openInputStream2();
                OutputStream out2 = new BufferedOutputStream(tmp.openOutputStream2());

                // The lossless update keeps the image data and replaces only the EXIF segment. It
                // throws ExifOverflowException when the segment (thumbnail included) is too large,
                // which the retrying overload reacts to.
                new ExifRewriter().updateExifMetadataLossless(inputStream, out2, out);
                inputStream.close();
                out2.close();

                // we insert exif data to file, so we now remove the old xmp data!
                XmpSidecar xmpInterface = new XmpSidecar(ctx, targetFile, false);
                xmpInterface.reset(false);
                // tmp now holds the image with the new EXIF, and putXMPData reads it and writes
                // into targetFile. On success the target already holds the final result, so tmp is
                // deleted; otherwise tmp, with only the EXIF change, replaces the target.
                if (putXMPData(ctx, tmp, targetFile, xmpInterface)) {
                    tmp.delete();
                } else {
                    tmp.moveTo(targetFile);
                }
            }
        } catch (Throwable exc) {
            // A failed rewrite (an overflow, or a target that is no JPEG, such as a PNG) leaves no temp file.
            if (tmp != null) tmp.delete();
            // Overflow is rethrown so the caller can retry with a smaller thumbnail; any other
            // error is only logged.
            if (exc instanceof ExifRewriter.ExifOverflowException) {
                throw (ExifRewriter.ExifOverflowException) exc;
            }
            Debug.log("fatal exif failure", "Stacktrace:");
            exc.printStackTrace();
        }
    }

    // Reads the source's EXIF without XMP and hands it to the retrying copy. A null source, or a
    // source readFromFile cannot read, leaves exif null, so only the generated fields are written.
    // Exceptions are printed and not propagated.
    public static void copy(Context ctx, ExtendedFile source, ExtendedFile dest, Bitmap bitmap, Point size, ExportPreference exportPreference) {
        try {
            Exif exif = null;
            if (source != null) {
                exif = readFromFile(ctx, source, false);
            }
            copy(ctx, exif, dest, bitmap, size, exportPreference);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    // Builds a user-comment payload: a fixed 8-byte character-code header followed by the comment
    // in UTF-16LE. Example: "Hi" becomes 4 bytes after the header, 12 bytes in all.
    public static byte[] exifComment(String comment) throws UnsupportedEncodingException {
        byte[] commentBytes = new byte[]{0x55, 0x4E, 0x49, 0x43, 0x4F, 0x44, 0x45, 0};
        byte[] unicode = comment.getBytes(StandardCharsets.UTF_16LE);
        byte[] out = new byte[unicode.length + commentBytes.length];
        System.arraycopy(commentBytes, 0, out, 0, commentBytes.length);
        System.arraycopy(unicode, 0, out, commentBytes.length, unicode.length);

        return out;
    }

    // Fills an Exif from parsed metadata in one pass over every tag of every directory. Each tag's
    // description is appended to exif.raw as a "Name: value" line, and the lowercased tag and
    // directory names decide which field it sets. The first if-chain (width, bits, thumbnail,
    // height) does not depend on the directory chain further down, so one tag can set several
    // fields. A failed date parse is rethrown as RuntimeException and escapes this method.
    public static Exif fromMeta(Context context, Metadata meta) throws JpegProcessingException, MetadataException {
        Exif exif = new Exif();
        exif.metadata = meta;

        boolean msLense = false;
        String metaf = "";
        Iterator<Directory> directories = meta.getDirectories().iterator();
        while (directories.hasNext()) {
            Directory directory = directories.next();
            Iterator<Tag> tags = directory.getTags().iterator();
            String directoryName = directory.getName().toLowerCase();
            while (tags.hasNext()) {
                Tag tag = tags.next();
                String tagName = tag.getTagName().toLowerCase();
                String s = "";
                try {
                    s = tag.getDescription();
                    // A description that throws, or is null, fails before its line is completed; s
                    // is then normalized to an empty string below.
                    if (!exif.raw.equals("")) {
                        exif.raw += "\n";
                    }
                    exif.raw += tag.getTagName() + ": " + s.trim();
                } catch (Throwable ignored) {
                }
                if (s == null) {
                    s = "";
                }
                if (tagName.equals("image width")) {
                    // Only the first space-separated token is kept, so "4000 pixels" gives "4000".
                    exif.width = s.split(" ")[0];
                } else if (tagName.startsWith("bits per sample")) {
                    if (isLogical(s))
                        exif.bitsPerSample = s;
                } else if (tagName.contains("thumbnail length")) {
                    String x = s.split(" ")[0];
                    exif.setThumbnailSize(x);
                } else if (tagName.equals("image height")) {
                    exif.height = s.split(" ")[0];
                }
                if (directoryName.equals("iptc")) {
                    if (tagName.equals("keywords")) {
                        exif.setKeywords(s);
                    }
                }
                // The first "lens" tag sets msLense, after which neither "lens" nor "lens type" is
                // used again. A "lens type" tag seen earlier is still applied and then overwritten
                // by "lens". A "lens model" tag further down always overrides both.
                if (tagName.equals("lens") || tagName.equals("lens type")) {
                    if (!msLense) {
                        if (tagName.equals("lens")) {
                            msLense = true;
                        } else if (msLense) {
                            continue;
                        }
                        exif.setLensModel(getLensModel(s), true);
                    }
                }
                // Only the first ISO-speed tag counts; later ones are ignored once hasISO is true.
                if (tagName.startsWith("iso speed") && !exif.hasISO()) {
                    exif.setISO(s);
                }
                if (tagName.startsWith("flash bias")) {
                    exif.flashExposure = s;
                } else if (tagName.startsWith("lens model")) {
                    exif.setLensModel(s, false);
                    msLense = true;
                }
                // IFD0
                if (directoryName.equals("exif ifd0")) {
                    if (tagName.startsWith("make")) {
                        exif.make = s.trim();
                    } else if (tagName.startsWith("model")) {
                        exif.model = s.trim();
                    } else if (tagName.startsWith("orientation")) {
                        try {
                            int tagType = tag.getTagType();
                            // Orientation comes from the raw integer value, not from the
                            // human-readable description.
                            int orientation = directory.getInt(tagType);
                            exif.setOrientation(orientation);
                        } catch (MetadataException metadataException) {
                            metadataException.printStackTrace();
                        }
                    } else if (tagName.equals("x resolution")) {
                        // Resolution is taken only when the description ends in "inch"; for
                        // example, "300 dots per inch" gives 300.0. Other units are ignored.
                        if (s.endsWith("inch")) {
                            exif.setDPIX(Float.parseFloat(s.split(" ")[0]));
                        }
                    } else if (tagName.equals("y resolution")) {
                        if (s.endsWith("inch")) {
                            exif.setDPIY(Float.parseFloat(s.split(" ")[0]));
                        }
                    }
                }
                // SUBIFD
                else if (directoryName.equals("exif subifd")) {
                    if (tagName.startsWith("exposure bias")) {
                        exif.setExposure(calculateExposure(s));
                    } else if (tagName.startsWith("date/time original")) {
                        try {
                            // The typed date is tried first, and the description parsed with the
                            // Exif's date format is the fallback.
                            exif.setDate(directory.getDate(tag.getTagType()));
                        } catch (Throwable exc) {
                            try {
                                exif.setDate(exif.getDateFormat().parse(s));
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    } else if (tagName.startsWith("date/time digit")) {
                        exif.dated = s;
                    } else if (tagName.startsWith("subject distance")) {
                        if (isLogical(s)) {
                            // "2.5 metres" becomes "2.5" followed by the localized metres string;
                            // other units are kept as written.
                            String[] sp = s.toLowerCase().split(" ");
                            if (sp.length == 2) {
                                if (sp[1].equals("metres")) {
                                    sp[1] = context.getString(R.string.metres);
                                }
                            }
                            exif.distance = sp[0];
                            if (sp.length >= 2) {
                                exif.distance += " " + sp[1];
                            }
                        }
                    } else if (tagName.startsWith("color space")) {
                        if (isLogical(s)) {
                            exif.colorSpace = s;
                        }
                    } else if (tagName.startsWith("focal length 35")) {
                        if (isLogical(s)) {
                            exif.setFocal35(directory.getFloat(tag.getTagType()));
                        }
                    } else if (tagName.startsWith("focal length")) {
                        if (isLogical(s)) {
                            exif.setFocal(directory.getFloat(tag.getTagType()));
                        }
                    } else if (tagName.startsWith("exposure time")) {
                        // Examples: "0.004 sec" gives 0.004, which is below 0.5, so "1/250". "2
                        // sec" stays "2" and gains a seconds mark. "1/250 sec" does not parse as a
                        // float, so f stays 0 and normalizeFraction handles it. Dots are finally
                        // replaced by commas.
                        s = s.split(" ")[0];
                        NumberFormat instance = NumberFormat.getInstance();
                        instance.setMaximumFractionDigits(1);
                        instance.setMinimumFractionDigits(0);
                        instance.setGroupingUsed(false);
                        float f = 0;
                        try {
                            f = Float.valueOf(s);
                            if (f > 0 && f < 0.5) {
                                s = "1/" + instance.format(1.0F / f);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                        if (f == 0) {
                            s = normalizeFraction(s);
                        }
                        if (!s.contains("/")) {
                            if (!s.equals("")) {
                                s += "\"";
                            }
                        }
                        exif.exposureTime = s.replace(".", ",");
                    } else if (tagName.equals("flash")) {
                        exif.flash = s;
                    } else if (tagName.startsWith("aperture")) {
                        // The leading "f" and then "/" are stripped, so "f/2.8" becomes "2.8".
                        if (s.toLowerCase().startsWith("f")) {
                            s = s.substring(1);
                        }
                        if (s.toLowerCase().startsWith("/")) {
                            s = s.substring(1);
                        }
                        exif.f = s.trim();
                    } else if (tagName.startsWith("f-number")) {
                        if (s.toLowerCase().startsWith("f")) {
                            s = s.substring(1);
                        }
                        if (s.toLowerCase().startsWith("/")) {
                            s = s.substring(1);
                        }
                        // The F-number is held back and used only if no aperture tag set exif.f
                        // (see the check after both passes).
                        metaf = s;
                    } else if (tagName.startsWith("max aperture")) {
                        if (s.toLowerCase().startsWith("f")) {
                            s = s.substring(1);
                        }
                        if (s.toLowerCase().startsWith("/")) {
                            s = s.substring(1);
                        }
                        exif.fmax = s.trim();
                    } else if (tagName.contains("metering")) {
                        s = s.toLowerCase();
                        // Centre-weighted or multi metering maps to 3, average to 2, and spot to
                        // 1; any other description leaves metering unchanged.
                        if (s.contains("center weight") || s.contains("multi")) {
                            exif.metering = 3;
                        } else if (s.contains("integral") || s.contains("average")) {
                            exif.metering = 2;
                        } else if (s.contains("spot")) {
                            exif.metering = 1;
                        }
                    }
                }
                // Nikon
                else if (directoryName.startsWith("nikon makernote")) {
                    // In this maker-note directory the last space-separated token of an ISO
                    // description is used, and only while no ISO is set.
                    if (tagName.startsWith("iso")) {
                        if (!exif.hasISO()) {
                            String[] spl = s.split(" ");
                            exif.setISO(spl[spl.length - 1]);
                        }
                    }
                }
                // GPS
                else if (tagName.equals("gps latitude")) {
                    if (isGPS(s)) {
                        s = convertGPS(s);
                        exif.setLatitude(s);
                    }
                } else if (tagName.equals("gps longitude")) {
                    if (isGPS(s)) {
                        s = convertGPS(s);
                        exif.setLongitude(s);
                    }
                } else if (tagName.equals("gps latitude ref")) {
                    if (s.equalsIgnoreCase("s")) {
                        exif.setLatitudeNegative(true);
                    }
                } else if (tagName.equals("gps longitude ref")) {
                    if (s.equalsIgnoreCase("w")) {
                        exif.setLongitudeNegative(true);
                    }
                }
            }
        }
        // nikon needs better iso handling than this method, a second run
        if (!exif.hasISO()) {
            Iterator<Directory> dirs = meta.getDirectories().iterator();
            while (dirs.hasNext()) {
                Directory directory = dirs.next();
                Iterator<Tag> tags = directory.getTags().iterator();
                String tagDirectory = directory.getName().toLowerCase();
                while (tags.hasNext()) {
                    String tagName = tags.next().getTagName().toLowerCase();
                    try {
                        tags.next().getDescription();
                    } catch (Throwable ignored) {
                        try {
                            if (tagName.startsWith("unknown")) {
                                int type = tags.next().getTagType();
                                if (type == 23) {
                                    if (!exif.hasISO()) {
                                        exif.setISO("");
                                    }
                                }
                            }
                        } catch (Throwable ignored1) {
                        }
                    }
                }
            }
        }
        // Falls back to the F-number when no aperture tag gave a value.
        if (exif.f.equals("")) {
            exif.f = metaf;
        }
        exif.isValid(true);
        return exif;
    }

    // Reads the int preference "colorspace", defaulting to COLORSPACE_SRGB (0), and narrows it to
    // Short.
    public static Short getCurrentColorspace(Context ctx) {
        SharedPreferences df = PreferenceManager.getDefaultSharedPreferences(ctx);
        return (short) df.getInt("colorspace", COLORSPACE_SRGB);
    }

    // Reformats a lens range description. Example: "24-70mm f/2.8-2.8" splits into "24-70mm" and
    // "f/2.8-2.8". The first loses its last two characters and the second its first two, and equal
    // range ends collapse, giving "24-70mm f/2.8". Input without both hyphenated parts throws
    // inside the try and comes back unchanged, without the comma replacement.
    private static String getLensModel(String str) {
        try {
            String[] split = str.replace(",", ".").split(" ");
            String foc = split[0];
            String aperture = split[1];
            foc = foc.substring(0, foc.length() - 2);
            aperture = aperture.substring(2);
            String[] splFoc = foc.split("-");
            if (splFoc[0].equals(splFoc[1])) {
                foc = splFoc[0];
            }
            String[] splApt = aperture.split("-");
            if (splApt[0].equals(splApt[1])) {
                aperture = splApt[0];
            }
            str = foc + "mm f/" + aperture;
        } catch (Exception ex) {
            return str;
        }
        return str;
    }

    // Returns the XMP packet XML of a JPEG. It returns null for any other MIME type, for a file
    // without XMP if the library returns none, or on any error.
    public static String getXMPData(Context ctx, ExtendedFile file) {
        if (!file.getMimeType().equals("image/jpeg")) {
            return null;
        }
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(file.openInputStream2());
            String xml = Sanselan.getXmpXml(bufferedInputStream, file.toString(), null);
            bufferedInputStream.close();
            return xml;
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
        return null; // error
    }

    // Rewrites file into ret with a new APP13 block that holds only the given IPTC records and an
    // empty list of other blocks.
    private static void insertIPTC(final Context context, ExtendedFile file, ExtendedFile ret, ArrayList<IPTCRecord> iptc) throws IOException, ImageWriteException, ImageReadException {
        final PhotoshopApp13Data oBIPTCNew = new PhotoshopApp13Data(iptc, new ArrayList<>());
        final InputStream fis = file.openInputStream2();
        final OutputStream oOS = new BufferedOutputStream(ret.openOutputStream2());
        new JpegIptcRewriter().writeIPTC(fis, oOS, oBIPTCNew);
        fis.close();
        oOS.close();
    }

    // False for null and for descriptions that start with an all-zero position.
    private static boolean isGPS(String gps) {
        if (gps == null) {
            return false;
        }
        if (gps.startsWith("0\"0'0")) {
            return false;
        }
        return true;
    }

    // Rejects descriptions that start, in any case, with "invalid", "undefined", "unknown" or
    // "na"; the last prefix also rejects any other word beginning with those two letters.
    private static boolean isLogical(String matrix) {
        String lowerCase = matrix.toLowerCase();
        return (lowerCase.startsWith("invalid")
                || lowerCase.startsWith("undefined")
                || lowerCase.startsWith("unknown")
                || lowerCase.startsWith("na"))
                ? false : true;
    }

    // Reduces an integer fraction to a whole number or "1/n". Examples: "1/250" is returned as is;
    // "10/1" gives "10"; "5/2" has a larger numerator, so it gives round(2.5) = "3"; "2/500" gives
    // 500/2 = 250 and so "1/250"; "-2/500" gives "-1/250". A value without a slash, or a part that
    // is not an integer, is returned unchanged.
    private static String normalizeFraction(String s) {
        String[] r = s.split("/");
        if (r[0].equals("1")) {
            return s;
        }
        if (r.length < 2) {
            return s;
        }
        if (r[1].equals("1")) {
            return r[0];
        }
        try {
            if (Math.abs(Integer.valueOf(r[0])) > Math.abs(Integer.valueOf(r[1]))) {
                return String.valueOf(Math.round(Float.valueOf(r[0]) / Float.valueOf(r[1])));
            }
            int rx = Integer.valueOf(r[1]) / Integer.valueOf(r[0]);
            r[1] = Math.abs(rx) + "";
            r[0] = "1/" + r[1];
            if (rx < 0) {
                r[0] = "-" + r[0];
            }
        } catch (NumberFormatException e) {
            return s;
        }
        // Equal numerator and denominator, such as "4/4", give "1/1" above and are shortened to
        // "1".
        if (r[0].equals("1/1")) {
            return "1";
        }
        return r[0];
    }

    // Maps each source directory to an output directory: names containing "Exif Sub" go to the
    // EXIF directory, "gps" to the GPS directory, and all others, maker notes and IPTC included,
    // to the root. Each tag is then copied through addExifTag. exif.metadata must be set, as
    // fromMeta does. The GPS position held by exif finally replaces any copied GPS fields.
    public static void putExifIntoDirectory(Exif exif, TiffOutputSet parent) throws ImageWriteException {
        for (Directory directory : exif.metadata.getDirectories()) {
            TiffOutputDirectory outputDir;
            if (directory.getName().contains("Exif Sub")) {
                outputDir = parent.getOrCreateExifDirectory();
            } else if (directory.getName().equalsIgnoreCase("gps")) {
                outputDir = parent.getOrCreateGPSDirectory();
            } else {
                outputDir = parent.getOrCreateRootDirectory();
            }
            Collection<Tag> tags = directory.getTags();
            if (directory.getName().contains("Exif Sub")) {
                // When the sub-IFD has no ISO tag, the ISO value held by exif is written instead,
                // if there is one.
                if (!directory.containsTag(ExifTagConstants.EXIF_TAG_ISO.tag)) {
                    Debug.log("exif_copy", "no iso tag, looking manually");
                    if (exif.hasISO()) {
                        Debug.log("exif_copy", "iso found, adding to output");
                        addExifISO(parent, exif, outputDir);
                    }
                }
            }
            for (Tag tag : tags) {
                addExifTag(parent, directory, tag, exif, outputDir);
            }
        }
        //we should update the exif version tag:
        String s = "0230";
        // addExifTag skips source version tags, so this is the only version field added.
        byte[] bytes = s.getBytes();
        final TiffOutputField field = new TiffOutputField(ExifTagConstants.EXIF_TAG_EXIF_VERSION, TiffFieldTypeConstants.FIELD_TYPE_ASCII, bytes.length, bytes);
        parent.getOrCreateExifDirectory().add(field);

        if (exif.getGPSPosition() != null) {
            // setGPSInDegrees takes longitude first, then latitude.
            parent.setGPSInDegrees(exif.getGPSPosition().longitude, exif.getGPSPosition().latitude);
        }
    }

    // Merges the sidecar's XMP into a JPEG, reading originalFile and writing file; the final
    // result always ends up in file. When subjects are set, IPTC keywords, headline and caption
    // are written as well, and a GPS location or a non-zero rating is also written into EXIF.
    // Before each extra stage, file is copied with originalFile as the other argument, and that
    // stage then reads originalFile again and writes file, so originalFile is overwritten with
    // intermediate results. It returns false for non-JPEG output, a null sidecar or any failure.
    public static boolean putXMPData(Context context, ExtendedFile originalFile, ExtendedFile file, XmpSidecar xmp) {
        // The MIME type of the output file is checked, not that of originalFile.
        if (!file.getMimeType().equals("image/jpeg")) {
            return false; // no jpeg
        }
        if (xmp == null) {
            return false;
        }
        try {
            OutputStream os = null;
            os = new BufferedOutputStream(file.openOutputStream2());
            InputStream fis = null;
            fis = originalFile.openInputStream2();
            new JpegXmpRewriter().updateXmpXml(fis, os, xmp.toXmlString());
            fis.close();
            os.close();
            if (xmp.subjectsSet) {
                ExtendedFile.copyFile(context, file, originalFile, -1, null);
                ArrayList<IPTCRecord> iptc = new ArrayList<>();
                for (Object keyword : xmp.getSubjects()) {
                    iptc.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_KEYWORDS, (String) keyword));
                }
                iptc.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_HEADLINE, xmp.getDublinCoreDefault("title")));
                iptc.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_CAPTION_ABSTRACT, xmp.getDublinCoreDefault("description")));
                insertIPTC(context, originalFile, file, iptc);
            }
            if (xmp.getGpsLocation() != null || xmp.getRating() != 0) {
                // we need to update exif data for gps or rating
                ExtendedFile.copyFile(context, file, originalFile, -1, null);
                writeExifDataFromXMP(originalFile, file, xmp);
            }
            return true;
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
        return false;
    }

    // In-place variant: writes into a temp file and moves it over file only on success, returning
    // whether the move worked. On failure the temp file is deleted.
    public static boolean putXMPData(Context context, ExtendedFile file, XmpSidecar xmp) {
        boolean ret = false;
        ExtendedFile tmp = ExtendedFile.createTemp(context, file);
        ret = putXMPData(context, file, tmp, xmp);
        if (ret) {
            ret = tmp.moveTo(file);
        } else {
            tmp.delete();
        }
        return ret;
    }

    public static Exif read(Context ctx, ExtendedFile source, BitmapData bitmapData) {
        return read(ctx, source, bitmapData, EXIF_DEFAULT_BUFFER_SIZE);
    }

    // Chooses among three ways of reading. An exact small buffer size reads only the first bytes
    // into memory and parses those. A plain file without a document handle is read by the library
    // from the file directly. Anything else is streamed with the known length. Any failure, a null
    // source included, is logged and leaves an empty Exif. size is set in every case, and
    // checkSize then fills in the dimensions.
    public static Exif read(Context ctx, ExtendedFile source, BitmapData bitmapData, int bufferSize) {
        Exif exif = new Exif();
        long sourceSize = 0;
        try {
            Metadata data = null;
            if (source != null) {
                sourceSize = source.getLength();
            }
            if (bufferSize == EXIF_SMALL_BUFFER_SIZE) {
                InputStream fis = source.openInputStream2();
                byte[] buffer = new byte[bufferSize];
                fis.read(buffer);
                fis.close();
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                data = ImageMetadataReader.readMetadata(new BufferedInputStream(bais, bufferSize));
            } else if (source.file != null && source.documentFile == null) {
                data = ImageMetadataReader.readMetadata(source.file);
            } else {
                InputStream fis = source.openInputStream2();
                data = ImageMetadataReader.readMetadata(new BufferedInputStream(fis, EXIF_DEFAULT_BUFFER_SIZE), source.getLength());
                fis.close();
            }
            exif = fromMeta(ctx, data);
        } catch (Throwable exc) {
            Debug.log("exif failure", exc.toString());
            exc.printStackTrace();
        }
        // Set after the try so that even a failed read reports the source length.
        exif.size = sourceSize;
        return checkSize(exif, bitmapData);
    }

    public static Exif readFromFile(Context ctx, ExtendedFile file, boolean readXMP) {
        return readFromFile(ctx, file, readXMP, false);
    }

    // read always returns a non-null Exif, so the full read below runs only when smallRead is
    // false. A valid result is returned, with the XMP sidecar attached if asked. Otherwise null is
    // returned, and for a file that no longer exists the database check runs first, with its
    // FileNotFoundException printed.
    public static Exif readFromFile(Context ctx, ExtendedFile file, boolean readXMP, boolean smallRead) {
        try {
            Exif exif = null;
            if (smallRead) {
                exif = read(ctx, file, null, EXIF_SMALL_BUFFER_SIZE);
            }
            if (exif == null) {
                exif = read(ctx, file, null);
            }
            if (readXMP) {
                exif.setXMP(new XmpSidecar(ctx, file, true));
            }
            if (exif.isValid()) {
                return exif;
            }
        } catch (Throwable ignored) {
        }
        if (file.exists()) {
            return null;
        }
        try {
            new PhotoDatabase(ctx);
            PhotoDatabase.throwIfExifMissing(file);
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Rounds a numeric string to the given number of decimals after turning commas into dots and
    // trimming non-digit characters from both ends. A non-empty filter splits the string, and the
    // piece at pos is used. Example: "f/2.83" with one decimal is trimmed to "2.83", then 28.3
    // rounds to 28, giving "2.8". "5.0" gives "5", a zero result gives "", and text that will not
    // parse comes back trimmed.
    private static String roundString(String s, int decimals, String filter, int pos) {
        s = s.replaceAll(",", ".");
        s = trimCharacter(s);
        float x = 0;
        int y = 0;
        try {
            if (!filter.equals("")) {
                String[] ss = s.split(filter);
                s = ss[pos];
            }
            float parseFloat = Float.valueOf(s);
            int mp = 1;
            // mp becomes 10 to the power of decimals, so 2 decimals gives 100.
            for (int i = 0; i < decimals; i++) {
                mp *= 10;
            }
            x = (float) mp;
            y = Math.round(parseFloat * x);
        } catch (NumberFormatException nfe) {
            return s;
        }
        float fx = (float) y / x;
        if (fx == 0) {
            return "";
        }
        s = "" + fx;
        int xa = (int) fx;
        if (fx == xa) {
            s = "" + xa;
        }
        s.replaceAll(".", ",");
        return s;
    }

    // Scales the bitmap through BitmapOperations to the THUMB_SIZE pixel budget.
    public static Bitmap scaleBitmapForThumbnail(final Bitmap bitmap) {
        return BitmapOperations.scaleBitmapCompletePixels(bitmap, THUMB_SIZE, 2);
    }

    // Turns a decimal with a single fraction digit of 3, 5 or 7 into a fraction with denominator 3
    // or 2. Examples: "1.5" gives (1×2+1)/2 = 3/2, "2.3" gives 7/3, and "0.7" gives 2/3. A whole
    // number gives n/1. Any other fraction digits, such as ".33" or ".2", return null.
    private static RationalNumber toFraction(String frac) {
        int m = 2;
        int mPlus = 1;
        String[] spl = frac.split("\\.");
        if (spl.length < 2) {
            RationalNumber whole = new RationalNumber(Integer.parseInt(spl[0]), 1);
            return frac.startsWith("-") ? whole.negate() : whole;
        }
        switch (Integer.parseInt(spl[1])) {
            case 3: // .3
                m = 3;
                mPlus = 1;
                break;
            case 5: // .5
                m = 2;
                mPlus = 1;
                break;
            case 7: // .7
                m = 3;
                mPlus = 2;
                break;
            default:
                return null;
        }
        RationalNumber rationalNumber = new RationalNumber(Integer.parseInt(spl[0]) * m + mPlus, m);
        if (frac.startsWith("-")) {
            rationalNumber = rationalNumber.negate();
        }

        return rationalNumber;
    }

    // Strips non-digit characters from both ends, so "f/2.8mm" becomes "2.8". A string without any
    // digit runs out of characters, and substring then throws StringIndexOutOfBoundsException.
    private static String trimCharacter(String s) {
        while (!s.startsWith("0") && !s.startsWith("1")
                && !s.startsWith("2") && !s.startsWith("3")
                && !s.startsWith("4") && !s.startsWith("5")
                && !s.startsWith("6") && !s.startsWith("7")
                && !s.startsWith("8") && !s.startsWith("9")) {
            s = s.substring(1);
        }
        while (!s.endsWith("0") && !s.endsWith("1")
                && !s.endsWith("2") && !s.endsWith("3")
                && !s.endsWith("4") && !s.endsWith("5")
                && !s.endsWith("6") && !s.endsWith("7")
                && !s.endsWith("8") && !s.endsWith("9")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // Writes the fixed value 1 as the colour-space field in the EXIF directory, replacing any
    // copied value. The directory must already exist, as copy ensures.
    private static void writeColorspace(Context ctx, TiffOutputSet out) throws ImageWriteException {
        final TiffOutputField field = TiffOutputField.create(ExifTagConstants.EXIF_TAG_COLOR_SPACE, out.byteOrder, Integer.valueOf(1));
        out.getExifDirectory().removeField(field.tagInfo);
        out.getExifDirectory().add(field);
    }

    // A null preference leaves the resolution fields unwritten; addExifTag never copies them, so
    // the output then has none. Otherwise X and Y resolution are written as rationals from the
    // DPI, and the unit field is built from a fixed two-byte value. All three are replaced in the
    // root directory.
    private static void writeDPI(ExportPreference exportPreference, TiffOutputSet out) throws ImageWriteException {
        if (exportPreference == null) {
            return;
        }
        // set dpi into exif
        int dpi = exportPreference.getDPI();
        TiffOutputField fieldX = TiffOutputField.create(ExifTagConstants.EXIF_TAG_XRESOLUTION, out.byteOrder, RationalNumberUtilities.getRationalNumber(dpi));
        TiffOutputField fieldY = TiffOutputField.create(ExifTagConstants.EXIF_TAG_YRESOLUTION, out.byteOrder, RationalNumberUtilities.getRationalNumber(dpi));
        TiffOutputField unitField = new TiffOutputField(ExifTagConstants.EXIF_TAG_RESOLUTION_UNIT, TiffFieldTypeConstants.FIELD_TYPE_SHORT, 1, new byte[]{0x02, 0x00});

        out.getRootDirectory().removeField(fieldX.tagInfo);
        out.getRootDirectory().add(fieldX);
        out.getRootDirectory().removeField(fieldY.tagInfo);
        out.getRootDirectory().add(fieldY);
        out.getRootDirectory().removeField(unitField.tagInfo);
        out.getRootDirectory().add(unitField);
    }

    // Rewrites file into output with EXIF GPS and rating taken from the sidecar. A JPEG without
    // EXIF makes getOutputSet fail, which is printed and turned into a plain Exception for
    // putXMPData to catch. The rating field is always replaced, even when the sidecar rating is 0.
    private static void writeExifDataFromXMP(ExtendedFile file, ExtendedFile output, XmpSidecar xmp) throws Exception {
        JpegImageMetadata metadata = null;
        TiffOutputSet ret = null;
        GeoPoint gpsInDegrees = xmp.getGpsLocation();
        int rating = xmp.getRating();
        ExifRewriter rewriter = new ExifRewriter();
        InputStream metaInput = file.openInputStream2();
        metadata = (JpegImageMetadata) Sanselan.getMetadata(metaInput, file.getName());
        metaInput.close();
        metadata.dump();
        try {
            ret = metadata.getExif().getOutputSet();
        } catch (Throwable exc) {
            exc.printStackTrace();
            throw new Exception();
        }
        if (ret == null) {
            ret = new TiffOutputSet();
        }
        if (gpsInDegrees != null) {
            Debug.log("exif gps", gpsInDegrees.longitude + " " + gpsInDegrees.latitude);
            ret.setGPSInDegrees(gpsInDegrees.longitude, gpsInDegrees.latitude);
        }
        Debug.log("exif", "put rating " + rating);
        ret.getOrCreateRootDirectory().removeField(ExifTagConstants.EXIF_TAG_RATING);
        ret.getOrCreateRootDirectory().add(TiffOutputField.create(ExifTagConstants.EXIF_TAG_RATING, ret.byteOrder, rating));
        InputStream inputStream = file.openInputStream2();
        OutputStream outputStream = output.openOutputStream2();
        rewriter.updateExifMetadataLossless(inputStream, outputStream, ret);
        inputStream.close();
        outputStream.close();
    }

    // Writes only the generated fields (resolution, software, colour space and thumbnail), since
    // no source EXIF is given.
    public static void writeMetadata(Context ctx, ExtendedFile target, Bitmap bitmap, Point size, ExportPreference exportPreference) {
        copy(ctx, (Exif) null, target, bitmap, size, exportPreference);
    }

    // Writes size.x and size.y as LONG width and height into the EXIF directory, which must
    // already exist; it does not remove older fields first.
    private static void writeSize(TiffOutputSet out, Bitmap bitmap, Point size) throws ImageWriteException {
        RationalNumberUtilities.getRationalNumber(320);
        final TiffOutputField widthField = TiffOutputField.create(ExifTagConstants.EXIF_TAG_IMAGE_WIDTH, out.byteOrder, Long.valueOf(size.x));
        final TiffOutputField heightField = TiffOutputField.create(ExifTagConstants.EXIF_TAG_IMAGE_HEIGHT, out.byteOrder, Long.valueOf(size.y));
        out.getExifDirectory().add(widthField);
        out.getExifDirectory().add(heightField);
    }

    // The software string is the app name from resources followed by the version name. It replaces
    // any Software field in the root directory, which must already exist.
    private static void writeSoftware(Context ctx, TiffOutputSet out) throws ImageWriteException {
        DeviceInfo device = AboutActivity.getDeviceInfo(ctx);
        String software = ctx.getString(R.string.app_name) + " " + device.versionName;
        final TiffOutputField orientationFieldy = new TiffOutputField(ExifTagConstants.EXIF_TAG_SOFTWARE, TiffFieldTypeConstants.FIELD_TYPE_ASCII, software.length(), software.getBytes());
        out.getRootDirectory().removeField(orientationFieldy.tagInfo);
        out.getRootDirectory().add(orientationFieldy);
    }

    // Embeds the bitmap as a JPEG thumbnail in a new directory. Images below 750,000 pixels are
    // skipped: 800×600 (480,000) gets no thumbnail, while 1000×800 (800,000) does. Higher quality
    // gives more bytes, and that is what can overflow the EXIF segment and make the retrying copy
    // step down. A failure to add the directory is printed, and the thumbnail is then left out.
    private static void writeThumbnail(TiffOutputSet out, Bitmap bitmap, int quality, Point size) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (((size.x * size.y) < THUMB_SIZE * 5)) {
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        byte[] imageData = os.toByteArray();

        final TiffOutputDirectory outputDirectory = new TiffOutputDirectory(1);
        outputDirectory.setJpegImageData(new JpegImageData(0, imageData.length, imageData));
        try {
            out.addDirectory(outputDirectory);
        } catch (ImageWriteException e) {
            e.printStackTrace();
        }
    }

    // Callback that copy invokes after the source tags are copied and before resolution, software
    // and colour space are written, so it can add or change fields in the root and EXIF
    // directories. Those later steps override any of their own fields it sets. An exception it
    // throws is caught by copy, logged, and ends the write before any file is touched.
    public static abstract class onExifWriter {
        public abstract void onWrite(TiffOutputDirectory root, TiffOutputDirectory exif) throws Exception;
    }
}
