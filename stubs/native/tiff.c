/*
 * Stand-in for the app's own libtiff.so, which TiffDecoder loads with System.loadLibrary("tiff")
 * before tiffdecoder. This library is empty: its only job is to exist so that load succeeds.
 * The real libtiff (Debian's libtiff6) is linked into libtiffdecoder.so (tiffdecoder.c).
 */
