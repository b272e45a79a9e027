/*
 * Builds file names from a rename pattern and hosts the screen that edits the pattern. Patterns
 * hold # placeholders for the original name, a padded sequence number, the current date and time,
 * and EXIF date and time. EXIF parts fall back to the file's modification time and, without one,
 * to now. The screen loads settings from a named export preference or from a JSON string, fills
 * four fields that share one text watcher, and shows two example names.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.mtp.MtpObjectInfo;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.filebrowser.ExtendedFile;
import app.util.NumberFormatter;
import app.gallery.ViewHelper;
import listeners.TextChangeWatcher;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.DatabasePreference;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

public class renameActivity extends BaseActivity {
    public static final int NO_REQUEST = 0;
    public EditText digitsField;
    public EditText renameStringField;
    public EditText startNumberField;
    public EditText stepField;
    public final TextChangeWatcher textWatcher = new TextChangeWatcher(this, 1);
    public DatabasePreference preference;

    /**
     * The result is filledRenameString with every placeholder replaced, EXIF ones first. For
     * example, pattern "#File-#Number" with file name "IMG", index 2, step 5, start 1 and 4 digits
     * gives "IMG-0011".
     */
    public static String buildFileName(final Context context, final ExtendedFile file, final Object trackable, final String fileName, final int index, final int startNumber, final int digits, final int step, final String renameString) {
        final Time time = new Time();
        time.setToNow();
        final String day = padTwoDigits(time.monthDay);
        // Time.month counts from 0, so 1 is added to get the calendar month.
        final String month = padTwoDigits(time.month + 1);
        final String year = padTwoDigits(time.year);
        // A four-digit year keeps its length through padTwoDigits, so substring(2) keeps its last
        // two digits.
        final String twoDigitYear = year.substring(2);
        final String hour = padTwoDigits(time.hour);
        final String minute = padTwoDigits(time.minute);
        final String second = padTwoDigits(time.second);
        String filledRenameString = renameString;
        // The file's EXIF data is read only when the pattern uses an EXIF placeholder.
        if (hasExifPlaceholder(renameString)) {
            final Exif exif = (file != null) ? ExifFactory.readFromFile(context, file, false) : null;
            // The trackable decides the fallback time: an ExtendedFile gives its remote or local
            // modification time, and an MtpObjectInfo gives its modified date. Anything else, or
            // null, keeps the current time.
            if (trackable != null) {
                if (trackable instanceof ExtendedFile) {
                    final ExtendedFile f = (ExtendedFile) trackable;
                    long modified = 0L;
                    if (f.smbHandle != null) {
                        try {
                            modified = f.smbHandle.lastModified();
                        } catch (final Throwable t) {
                            // an unreadable remote time leaves 0
                        }
                    } else if (f.file != null) {
                        modified = f.file.lastModified();
                    }
                    // An ExtendedFile with neither a remote handle nor a local file sets 0, the
                    // epoch.
                    time.set(modified);
                } else if (trackable instanceof MtpObjectInfo) {
                    time.set(((MtpObjectInfo) trackable).getDateModified());
                }
            }
            String exifDay = padTwoDigits(time.monthDay);
            String exifMonth = padTwoDigits(time.month + 1);
            String exifYear = padTwoDigits(time.year);
            String exifHour = padTwoDigits(time.hour);
            String exifMinute = padTwoDigits(time.minute);
            String exifSecond = padTwoDigits(time.second);
            // EXIF date parts replace the file-time parts only when the EXIF data holds a date.
            if (exif != null && exif.getDate() != null) {
                // EXIF date parts are used as the reader returns them: index 0 is the year, 1 the
                // month and 2 the day. They are not padded.
                exifYear = exif.getDate()[0];
                exifMonth = exif.getDate()[1];
                exifDay = exif.getDate()[2];
            }
            final String exifTwoDigitYear = exifYear.substring(2);
            if (exif != null && exif.getTime() != null) {
                exifHour = exif.getTime()[0];
                exifMinute = exif.getTime()[1];
                try {
                    exifSecond = exif.getTime()[2];
                } catch (final Throwable t) {
                    // time without seconds keeps the file time's seconds
                }
            }
            filledRenameString = renameString.replace("#exifDay", exifDay).replace("#exifMonth", exifMonth).replace("#exifYear", exifYear).replace("#exif2Year", exifTwoDigitYear).replace("#exifHour", exifHour).replace("#exifMin", exifMinute).replace("#exifSecond", exifSecond);
        }
        // The number is index times step plus start. With the defaults (start 1, step 1), index 0
        // gives 1 and index 1 gives 2.
        String number = "" + (index * step + startNumber);
        // digits is a minimum width. 7 with 4 digits becomes "0007", while 12345 stays as it is.
        while (number.length() < digits) {
            number = "0" + number;
        }

        return filledRenameString.replace("#File", fileName).replace("#Number", number).replace("#Day", day).replace("#Month", month).replace("#Year", year).replace("#2Year", twoDigitYear).replace("#Hour", hour).replace("#Min", minute).replace("#Second", second);
    }

    /**
     * The defaults are start 1, 4 digits, step 1 and pattern "#File-Edit".
     */
    public static String buildFileNameFromPreferences(final DatabasePreference preference, final BaseActivity activity, final ExtendedFile file, final Object trackable, final String fileName, final int index) {
        return buildFileName(activity, file, trackable, fileName, index, preference.getInt("renamingStartNumber", 1), preference.getInt("renamingDigitsNumber", 4), preference.getInt("renamingStepNumber", 1), preference.getString("renamingString", "#File-Edit"));
    }

    /**
     * A one-character result gets a leading zero, so "7" becomes "07". Longer results are returned
     * unchanged.
     */
    public static String padTwoDigits(final int value) {
        final String result = NumberFormatter.withIndex(value, "");
        return (result.length() == 1) ? "0" + result : result;
    }

    /**
     * Only these seven placeholders trigger the EXIF read.
     */
    public static boolean hasExifPlaceholder(final String renameString) {
        return renameString.contains("#exifDay") || renameString.contains("#exifMonth") || renameString.contains("#exifYear") || renameString.contains("#exif2Year") || renameString.contains("#exifHour") || renameString.contains("#exifMin") || renameString.contains("#exifSecond");
    }

    public static String buildExampleNames(final DatabasePreference preference, final BaseActivity activity) {
        // With no file and no trackable, EXIF placeholders take the current time. The default
        // pattern yields "First_Example-Edit.jpg, Second_Example-Edit.jpg".
        return buildFileNameFromPreferences(preference, activity, null, null, "First_Example", 0) + ".jpg, " + buildFileNameFromPreferences(preference, activity, null, null, "Second_Example", 1) + ".jpg";
    }

    /**
     * Uses the unsaved field values. Empty or non-numeric fields fall back to the preference
     * defaults: start 1, 4 digits, step 1.
     */
    public final String buildExample(final String renameString) {
        int startNumber;
        try {
            startNumber = Integer.parseInt(startNumberField.getText().toString());
        } catch (final Throwable t) {
            startNumber = 1;
        }

        int digits;
        try {
            digits = Integer.parseInt(digitsField.getText().toString());
        } catch (final Throwable t) {
            digits = 4;
        }

        return buildFileName(this, null, null, "First_Example", 0, startNumber, digits, getStepNumber(), renameString) + ".jpg, " + buildFileName(this, null, null, "Second_Example", 1, startNumber, digits, getStepNumber(), renameString) + ".jpg";
    }

    /**
     * An empty or non-numeric step field gives 1.
     */
    public final int getStepNumber() {
        try {
            return Integer.parseInt(stepField.getText().toString());
        } catch (final Throwable t) {
            return 1;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int[] initTable = Preferences.themes;
        setTheme(R.style.ThemeBlack);
        final PhotoDatabase photoDatabase = new PhotoDatabase(this);
        // A named export preference is loaded from the database. Otherwise the JSON extra backs a
        // preference whose save does nothing.
        if (getIntent().hasExtra("preferenceName")) {
            preference = photoDatabase.getExportPreference(getIntent().getStringExtra("preferenceName"));
        } else {
            preference = new DatabasePreference(photoDatabase, "", getIntent().getStringExtra("json")) {
                @Override
                public void save() {
                }
            };
        }
        ViewHelper.setTintedContentView(this, R.layout.rename);
        startNumberField = findViewById(R.id.startNumber);
        startNumberField.setText("" + preference.getInt("renamingStartNumber", 1));
        startNumberField.addTextChangedListener(textWatcher);
        stepField = findViewById(R.id.numberStep);
        stepField.setText("" + preference.getInt("renamingStepNumber", 1));
        stepField.addTextChangedListener(textWatcher);
        digitsField = findViewById(R.id.digitsNumber);
        digitsField.setText("" + preference.getInt("renamingDigitsNumber", 4));
        digitsField.addTextChangedListener(textWatcher);
        renameStringField = findViewById(R.id.renameString);
        renameStringField.setText(preference.getString("renamingString", "#File-Edit"));
        renameStringField.addTextChangedListener(textWatcher);
        if (renameStringField != null) {
            ((TextView) findViewById(R.id.example)).setText(buildExample(renameStringField.getEditableText().toString()));
        }
        final Button cancelButton = findViewById(R.id.cancelRenaming);
        // The three buttons share one listener class, told apart by kinds 0, 1 and 2.
        cancelButton.setOnClickListener(new RenameDialogClickListener2(this, 0));

        final Button presetButton = findViewById(R.id.presetRenaming);
        presetButton.setOnClickListener(new RenameDialogClickListener2(this, 1));

        final Button saveCancel = findViewById(R.id.saveRenameing);
        saveCancel.setOnClickListener(new RenameDialogClickListener2(this, 2));
    }
}
