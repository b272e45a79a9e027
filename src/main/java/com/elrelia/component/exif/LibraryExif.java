/*
 * Builds a smaller metadata record for a library entry from a parsed Exif, an XMP sidecar and the
 * file. It copies the camera name, lens, GPS, exposure, ISO, orientation and focal values from the
 * Exif, the rating and label from the sidecar, and the file length. The date is kept only as
 * milliseconds, with 0 meaning none.
 */
package com.elrelia.component.exif;

import app.crop.XmpSidecar;

import java.util.Date;

import app.geo.GeoPoint;

import app.filebrowser.ExtendedFile;

public class LibraryExif extends Exif {
    public String camera;
    public int rating;
    public String label;

    private long dateLong;

    public LibraryExif() {
    }

    public LibraryExif(ExtendedFile file, Exif exif, XmpSidecar xmp) {
        if (exif != null) {
            make = exif.make;
            model = exif.model;
            camera = exif.getCameraFullName();

            setLensModel(exif.getLensModel(), exif.getLensModelGuessed());

            GeoPoint gps = exif.getGPSPosition();
            if (gps != null) {
                // Coordinates are copied as signed text with the negative flags left false, so the
                // inherited getters read them back unchanged.
                setLongitude(gps.longitude + "");
                setLatitude(gps.latitude + "");
            }

            f = exif.f;
            setExposure(exif.getExposure());
            exposureTime = exif.exposureTime;
            dateLong = exif.getDateLong();
            setISO(exif.getISO());

            setOrientation(exif.getOrientation());
            setFocal(exif.getFocalValue());
            setFocal35(exif.getFocal35Value());
        }

        if (xmp != null) {
            rating = xmp.getRating();
            label = xmp.getLabel();
        }

        size = file.getLength();
    }

    @Override
    public Date getDateStamp() {
        return dateLong == 0 ? null : new Date(dateLong);
    }

    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }
}
