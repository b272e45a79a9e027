/*
 * Typed accessors for one export preset, built over the JSON keys of DatabasePreference, each with
 * the default that applies when the key is absent, plus short text for preset lists. save() writes
 * the preset under its own name, and saveAsDefault() writes the same settings to the unnamed row.
 * A preset refers to its watermark only by name, and that name is looked up in PhotoDatabase each
 * time it is read.
 */
package com.elrelia.component.persistence;

import com.tssystems.photomate3.R;

/**
 * Export settings (format, mode, quality, size limit, sharpening, watermark, DPI, renaming),
 * stored in the exportPreferences table.
 */
public class ExportPreference extends DatabasePreference {
    // formats as ExportThread writes them: 1 and 2 TIFF, 3 PNG, 5 WEBP, the others JPEG
    private static final String[] FORMAT_NAMES = {"JPEG", "TIFF", "TIFF 16 bit", "PNG", "JPEG", "WEBP"};

    public ExportPreference(PhotoDatabase database, String name, String json) {
        super(database, name, json);
    }

    @Override
    public void save() {
        saveTo("exportPreferences");
    }

    public int getExportFormat() {
        return getInt("exportFormat", 0);
    }

    public void setExportFormat(int format) {
        setInt("exportFormat", format);
    }

    public boolean getApplyXMP() {
        return getBoolean("applyXMP", true);
    }

    public void setApplyXMP(boolean apply) {
        setBoolean("applyXMP", apply);
    }

    public int getExportMode() {
        // A preset without this key reports mode 1, not 0.
        return getInt("exportMode", 1);
    }

    public void setExportMode(int mode) {
        setInt("exportMode", mode);
    }

    public boolean getCopyExif() {
        return getBoolean("copyExif", true);
    }

    public void setCopyExif(boolean copy) {
        setBoolean("copyExif", copy);
    }

    public int getJPGQuality() {
        return getInt("jpgQuality", 95);
    }

    public void setJPGQuality(int quality) {
        setInt("jpgQuality", quality);
    }

    /** Size limit in pixels, 0 for none. */
    public int getSizeLimit() {
        return getInt("sizeLimit", 0);
    }

    /** Which side the limit applies to: 0 the longer, 1 the shorter, 2 the width, 3 the height. */
    public int getSizeMode() {
        return getInt("sizeMode", 0);
    }

    /**
     * The limit and the side it measures are always written together, so a stored limit never goes
     * without its mode.
     */
    public void setSizeLimit(int limit, int mode) {
        setInt("sizeLimit", limit);
        setInt("sizeMode", mode);
    }

    public String getSizeString() {
        int limit = getSizeLimit();
        // Zero and negative limits both mean full size. Without a database there is no context for
        // the localized label, so empty text is returned instead. For example, a limit of 2048
        // gives "2048 px".
        if (limit <= 0) {
            return database != null ? database.context.getString(R.string.resolutionFullSize) : "";
        }
        return limit + " px";
    }

    /** One line for preset lists: format, JPEG quality and size limit. */
    public String getDescription() {
        int format = getExportFormat();
        // A format past the end of the table gets no name rather than an exception. For example,
        // format 0 with quality 95 and no limit gives "JPEG 95%, " followed by the full-size
        // label.
        String text = format < FORMAT_NAMES.length ? FORMAT_NAMES[format] : "";
        if (format == 0 || format == 4) {
            text += " " + getJPGQuality() + "%";
        }
        return text + ", " + getSizeString();
    }

    public int getSharpening() {
        return getInt("sharpening", 0);
    }

    public void setSharpening(int sharpening) {
        setInt("sharpening", sharpening);
    }

    public int getOverwriteMode() {
        return getInt("overwriteMode", 0);
    }

    public void setOverwriteMode(int mode) {
        setInt("overwriteMode", mode);
    }

    public int getDPI() {
        return getInt("dpi", 72);
    }

    public void setDPI(int dpi) {
        setInt("dpi", dpi);
    }

    /** Folder below the destination that the files go to; empty for none. */
    public String getSubFolder() {
        return getString("subFolder", "");
    }

    public void setSubFolder(String folder) {
        setString("subFolder", folder);
    }

    /** Stores these settings as the unnamed default, the settings of the last export. */
    public void saveAsDefault() {
        // Null selects the row that saveTo matches with IS NULL. This object's own name and its
        // named row stay as they were.
        saveTo("exportPreferences", null);
    }

    public void setWatermark(String name) {
        setString("watermark", name);
    }

    /** The watermark preset chosen for this export, or null for none. */
    public WatermarkPreference getWatermark() {
        // A null default means that a missing key and a JSON-null key both read as no watermark. A
        // preference without a database also returns null before any lookup.
        String watermark = getString("watermark", null);
        if (watermark == null || database == null) {
            return null;
        }
        return database.getWatermarkPreference(watermark);
    }
}
