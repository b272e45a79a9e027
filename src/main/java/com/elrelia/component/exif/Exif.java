/*
 * Holds camera metadata for one image and reads embedded thumbnails from image files. The static
 * helpers find a thumbnail by scanning the first bytes of a file for embedded JPEG streams and
 * picking the one nearest 200×200 pixels. If that fails, they use the thumbnail that ExifInterface
 * reports. Each instance is a Serializable set of text and numeric fields, filled through setters
 * and public fields and read through getters that parse, normalize or format them. Most failed
 * parses become 0, empty text or null, but the latitude and longitude getters throw. Width and
 * height getters swap their sources for a quarter-turn orientation, and the date getters format in
 * UTC.
 */
package com.elrelia.component.exif;

import app.crop.XmpSidecar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.drew.metadata.Metadata;
import com.google.android.gms.internal.mlkit_vision_common.fa_2;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.persistence.Dimensions;
import com.tssystems.photomate3.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import app.filebrowser.ExtendedFile;

import app.geo.GeoPoint;

public class Exif implements Serializable {
    /**
     * True only for a non-null, non-empty string; text made only of spaces still counts as
     * present.
     */
    public static boolean hasText(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Takes only the part before the first space and splits it on colons as year:month:day, giving
     * midnight of that day in the default time zone. The month is reduced by one because Calendar
     * months start at zero. A null string, fewer than three parts or non-numeric parts all end in
     * the catch and give 0.
     */
    public static long getDateMilliseconds(String dateString) {
        try {
            Calendar cal = Calendar.getInstance();
            String[] dateSplit = dateString.split(" ")[0].split(":");
            cal.set(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[2]), 0, 0, 0);
            return cal.getTimeInMillis();
        } catch (Throwable error) {
            return 0;
        }
    }

    /**
     * Tries the byte-scan thumbnail first. A thrown error and a null result (no embedded JPEG
     * found) both fall through to the thumbnail ExifInterface reads from the path, and null is
     * returned when neither yields a decodable bitmap.
     */
    public static BitmapData getThumb(ExtendedFile file, DecoderInfo info) {
        try {
            BitmapData data = readThumbSimple(file, info);
            if (data != null) {
                return data;
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }

        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            byte[] bytes = exif.getThumbnail();

            if (bytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                if (bitmap != null) {
                    return new BitmapData(bitmap, null, info, 5);
                }
            }
        } catch (Throwable error) {
            Log.d("exifThumbException", error.toString());
        }

        return null;
    }

    /**
     * Only this much of the file head (256 KiB) is scanned, so a thumbnail whose start marker lies
     * beyond it is never found.
     */
    private static final int THUMB_BUF_SIZE = 262144;
    /**
     * Target pixel count of 40000; candidates are ranked by how far their width times height is
     * from it.
     */
    private static final int THUMB_TARGET_SIZE = 200 * 200;

    // Scans the file header for an embedded JPEG whose pixel count is closest to the target thumbnail size
    public static BitmapData readThumbSimple(ExtendedFile file, DecoderInfo info) throws IOException {
        InputStream is = file.openInputStream2();

        byte[] buf = new byte[THUMB_BUF_SIZE];

        // A single read may return fewer bytes than asked, so readUpTo keeps reading; len is
        // smaller than the buffer only for files shorter than it.
        int len = readUpTo(is, buf);

        is.close();

        len = Math.min(len, buf.length);

        // Stays 0 unless one of the calls below returns non-zero. The second and third attempts
        // run only while it is still 0, a RuntimeException keeps the value found so far, and files
        // shorter than 8 bytes skip this step entirely.
        int headerOrientation = 0;
        if (len >= 8) {
            try {
                headerOrientation = fa_2.a(0, buf, len);
                if (headerOrientation == 0) {
                    int offset = fa_2.b(len, buf, new byte[]{'E', 'x', 'i', 'f', 0, 0});
                    if (offset >= 0) {
                        headerOrientation = fa_2.a(offset + 6, buf, len);
                    }
                    if (headerOrientation == 0) {
                        offset = fa_2.b(len, buf, new byte[]{});
                        if (offset >= 0) {
                            headerOrientation = fa_2.a(offset + 4, buf, len);
                        }
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }

        int bestOffset = -1, bestDiff = Integer.MAX_VALUE, bestWidth = 0, bestHeight = 0;
        // The scan starts at index 3, so a JPEG start marker at the very beginning of the file is
        // never a candidate. Each FF D8 pair found is bounds-decoded from there to the end of the
        // buffer, and pairs that don't decode to a positive width are passed over.
        for (int i = 3; i < len - 1; i++) {
            if (buf[i] == (byte) 0xff && buf[i + 1] == (byte) 0xd8) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(buf, i, len - i, opt);
                if (opt.outWidth > 0) {
                    int diff = Math.abs(THUMB_TARGET_SIZE - opt.outWidth * opt.outHeight);
                    // Only a strictly smaller difference replaces the best, so ties keep the
                    // earlier candidate.
                    if (diff < bestDiff) {
                        bestDiff = diff;
                        bestOffset = i;
                        bestWidth = opt.outWidth;
                        bestHeight = opt.outHeight;
                    }
                    // Stops at the first candidate above 10000 pixels and within 90000 of the
                    // target, i.e. under 130000 pixels. A 160×120 preview (19200 pixels,
                    // difference 20800) ends the scan, while a 640×480 one (307200 pixels,
                    // difference 267200) is kept only as the best so far and scanning goes on.
                    if (opt.outWidth * opt.outHeight > THUMB_TARGET_SIZE / 4 &&
                            diff < 90000) {
                        break;
                    }
                }
            }
        }

        if (bestOffset == -1) {
            return null;
        }

        // With justDecodeBounds set, only the chosen size is returned and the file is not opened
        // again.
        if (info.justDecodeBounds) {
            return new BitmapData(bestWidth, bestHeight, 5);
        }

        is = file.openInputStream2();
        // The file is reopened and decoded as a stream from bestOffset, so a thumbnail running
        // past the buffered 256 KiB still decodes from complete bytes rather than the truncated
        // buffer.
        skipFully(is, bestOffset);

        Bitmap result = BitmapFactory.decodeStream(is);

        is.close();

        BitmapData data = new BitmapData(result, null, info, 5);
        // The orientation found in the file header is attached to the returned bitmap data.
        data.setHeaderOrientation(headerOrientation);

        return data;
    }

    /**
     * Fills b from index 0 until it is full or the stream ends, because one read call may return
     * fewer bytes than asked. Returns the count read, which is 0 for an empty stream.
     */
    public static int readUpTo(InputStream is, byte[] b) throws IOException {
        int len = 0;
        for (; len < b.length; ) {
            int n = is.read(b, len, b.length - len);
            if (n < 0) {
                break;
            }
            len += n;
        }
        return len;
    }

    /**
     * skip may return 0 without the stream having ended, so a single read tells a stall from end
     * of file: a byte read counts as one skipped, and end of file throws. Amounts of zero or less
     * do nothing.
     */
    public static void skipFully(InputStream f, long skipAmount) throws IOException {
        for (; skipAmount > 0; ) {
            long skipBytes = f.skip(skipAmount);
            if (skipBytes <= 0) {
                if (f.read() < 0) {
                    throw new IOException("end of file while skipping");
                }
                skipBytes = 1;
            }
            skipAmount -= skipBytes;
        }
    }

    /**
     * Transient fields are not serialized and come back as null after deserialization, not with
     * their initial values.
     */
    public transient String raw = "";
    transient public Metadata metadata;
    /**
     * Text fields start empty rather than null, so the has... checks and the string calls below
     * can use them directly.
     */
    public String bitsPerSample = "",
            model = "",
            make = "",
            f = "",
            exposureTime = "",
            flash = "",
            width = "",
            height = "",
            dated = "",
            fmax = "",
            flashExposure = "",
            distance = "",
            colorSpace = "";

    /**
     * Every text getter formats this in UTC, so the same Date gives the same date and time text
     * whatever the device time zone.
     */
    private Date date;

    private String exposure = "";

    /**
     * Raw orientation code; getRotation and the width and height getters turn it into degrees
     * through BitmapOperations.getTiffRotation.
     */
    private int orientation = 0;

    private String iso = "";

    private int thumbnailSize;
    /**
     * Set through setSize; when non-zero they take precedence over the width and height text
     * fields.
     */
    private int widthInt = 0, heightInt = 0;

    private float dpiX = 0, dpiY = 0;

    private float focal = 0, focal35 = 0;

    public boolean flashActive = false;
    public int metering = 0;
    public long size = 0;

    private String longitude = "", latitude = "";

    /**
     * Signs are kept apart from the coordinate text and applied by the latitude and longitude
     * getters.
     */
    private boolean latitudeNegative = false, longitudeNegative = false;

    private String lensModel = "";

    private String keywords = "";

    private boolean isValid = false;
    private XmpSidecar xmp;
    private boolean lensModelGuessed;

    /**
     * Maps makes starting with nikon, pentax or ricoh (any case, surrounding spaces ignored) to
     * one short brand name; any other make is returned trimmed.
     */
    public String getMakeClean() {
        if (make.toLowerCase().trim().startsWith("nikon")) {
            return ("Nikon");
        } else if (make.toLowerCase().trim().startsWith("pentax") || make.toLowerCase().trim().startsWith("ricoh")) {
            return ("Pentax");
        }
        return make.trim();
    }

    /**
     * When the model begins with the cleaned make (compared case-insensitively), cuts as many
     * characters as the cleaned make has from its front; otherwise returns the trimmed model.
     */
    public String getModelOnly() {
        if (model.toLowerCase().trim().startsWith(getMakeClean().toLowerCase().trim())) {
            return model.substring(getMakeClean().length()).trim();
        }
        return model.trim();
    }

    public String getCameraFullName() {
        return getMakeClean() + " " + getModelOnly();
    }

    /**
     * Accepts a comma as the decimal separator; text that doesn't parse gives 0.
     */
    public float getAperture() {
        try {
            return Float.parseFloat(f.toLowerCase().replace(',', '.').replace("", "").trim());
        } catch (Exception error) {
            return 0;
        }
    }

    public float getDPIX() {
        return dpiX;
    }

    public float getDPIY() {
        return dpiY;
    }

    /**
     * @return String array with date in format [year,month,day]
     */
    public String[] getDate() {
        // Goes through the UTC formatter and splits the text before the space on colons; null when
        // no date is stored.
        String date = this.date == null ? null : getDateFormat().format(this.date);

        if (date != null) {
            String[] split = date.split(" ")[0].split(":");

            if (date.length() >= 3) {
                return new String[]{split[0], split[1], split[2]};
            }
        }

        return null;
    }

    public String getDateAsString(Context context) {
        if (date == null) {
            return "";
        }

        DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Each call builds a new formatter, so callers never share one, since SimpleDateFormat is not
     * thread-safe. getDate and getTime split this colon-separated pattern apart.
     */
    public SimpleDateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Milliseconds of the stored Date, or 0 when none is set; LibraryExif copies this value.
     */
    public long getDateLong() {
        if (date == null) {
            return 0;
        }

        return date.getTime();
    }

    public Date getDateStamp() {
        return date;
    }

    public String getExposure() {
        // Chooses a label from the single digit after the decimal point (3, 5, 7 or any other),
        // then prefixes the whole part when the value is 1 or more, or a minus sign when the text
        // is negative. Text without a decimal point throws on expSplit[1] and lands in the catch.
        // There, exposure means the field, because the local is out of scope, and the result is
        // the cleaned text, or empty when the field is empty.
        try {
            String exposure = "";
            String[] expSplit = getExposureClean().split("\\.");

            if (expSplit[1].equals("3")) {
                exposure = "";
            } else if (expSplit[1].equals("5")) {
                exposure = "";
            } else if (expSplit[1].equals("7")) {
                exposure = "";
            } else {
                exposure = "";
            }

            if (getExposureDouble() >= 1) {
                exposure = expSplit[0] + " " + exposure;
            } else if (this.exposure.contains("-")) {
                exposure = "-" + exposure;
            }

            return exposure.trim() + "";
        } catch (Throwable error) {
            return exposure == null || exposure.isEmpty() ? "" : getExposureClean() + "";
        }
    }

    public String getExposureClean() {
        return exposure.replace("", "").trim();
    }

    public double getExposureDouble() {
        try {
            return Double.parseDouble(getExposureClean());
        } catch (Throwable error) {
            return 0;
        }
    }

    /**
     * Puts the exposure time in parentheses after the exposure value, and returns the exposure
     * time alone when getExposure yields empty text.
     */
    public String getExposureString() {
        String exposure = getExposure();

        if (this.exposureTime != "") {
            exposure = exposure + " (" + this.exposureTime + ")";
        }

        if (getExposure().equals("")) {
            return this.exposureTime;
        }

        return exposure;
    }

    // returns the exposure time as a double, e.g. 1/60 => 0.016666
    public double getExposureTimeAsDouble() {
        try {

            // Reads two forms, each allowing a decimal comma: seconds marked with a trailing
            // double quote (2" gives 2.0) and 1/N fractions. Any other form, or a number that
            // doesn't parse, gives 0.
            if (this.exposureTime.endsWith("\"")) {
                return Double.parseDouble(this.exposureTime.replace("\"", "").replace(",", "."));
            } else if (this.exposureTime.startsWith("1/")) {
                return 1.0 / Double.parseDouble(this.exposureTime.substring(2).replace(",", "."));
            }

        } catch (Throwable error) {
            return 0;
        }

        return 0;
    }

    public String getFocal() {
        // Formats with the default locale, with at most one decimal and none forced, so 35.0 shows
        // as 35 and 4.3 as 4.3.
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(0);
        return format.format(focal) + "";
    }

    public String getFocal35() {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(0);
        return format.format(focal35) + "";
    }

    public float getFocal35Value() {
        return focal35;
    }

    /**
     * Joins the focal length with the 35 mm equivalent in parentheses when the equivalent is set
     * and formats differently; for example, 35 and 52.5 give 35 (52.5). With only the equivalent
     * set, the text starts with a space and the parenthesized part.
     */
    public String getFocalString() {
        String focal = "";

        if (hasFocalLength()) {
            focal = getFocal();
        }

        if (hasFocal35Length() && !getFocal35().equals(getFocal())) {
            focal += " (" + getFocal35() + ")";
        }

        return focal;
    }

    public float getFocalValue() {
        return focal;
    }

    public GeoPoint getGPSPosition() {
        // Both coordinates are parsed once only to test them. Any failure, such as empty
        // coordinate text, falls back to the XMP sidecar's location, or to null without a sidecar.
        try {
            getLongitudeDouble();
            getLatitudeDouble();
        } catch (Throwable e) {
            if (xmp != null) {
                return xmp.getGpsLocation();
            }

            return null;
        }

        return new GeoPoint(getLatitudeDouble(), getLongitudeDouble());
    }

    public final double getLatitudeDouble() {
        // Prepends a minus when the flag is set and collapses a doubled minus, so text that is
        // already negative stays negative: -12.5 with the flag gives --12.5, then -12.5. Empty or
        // non-numeric text throws.
        String latitude = this.latitudeNegative ? "-" + this.latitude : this.latitude;

        if (latitudeNegative)
            latitude = latitude.replace("--", "-");

        return Double.parseDouble(latitude);
    }

    public final double getLongitudeDouble() {
        String longitude = this.longitudeNegative ? "-" + this.longitude : this.longitude;

        if (longitudeNegative) {
            longitude = longitude.replace("--", "-");
        }

        return Double.parseDouble(longitude);
    }

    public int getHeight() {
        // For a quarter turn (rotation of 90 or -90 degrees) the stored width is returned as the
        // height; for example, width 4000, height 3000 and a 90-degree rotation give 4000. The
        // integer from setSize wins over the parsed text, and 0 is returned when neither is
        // usable.
        if (Math.abs(BitmapOperations.getTiffRotation(getOrientation())) == 90) {
            if (widthInt != 0) {
                return widthInt;
            }
            try {
                return Integer.parseInt(width);
            } catch (Throwable ignored) {
            }

            return 0;
        }

        if (this.heightInt != 0) {
            return this.heightInt;
        }

        try {
            return Integer.parseInt(this.height);
        } catch (Throwable ignored) {
        }

        return 0;
    }

    public String getISO(Context context) {
        // Falls back to the app's not-available string when the ISO is null or empty; the overload
        // without a context returns the field as is.
        if (iso == null || iso.equals("")) {
            return (context.getString(R.string.na));
        }

        return iso;
    }

    public String getISO() {
        return iso;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLensModel() {
        if (lensModel.equalsIgnoreCase("")) {
            return "";
        }

        return lensModel;
    }

    public boolean getLensModelGuessed() {
        return lensModelGuessed;
    }

    public String getMP(int roundToDecimals) {
        return BitmapData.getMP(getWidth(), getHeight(), roundToDecimals);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Degrees derived from the orientation code by BitmapOperations.getTiffRotation.
     */
    public int getRotation() {
        return BitmapOperations.getTiffRotation(orientation);
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    /**
     * @return String array with time in format [hour,minute,second]
     */
    public String[] getTime() {
        // Splits the time half of the UTC-formatted date on colons; null when no date is stored.
        String date = this.date == null ? null : getDateFormat().format(this.date);

        if (date != null) {
            String[] split1 = date.split(" ");

            if (split1.length >= 2) {
                String[] split = split1[1].split(":");

                if (split.length >= 2) {
                    if (split.length == 3) {
                        return new String[]{split[0], split[1], split[2]};
                    } else {
                        return new String[]{split[0], split[1]};
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the device's time format, also in UTC, so it shows the same clock time as getTime.
     */
    public String getTimeAsString(Context context) {
        if (date == null) {
            return "";
        }

        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public int getWidth() {
        // Mirror of getHeight: the stored height for a quarter turn, otherwise the stored width,
        // each preferring the integer over the parsed text.
        if (Math.abs(BitmapOperations.getTiffRotation(getOrientation())) == 90) {
            if (heightInt != 0) {
                return heightInt;
            }
            try {
                return Integer.parseInt(height);
            } catch (Throwable ignored) {
            }

            return 0;
        }

        if (widthInt != 0) {
            return widthInt;
        }

        try {
            return Integer.parseInt(this.width);
        } catch (Throwable ignored) {
        }

        return 0;
    }

    public XmpSidecar getXmp() {
        return xmp;
    }

    public boolean hasAperture() {
        // Null, empty, 0 and 0.0 all count as no aperture.
        return !(f == null || f.equals("") || f.equals("0") || f.equals("0.0"));
    }

    public boolean hasCameraInfo() {
        // True when any shooting detail is present; dimensions, date and GPS are not considered.
        return hasText(make) || hasText(model) || hasISO() || hasText(exposure) || hasText(exposureTime) || hasAperture() || hasFocalLength() || hasText(flash) || hasText(keywords);
    }

    public boolean hasFocal35Length() {
        return focal35 != 0;
    }

    public boolean hasFocalLength() {
        return focal != 0;
    }

    public boolean hasISO() {
        // A zero ISO counts as absent; unlike getISO(Context), this expects the field to be
        // non-null.
        return !iso.isEmpty() && !iso.trim().equals("0");
    }

    public boolean isValid() {
        return isValid;
    }

    public void setDPIX(float dpiX) {
        this.dpiX = dpiX;
    }

    public void setDPIY(float dpiY) {
        this.dpiY = dpiY;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setExposure(String exposure) {
        this.exposure = exposure;
    }

    public void setFocal(float focal) {
        this.focal = focal;
    }

    public void setFocal35(float focal35) {
        this.focal35 = focal35;
    }

    public void setISO(String iso) {
        this.iso = iso;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLatitudeNegative(boolean latitudeNegative) {
        this.latitudeNegative = latitudeNegative;
    }

    /**
     * Also records whether the lens name was inferred rather than read, which getLensModelGuessed
     * returns.
     */
    public void setLensModel(String lensModel, boolean guessed) {
        this.lensModel = lensModel;
        this.lensModelGuessed = guessed;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLongitudeNegative(boolean longitudeNegative) {
        this.longitudeNegative = longitudeNegative;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSize(Dimensions size) {
        // A null size is ignored, leaving the earlier dimensions in place.
        if (size == null) {
            return;
        }

        widthInt = size.getWidth();
        heightInt = size.getHeight();
    }

    public void setThumbnailSize(String thumbnailSize) {
        // Text that doesn't parse as an integer leaves the previous value unchanged.
        try {
            this.thumbnailSize = Integer.parseInt(thumbnailSize);
        } catch (Throwable ignored) {
        }
    }

    public void setXMP(XmpSidecar xmp) {
        this.xmp = xmp;
    }

    /**
     * Setter overload of isValid; the form without arguments reads the flag.
     */
    public void isValid(boolean isValid) {
        this.isValid = isValid;
    }

    public void setSize(int width, int height) {
        this.widthInt = width;
        this.heightInt = height;
    }
}
