/*
 * Lets the app's MTP code run against a folder on disk under Robolectric by shadowing MtpDevice.
 * attach must come first: it fills the static card and the flat object list that every other
 * method reads, and returns the UsbDevice to hand to the app. reset clears both between tests. A
 * handle is a position in that list plus one, resolved through object(), so an unknown handle, or
 * any call while no card is attached, gets null or false.
 */
package com.elrelia.component.activity;

import android.graphics.BitmapFactory;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpDeviceInfo;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a camera on USB: the framework's MtpDevice reaches the device through native code,
 * which Robolectric has not, and Robolectric has no MtpDevice shadow. This shadow (listed in
 * robolectric.properties) serves the folder given to {@link #attach} as the camera's one storage:
 * its subfolders are associations, its files the objects, and importFile copies an object as the
 * device's transfer would. With no folder attached it is a device that does not answer.
 */
@Implements(MtpDevice.class)
public class MtpCamera {
    /**
     * The one storage id that getStorageIds reports; getStorageInfo and getObjectHandles answer
     * null for any other.
     */
    static final int STORAGE_ID = 0x00010001;
    /** The camera's card, null while no camera is attached. */
    private static File card;
    /** The card's folders and files; an object's handle is its index + 1. */
    private static final List<File> objects = new ArrayList<>();

    /** Serves card as the camera's storage and returns the USB device that the system reports. */
    static UsbDevice attach(File card) {
        MtpCamera.card = card;
        // Clearing before listing makes handles start at 1 for the new card, with no entries left
        // from an earlier one.
        objects.clear();
        list(card);
        // The builder's serial and the serial reader's answer agree, so either way of reading the
        // serial gives the same value.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04b0, 0x0442, 6, 1, 1, "Nikon", "Z 6", "1.0",
                new UsbConfiguration[0], "1234", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1234";
                    }
                });
    }

    private static void list(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            // Sorting makes handles repeatable, and a folder is added before its contents: a card
            // holding DCIM/a.jpg and b.jpg gives DCIM 1, DCIM/a.jpg 2, b.jpg 3.
            java.util.Arrays.sort(files);
            for (File file : files) {
                objects.add(file);
                if (file.isDirectory()) {
                    list(file);
                }
            }
        }
    }

    @Resetter
    public static void reset() {
        card = null;
        objects.clear();
    }

    private static int handleOf(File file) {
        // A file not in the list gives 0, which no object has, so the card itself, parent of the
        // top level, never matches a folder's handle.
        return objects.indexOf(file) + 1;
    }

    @Implementation
    protected boolean open(UsbDeviceConnection connection) {
        // With no card attached, opening fails, as with a camera that does not answer.
        return card != null;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected MtpDeviceInfo getDeviceInfo() {
        if (card == null) {
            return null;
        }
        // MtpDeviceInfo and MtpStorageInfo are built by reflection, and only the fields set here
        // are filled.
        MtpDeviceInfo info = ReflectionHelpers.callConstructor(MtpDeviceInfo.class);
        ReflectionHelpers.setField(info, "mManufacturer", "Nikon");
        ReflectionHelpers.setField(info, "mModel", "Z 6");
        return info;
    }

    @Implementation
    protected int[] getStorageIds() {
        return card == null ? null : new int[] {STORAGE_ID};
    }

    @Implementation
    protected MtpStorageInfo getStorageInfo(int storageId) {
        if (card == null || storageId != STORAGE_ID) {
            return null;
        }
        MtpStorageInfo info = ReflectionHelpers.callConstructor(MtpStorageInfo.class);
        ReflectionHelpers.setField(info, "mStorageId", storageId);
        ReflectionHelpers.setField(info, "mDescription", "SD card");
        return info;
    }

    /** As MTP's GetObjectHandles: parent 0 lists every object, -1 the storage's root, else that folder's. */
    @Implementation
    protected int[] getObjectHandles(int storageId, int format, int parent) {
        if (card == null || storageId != STORAGE_ID) {
            return null;
        }
        List<Integer> found = new ArrayList<>();
        for (File file : objects) {
            File folder = file.getParentFile();
            // In the example above, parent 1 returns only DCIM/a.jpg, whose folder has handle 1,
            // while -1 returns DCIM and b.jpg, whose folder is the card.
            if (parent == 0 || (parent == -1 ? folder.equals(card) : handleOf(folder) == parent)) {
                found.add(handleOf(file));
            }
        }
        int[] handles = new int[found.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = found.get(i);
        }
        return handles;
    }

    private static File object(int handle) {
        // Handles 0, below 0 and past the end of the list give null, and so does any handle once
        // no card is attached.
        return card == null || handle < 1 || handle > objects.size() ? null : objects.get(handle - 1);
    }

    @Implementation
    protected MtpObjectInfo getObjectInfo(int handle) {
        File file = object(handle);
        if (file == null) {
            return null;
        }
        // Top-level objects report parent 0, and both dates come from the file's last-modified
        // time.
        MtpObjectInfo.Builder info = new MtpObjectInfo.Builder().setObjectHandle(handle).setStorageId(STORAGE_ID)
                .setName(file.getName()).setParent(file.getParentFile().equals(card) ? 0 : handleOf(file.getParentFile()))
                .setDateModified(file.lastModified()).setDateCreated(file.lastModified());
        if (file.isDirectory()) {
            // Folders are returned as associations, with no size or image data.
            return info.setFormat(MtpConstants.FORMAT_ASSOCIATION).build();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] bytes = getThumbnail(handle);
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        // With only bounds decoded, outWidth is above 0 only when the bytes form an image;
        // otherwise pixel sizes and thumbnail size are reported as 0.
        boolean image = bounds.outWidth > 0;
        // the camera's thumbnail is the image itself
        return info.setFormat(file.getName().toLowerCase().endsWith(".png") ? MtpConstants.FORMAT_PNG : MtpConstants.FORMAT_EXIF_JPEG)
                .setCompressedSize(file.length()).setImagePixWidth(image ? bounds.outWidth : 0)
                .setImagePixHeight(image ? bounds.outHeight : 0).setThumbCompressedSize(image ? file.length() : 0).build();
    }

    @Implementation
    protected byte[] getThumbnail(int handle) {
        try {
            // Any failure, including an unknown handle whose lookup gives null, returns null
            // instead of throwing.
            return Files.readAllBytes(object(handle).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected boolean importFile(int handle, String destPath) {
        try {
            // REPLACE_EXISTING lets a second import overwrite the destination; any failure, an
            // unknown handle included, reports false.
            Files.copy(object(handle).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected boolean deleteObject(int handle) {
        File file = object(handle);
        // The file's entry stays in the list, so the other objects keep their handles.
        return file != null && file.delete();
    }
}
