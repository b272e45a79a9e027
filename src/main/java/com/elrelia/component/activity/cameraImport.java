/*
 * Activity that imports files from a USB camera over MTP, or from a storage volume, into a chosen
 * folder. onCreate builds the import dialog. It then opens the device passed in the intent, or
 * requests permission for every attached USB device. With none to ask about, it shows the device
 * chooser at once. The static collectors walk a folder tree or MTP object tree, filter by
 * extension and image type, and report each file name to a handler. loadFileList runs this on an
 * ImportThread, and importSelected starts an ImportTask. The target folder and naming pattern
 * persist in shared preferences.
 */
package com.elrelia.component.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.mtp.MtpDeviceInfo;
import android.mtp.MtpObjectInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import alert.AlertParams;
import metadata.ExtraHolder;
import compat.ContextHelper;
import decoder.ImageDecoder;
import dialog.DialogBuilder;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageUtils;
import app.filebrowser.StorageVolume;
import app.gallery.Cancelable;
import app.gallery.ViewHelper;
import app.gallery2.CameraToggle;
import com.google.android.gms.internal.ads.xh0;
import com.elrelia.component.persistence.ExportPreference;
import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class cameraImport extends BaseActivity {

    /**
     * Request code for the folder picker, whose OK result carries the folder path extra.
     */
    private static final int REQUESTCODE_SELECT_IMPORT_FOLDER = 2001;
    /**
     * Request code whose OK result carries the json naming pattern stored as importNames.
     */
    private static final int REQUESTCODE_RENAME = 2;

    /**
     * Starts at resolveStartFolder. It is replaced by lastImportPath when that still exists, and
     * by a folder picker result.
     */
    public ExtendedFile importFolder;
    public ImportTask importThread;
    public UsbDeviceConnection usbConnection;
    public Cancelable importDialog;
    public StorageVolume selectedVolume;
    public int storageId;
    public TextView infoText;

    public ImageView previewImage;

    /**
     * Set on the first import so rootLayout is added to the dialog window only once; a view that
     * already has a parent cannot be added again.
     */
    public boolean importRunning = false;

    public cameraImport context;

    public MtpDevice mtpDevice;
    public SharedPreferences prefs;
    public cameraImport activity;

    public LinearLayout rootLayout;

    /**
     * Counts permission requests sent in onCreate; if it stays 0 the chooser opens immediately.
     */
    public int permissionRequests = 0;
    public int importMode;
    public int retryCount = 0;

    public static final int DEFAULT_MODE = 0;
    public final com.google.android.gms.internal.ads.w7_2 usbReceiver = new com.google.android.gms.internal.ads.w7_2(this, 4);
    /**
     * Chooser items with an index below this list's size name USB devices; later items name
     * storage roots.
     */
    public final ArrayList usbDevices = new ArrayList();

    public final CameraImportHandler firstHandler = new CameraImportHandler(this, 0);
    public final CameraImportHandler secondHandler = new CameraImportHandler(this, 1);


    /**
     * Recursively collects matching files under directory into a set, merging the results of
     * subdirectories. A null listing gives an empty set. Every file's name is reported to
     * progressHandler, matched or not. The filter is compared with the lower-cased extension, so
     * "jpg" matches IMG.JPG but "JPG" matches nothing.
     */
    public static HashSet collectFiles(ExtendedFile directory, boolean onlyImages, String filterExtension, xh0 progressHandler) {

        HashSet files = new HashSet();
        List children = directory.listFiles();
        if (children != null) {
            for (ExtendedFile file : (List<ExtendedFile>) children) {
                if (file.isDirectory()) {
                    files.addAll(collectFiles(file, onlyImages, filterExtension, progressHandler));
                } else {
                    boolean match = true;
                    if (filterExtension != null) {
                        match = file.getExtension().toLowerCase().equals(filterExtension);
                    }
                    // both the extension filter and the image filter have to pass
                    if (onlyImages && !Arrays.asList(ImageDecoder.imageExtensions).contains(file.getExtension().toLowerCase())) {
                        match = false;
                    }
                    if (match) {
                        files.add(file);
                    }
                    Message msg = new Message();
                    msg.obj = file.getName();
                    progressHandler.sendMessage(msg);
                }
            }
        }
        return files;
    }

    /**
     * Same walk over one MTP storage: fetches the object handles under directory and reads each
     * object's info. Objects with format 12289 are descended into; others are filtered and
     * reported as in collectFiles. A null handle array or null info is skipped, so an invalid
     * directory yields an empty set.
     */
    public static HashSet collectMtpFiles(MtpDevice mtpDevice, int storageId, int directory, boolean onlyImages, String filterExtension, xh0 progressHandler) {
        int[] mtpFiles = mtpDevice.getObjectHandles(storageId, 0, directory);
        HashSet files = new HashSet();
        if (mtpFiles == null) {
            Log.d("mtp", "directory invalid");
        } else {
            Log.d("mtp", "directory contains " + mtpFiles.length);
            for (int i = 0; i < mtpFiles.length; i++) {
                MtpObjectInfo info = mtpDevice.getObjectInfo(mtpFiles[i]);
                Log.d("mtp", "Loading handle " + mtpFiles[i]);
                if (info != null) {
                    Log.d("mtp", "Loading " + info.getName() + " " + info.getKeywords() + " " + info.getParent());
                    if (info.getFormat() == 12289) {
                        if (info.getParent() == directory || directory == -1) {
                            Log.d("mtp", "is directory " + info.getName());
                            files.addAll(collectMtpFiles(mtpDevice, storageId, mtpFiles[i], onlyImages, filterExtension, progressHandler));
                        }
                    } else {
                        boolean match = true;
                        if (filterExtension != null) {
                            // getExtension gives the extension in lower case, as the image
                            // filter compares it.
                            match = CameraToggle.getExtension(info).equals(filterExtension);
                        }
                        if (onlyImages && !Arrays.asList(ImageDecoder.imageExtensions).contains(CameraToggle.getExtension(info).toLowerCase())) {
                            match = false;
                        }
                        if (match) {
                            files.add(info);
                        }

                        Message msg = new Message();
                        msg.obj = info.getName();
                        progressHandler.sendMessage(msg);
                    }
                }
            }
        }
        return files;
    }

    @Override
    public final void onBackPressed() {
        finishWithResult(-1);
    }

    /**
     * Builds one list with all USB devices first, then all storage roots, for example 2 devices
     * and 1 card give items 0 and 1 for USB and 2 for the card. Each device is opened only long
     * enough to read its manufacturer and model.
     */
    public final void chooseUsbDevice() {
        ArrayList cards = StorageUtils.listStorageRoots(this.context, 0);
        UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        String[] names = new String[this.usbDevices.size() + cards.size()];


        for (int i = 0; i < this.usbDevices.size(); i++) {
            try {
                this.mtpDevice = new MtpDevice((UsbDevice) this.usbDevices.get(i));


                UsbDeviceConnection deviceConnection = usbManager.openDevice((UsbDevice) this.usbDevices.get(i));
                this.mtpDevice.open(deviceConnection);
                MtpDeviceInfo deviceInfo = this.mtpDevice.getDeviceInfo();
                this.mtpDevice.close();
                if (deviceInfo == null) {
                    names[i] = getString(R.string.unknownUsbDevice);
                } else {
                    names[i] = deviceInfo.getManufacturer() + " " + deviceInfo.getModel();
                }
            } catch (Throwable ex) {
                names[i] = getString(R.string.unknownUsbDevice);
            }
        }

        for (int i = 0; i < cards.size(); i++) {
            names[this.usbDevices.size() + i] = ((StorageVolume) cards.get(i)).displayName(this.context);
        }

        // With neither devices nor storage roots the activity finishes with 0 and a toast reports
        // that no camera was detected.
        if (names.length > 0) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.selectDevice);
            AlertParams params = (AlertParams) builder.params;
            params.cancelable = true;
            params.onCancelListener = new CancelHandler(this, 1);
            builder.setItems(names, new ClickDispatcher(this, 13, cards));
            builder.show();
        } else {
            this.finishWithResult(0);
            Toast.makeText(this.context, R.string.noCameraDetected, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the device over MTP and keeps the connection and MtpDevice in fields, which onDestroy
     * closes. A failed open or any exception finishes with 0. Missing device info only changes the
     * title to the unknown device label.
     */
    public final void openUsbDevice(UsbDevice usbDevice) {
        UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);

        try {
            this.usbConnection = usbManager.openDevice(usbDevice);
            this.mtpDevice = new MtpDevice(usbDevice);
            if (!this.mtpDevice.open(this.usbConnection)) {
                this.finishWithResult(0);
                return;
            }

            MtpDeviceInfo deviceInfo = this.mtpDevice.getDeviceInfo();
            try {
                this.setTitle(deviceInfo.getManufacturer() + " " + deviceInfo.getModel());
            } catch (Throwable e) {
                this.setTitle(this.getString(R.string.unknownUsbDevice));
            }

        } catch (Throwable e) {
            this.finishWithResult(0);
        }
    }

    /**
     * Shows a non-cancelable indeterminate dialog, then starts an ImportThread. The thread gets a
     * newly inflated import_images_layout view, a new progress handler, the filter arguments and
     * the dialog.
     */
    public final void loadFileList(final String filter, final boolean onlyImages) {
        Cancelable dialog = new Cancelable(this);
        dialog.setTitle(R.string.importGettingFiles);
        dialog.setMessage(getString(R.string.importGettingFilesInfo));
        dialog.setIndeterminate(true);
        ((AlertParams) dialog.builder.params).cancelable = false;    // not cancelable
        dialog.show();

        cameraImport importActivity = cameraImport.this;
        View tintedContentView = LayoutInflater.from(importActivity).inflate(R.layout.import_images_layout, null);
        xh0 progressHandler = new xh0(3);
        new ImportThread(cameraImport.this, tintedContentView, progressHandler, onlyImages, filter, dialog).start();
    }


    public final void updateRenameLabel() {
        TextView label = (TextView) this.findViewById(R.id.convertSampleName);
        // The sample name comes from the current naming preference, prefixed with the localized
        // name label.
        label.setText((getString(R.string.importName) + ": ").concat(renameActivity.buildExampleNames(this.buildExportPreference(), this)));
    }

    /**
     * Call after every change to importFolder so the stored lastImportPath and the label stay in
     * step. The label shows getCacheKey rather than the full path.
     */
    public final void updateImportFolder() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("lastImportPath", this.importFolder.toString());
        editor.commit();

        TextView folderLabel = (TextView) this.findViewById(R.id.importFolder);
        folderLabel.setText(this.importFolder.getCacheKey());
    }

    /**
     * Imports only when the folder is writable or hasPermissionRequest is true; otherwise it posts
     * a UI task with parent and selection. The move radio gives 1 for move and 0 otherwise. The
     * overwrite spinner position is passed unchanged.
     */
    public final void importSelected(CameraToggle parent, long[] selection, boolean hasPermissionRequest) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// keep the screen on while importing
        ExtraHolder progressHandler = new ExtraHolder(this, 4);

        RadioButton importMode = this.findViewById(R.id.importModeMove);
        int moveSelected = importMode.isChecked() ? 1 : 0;
        Spinner overwriteMode = this.findViewById(R.id.overwriteMode);
        int overwriteModeValue = overwriteMode.getSelectedItemPosition();

        if (this.importFolder.canWrite() || hasPermissionRequest) {

            this.importDialog.setMax(selection.length);
            this.importDialog.show();

            if (!this.importRunning) {
                AlertDialog dialogWindow = this.importDialog.dialog;
                if (dialogWindow != null) {
                    dialogWindow.addContentView(this.rootLayout, new ViewGroup.LayoutParams(-1, -1));
                }
            }
            this.importRunning = true;

            this.importDialog.setMessage("\n\n\n\n\n\n");
            this.importThread = new ImportTask(this, selection, parent, overwriteModeValue, moveSelected, progressHandler);
            this.importThread.start();
        } else {
            this.runOnUiThread(new androidx.emoji2.text.m_2(this, 9, parent, selection));
        }
    }

    /**
     * Results used here are 0 for a failure or when nothing is found, and -1 for back.
     */
    public final void finishWithResult(int result_code) {
        this.setResult(result_code);
        this.finish();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ExtendedFile result_folder = null;
        // Only code 2001 with -1 (OK) yields a folder. If fromPath returns null, the rename branch
        // fails its request code test and nothing changes.
        if (requestCode == REQUESTCODE_SELECT_IMPORT_FOLDER && resultCode == -1) {
            Bundle extras = intent.getExtras();
            result_folder = ExtendedFile.fromPath(this, extras.getString("folder"));
        }
        if (result_folder != null) {
            this.importFolder = result_folder;
            this.updateImportFolder();
        } else if (requestCode == REQUESTCODE_RENAME && resultCode == -1) {
            prefs.edit().putString("importNames", intent.getStringExtra("json")).commit();
            updateRenameLabel();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before any view is created, as Android
        // requires for it to take effect on those views.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.setTheme(R.style.ThemeBlack);
        this.resetActionBar();
        super.onCreate(savedInstanceState);

        this.previewImage = new ImageView(this);
        this.previewImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.activity = this;
        this.importFolder = ExtendedFile.fromPath(this, Preferences.resolveStartFolder(this));

        this.infoText = new TextView(this);
        this.infoText.setGravity(Gravity.CENTER_HORIZONTAL);
        this.rootLayout = new LinearLayout(this);
        this.rootLayout.addView(this.previewImage);
        this.rootLayout.addView(this.infoText);
        this.rootLayout.setGravity(Gravity.CENTER);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.setPadding(0, 40, 0, 0);
        // The import dialog is determinate, and its cancel goes to CancelHandler mode 0; the
        // chooser uses mode 1.
        final Cancelable importDialog = new Cancelable(this);
        this.importDialog = importDialog;
        importDialog.setTitle(R.string.importing);
        importDialog.setMessage("");
        importDialog.setIndeterminate(false);
        ((AlertParams) importDialog.builder.params).onCancelListener = new CancelHandler(this, 0);

        ViewHelper.setTintedContentView(this, R.layout.import_layout);

        this.context = this;
        UsbDevice usbDevice = (UsbDevice) this.getIntent().getParcelableExtra("device");
        if (usbDevice == null) {
            UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);

            IntentFilter usbFilter = new IntentFilter("com.elrelia.component.activity.ACTION_USB_PERMISSION");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextHelper.registerReceiver(this, usbReceiver, usbFilter);
            } else {
                this.registerReceiver(this.usbReceiver, usbFilter);
            }

            Iterator deviceIterator = usbManager.getDeviceList().values().iterator();
            new ArrayList();

            while (deviceIterator.hasNext()) {
                // Each request targets a broadcast limited to this package. The PendingIntent is
                // mutable because the system adds the device and the permission result to it as
                // extras.
                Intent testIntent = new Intent("com.elrelia.component.activity.ACTION_USB_PERMISSION");
                testIntent.setPackage(getPackageName());
                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, testIntent, PendingIntent.FLAG_MUTABLE);
                UsbDevice rDevice = (UsbDevice) deviceIterator.next();
                usbManager.requestPermission(rDevice, permissionIntent);
                permissionRequests += 1;
            }
            // With no device to ask about, no permission broadcast will arrive, so the chooser
            // opens now.
            if (permissionRequests == 0) {
                this.chooseUsbDevice();
            }
        } else {
            this.openUsbDevice(usbDevice);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved path replaces the start folder only if it still exists. updateImportFolder then
        // saves the folder and shows it either way.
        String lastImportFolder = preferences.getString("lastImportPath", this.importFolder.toString());
        ExtendedFile file = new ExtendedFile(this.context, lastImportFolder);
        if (file.exists()) {
            this.importFolder = new ExtendedFile(this.context, lastImportFolder);
        }
        this.updateImportFolder();

        Button exportBtn = (Button) this.findViewById(R.id.selectImport);
        // The four buttons share CameraImportClickListener, told apart by modes 0 to 3: select
        // folder, cancel, start and rename.
        exportBtn.setOnClickListener(new CameraImportClickListener(this, 0));
        exportBtn = (Button) this.findViewById(R.id.cancel_import);
        exportBtn.setOnClickListener(new CameraImportClickListener(this, 1));
        ((Button) this.findViewById(R.id.start_import)).setOnClickListener(new CameraImportClickListener(this, 2));
        ((Button) this.findViewById(R.id.renameBtn)).setOnClickListener(new CameraImportClickListener(this, 3));

        updateRenameLabel();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the connection and MTP device opened by openUsbDevice.
        if (this.usbConnection != null) {
            this.usbConnection.close();
        }
        if (this.mtpDevice != null) {
            this.mtpDevice.close();
        }
    }

    /**
     * Builds the naming preference from the stored importNames json, or from an empty string. When
     * the key was never stored, the renaming pattern defaults to #File.
     */
    public final ExportPreference buildExportPreference() {
        ExportPreference exportPreference = new ExportPreference(null, "", prefs.getString("importNames", ""));
        if (!prefs.contains("importNames")) {
            exportPreference.setString("renamingString", "#File");
        }
        return exportPreference;
    }
}
