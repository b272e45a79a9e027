/*
 * Reads the camera's white-balance multipliers and color matrices from a raw photo, taking them
 * from the photo database or else from Libraw. It also converts between those multipliers and a
 * color temperature and tint pair. getFromFile fills an instance. estimateTemperatureTint then
 * bisects for the temperature whose modeled light color (from cctToRgb and the spectral tables)
 * matches the camera's white balance, and stores Temp, Green and the camwb_* fields that later
 * methods read. getDcrawMulti and getPreviewMulti go the other way, turning a temperature and tint
 * into multipliers through camRgb. Each estimateTemperatureTint call on appliedMultiplier rescales
 * that array in place.
 */
package com.elrelia.dcraw;

import app.crop.XmpSidecar;

import android.content.Context;
import android.util.Log;

import app.filebrowser.ExtendedFile;
import app.filebrowser.NetCache;

import com.elrelia.component.persistence.Dimensions;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.Libraw;

import rawio.RawIo;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Dcraw is a parser for a raw camera file and retrieves multiplier information regarding the correct color balance to apply to the given image.
 */
public class DCRawInfo implements Serializable, Dimensions {

	/**
	 * Pixel size as reported by Libraw; both stay 0 when the file could not be opened, which makes
	 * hasSize false.
	 */
	private int height;
	private int width;
	private int colors;
	/**
	 * Multipliers Libraw gives for daylight; they act as the reference that the camera white
	 * balance and requested temperatures are divided into.
	 */
	public float[] daylightMultiplier;
	/**
	 * Multipliers of the shot's own white balance; replaced by the daylight array itself when any
	 * entry is NaN or positive infinity.
	 */
	public float[] appliedMultiplier;
	/**
	 * Stored as 3 rows of 4, filled by reshapeTo3x4 from Libraw's flat array.
	 */
	private float[][] camMatrix;
	/**
	 * Also 3 rows of 4; estimateTemperatureTint uses only the first three columns to map camera
	 * white balance to RGB.
	 */
	private float[][] rgbCam;

	/**
	 * 4 rows of 3 from Libraw; only rows 0 to 2 feed the RGB-to-camera products in getDcrawMulti
	 * and getPreviewMulti.
	 */
	private float[][] camRgb;

	/**
	 * Tri-state cache for isValid: null means not yet checked.
	 */
	Boolean isValid = null;

	/**
	 * Written by estimateTemperatureTint: the bisected temperature in kelvin, and the green ratio
	 * clamped to 0.2..2.5.
	 */
	private double Temp;
	private double Green;

	/**
	 * Camera white balance relative to daylight (daylight divided by normalized applied
	 * multiplier), set by estimateTemperatureTint and read by getPreviewMulti, so that call must
	 * run first.
	 */
	private float camwb_red;
	private float camwb_green;
	private float camwb_blue;

	static {
		new ReentrantLock();
	}

	/**
	 * Turns a flat row-major array of at least 12 floats into 3 rows of 4; a null input yields all
	 * zeros. getRGBCam does the reverse.
	 */
	public static float[][] reshapeTo3x4(final float[] f) {
		final float[][] a = new float[3][4];
		if (f != null) {
			for (int i = 0; i < 3; i++) {
				System.arraycopy(f, i * 4, a[i], 0, 4);
			}
		}
		return a;
	}

	/**
	 * Planck's law: spectral radiance at a wavelength in nanometres for a temperature in kelvin.
	 * For example, 560 nm at 5000 K gives an exponent of 0.01438786 / (560e-9 * 5000) ≈ 5.14.
	 */
	public static double blackbody_spect(final double wl_nm, final double s_exp, final double i_mul, final double bb_temp) {
		final double c1 = 3.7417715247e-16; // first radiation constant
		final double c2 = 0.01438786; // second radiation constant
		final double l = wl_nm * 1e-9; // nM -> M

		final double coef = Math.pow(l, -5) * c1;

		final double exp = c2 / (l * bb_temp);
		final double spectrum = coef / (Math.exp(exp) - 1.0);
		return spectrum;
	}

	/**
	 * CIE x, y, z matching values, one row per 5 nm step from 350 nm, indexed in step with the
	 * integration loops below.
	 */
	static double cie_colour_match_jd[][] = { //
	{ 0.0000, 0.0000, 0.0000 },
			{ 0.0000, 0.0000, 0.0000 },
			{ 0.0001299000, 0.0003917000, 0.0006061000 },
			{ 0.0002321000, 0.0000069650, 0.0010860000 },
			{ 0.0004149000, 0.0000123900, 0.0019460000 },
			{ 0.0007416000, 0.0000220200, 0.0038460000 },
			{ 0.0013680000, 0.0000390000, 0.0064500010 },
			{ 0.0022360000, 0.0000640000, 0.0105499900 },
			{ 0.0042430000, 0.0001200000, 0.0200500100 },
			{ 0.0076500000, 0.0002170000, 0.0362100000 },
			{ 0.0143100000, 0.0003960000, 0.0678500100 },
			{ 0.0231900000, 0.0006400000, 0.1102000000 },
			{ 0.0435100000, 0.0012100000, 0.2074000000 },
			{ 0.0776300000, 0.0021800000, 0.3713000000 },
			{ 0.1343800000, 0.0040000000, 0.6456000000 },
			{ 0.2147700000, 0.0073000000, 1.0390501000 },
			{ 0.2839000000, 0.0116000000, 1.3856000000 },
			{ 0.3285000000, 0.0168400000, 1.6229600000 },
			{ 0.3482800000, 0.0230000000, 1.7470600000 },
			{ 0.3480600000, 0.0298000000, 1.7826000000 },
			{ 0.3362000000, 0.0380000000, 1.7721100000 },
			{ 0.3187000000, 0.0480000000, 1.7441000000 },
			{ 0.2908000000, 0.0600000000, 1.6692000000 },
			{ 0.2511000000, 0.0739000000, 1.5281000000 },
			{ 0.1953600000, 0.0909800000, 1.2876400000 },
			{ 0.1421000000, 0.1126000000, 1.0419000000 },
			{ 0.0956400000, 0.1390200000, 0.8129501000 },
			{ 0.0579500100, 0.1693000000, 0.6162000000 },
			{ 0.0320100000, 0.2080200000, 0.4651800000 },
			{ 0.0147000000, 0.2586000000, 0.3533000000 },
			{ 0.0049000000, 0.3230000000, 0.2720000000 },
			{ 0.0024000000, 0.4073000000, 0.2123000000 },
			{ 0.0093000000, 0.5030000000, 0.1582000000 },
			{ 0.0291000000, 0.6082000000, 0.1117000000 },
			{ 0.0632700000, 0.7100000000, 0.0782499900 },
			{ 0.1096000000, 0.7932000000, 0.0572500100 },
			{ 0.1655000000, 0.8620000000, 0.0421600000 },
			{ 0.2257499000, 0.9148501000, 0.0298400000 },
			{ 0.2904000000, 0.9540000000, 0.0203000000 },
			{ 0.3597000000, 0.9803000000, 0.0134000000 },
			{ 0.4334499000, 0.9949501000, 0.0087499990 },
			{ 0.5120501000, 1.0000000000, 0.0057499990 },
			{ 0.5945000000, 0.9950000000, 0.0039000000 },
			{ 0.6784000000, 0.9786000000, 0.0027499990 },
			{ 0.7621000000, 0.9520000000, 0.0021000000 },
			{ 0.8425000000, 0.9154000000, 0.0018000000 },
			{ 0.9163000000, 0.8700000000, 0.0016500010 },
			{ 0.9786000000, 0.8163000000, 0.0014000000 },
			{ 1.0263000000, 0.7570000000, 0.0011000000 },
			{ 1.0567000000, 0.6949000000, 0.0010000000 },
			{ 1.0622000000, 0.6310000000, 0.0008000000 },
			{ 1.0456000000, 0.5668000000, 0.0006000000 },
			{ 1.0026000000, 0.5030000000, 0.0003400000 },
			{ 0.9384000000, 0.4412000000, 0.0002400000 },
			{ 0.8544499000, 0.3810000000, 0.0001900000 },
			{ 0.7514000000, 0.3210000000, 0.0001000000 },
			{ 0.6424000000, 0.2650000000, 0.0000499999 },
			{ 0.5419000000, 0.2170000000, 0.0000300000 },
			{ 0.4479000000, 0.1750000000, 0.0000200000 },
			{ 0.3608000000, 0.1382000000, 0.0000100000 },
			{ 0.2835000000, 0.1070000000, 0.0000000000 },
			{ 0.2187000000, 0.0816000000, 0.0000000000 },
			{ 0.1649000000, 0.0610000000, 0.0000000000 },
			{ 0.1212000000, 0.0445800000, 0.0000000000 },
			{ 0.0874000000, 0.0320000000, 0.0000000000 },
			{ 0.0636000000, 0.0232000000, 0.0000000000 },
			{ 0.0467700000, 0.0170000000, 0.0000000000 },
			{ 0.0329000000, 0.0119200000, 0.0000000000 },
			{ 0.0227000000, 0.0082100000, 0.0000000000 },
			{ 0.0158400000, 0.0057230000, 0.0000000000 },
			{ 0.0113591600, 0.0041020000, 0.0000000000 },
			{ 0.0081109160, 0.0029290000, 0.0000000000 },
			{ 0.0057903460, 0.0020910000, 0.0000000000 },
			{ 0.0041094570, 0.0014840000, 0.0000000000 },
			{ 0.0028993270, 0.0010470000, 0.0000000000 },
			{ 0.0020491900, 0.0007400000, 0.0000000000 },
			{ 0.0014399710, 0.0005200000, 0.0000000000 },
			{ 0.0009999493, 0.0003611000, 0.0000000000 },
			{ 0.0006900786, 0.0002492000, 0.0000000000 },
			{ 0.0004760213, 0.0001719000, 0.0000000000 },
			{ 0.0003323011, 0.0001200000, 0.0000000000 },
			{ 0.0002348261, 0.0000848000, 0.0000000000 },
			{ 0.0001661505, 0.0000600000, 0.0000000000 },
			{ 0.0001174130, 0.0000424000, 0.0000000000 },
			{ 0.00008307527, 0.0000300000, 0.0000000000 },
			{ 0.00005870652, 0.0000212000, 0.0000000000 },
			{ 0.00004150994, 0.0000149900, 0.0000000000 },
			{ 0.00002935326, 0.0000106000, 0.0000000000 },
			{ 0.00002067383, 0.0000074657, 0.0000000000 },
			{ 0.00001455977, 0.0000052578, 0.0000000000 },
			{ 0.00001025398, 0.0000037029, 0.0000000000 },
			{ 0.000007221456, 0.00000260778, 0.0000000000 },
			{ 0.000005085868, 0.0000018366, 0.0000000000 },
			{ 0.000003581652, 0.0000012934, 0.0000000000 },
			{ 0.000002522525, 0.00000091093, 0.0000000000 },
			{ 0.000001776509, 0.00000064153, 0.0000000000 },
			{ 0.000001251141, 0.00000045181, 0.0000000000 },
	};

	/**
	 * Daylight basis spectra S0, S1 and S2 on the same 5 nm grid starting at 350 nm;
	 * daylight_spect mixes them with two weights.
	 */
	static final double daylight_s0[] = {
			61.8, 61.65, 61.5, 65.15, 68.8, 66.10, 63.4, 64.60, 65.8, 80.30,
			94.8, 99.80, 104.8, 105.35, 105.9, 101.35, 96.8, 105.35, 113.9,
			119.75, 125.6, 125.55, 125.5, 123.4, 121.3, 121.3, 121.3, 117.4,
			113.5, 113.3, 113.1, 111.95, 110.8, 108.65, 106.5, 107.65, 108.8,
			107.05, 105.3, 104.85, 104.4, 102.20, 100.0, 98.0, 96.0, 95.55,
			95.1, 92.10, 89.1, 89.8, 90.5, 90.4, 90.3, 89.35, 88.4, 86.2,
			84., 84.55, 85.1, 83.50, 81.9, 82.25, 82.6, 83.75, 84.9, 83.10,
			81.3, 76.6, 71.9, 73.1, 74.3, 75.35, 76.4, 69.85, 63.3, 67.50,
			71.7, 74.35, 77.0, 71.10, 65.2, 56.45, 47.7, 58.15, 68.6, 66.80,
			65.0, 65.5, 66.0, 63.5, 61.0, 57.15, 53.3, 56.10, 58.9, 60.4, 61.9
	};

	static final double daylight_s1[] = {
			41.6, 39.80, 38.0, 40.7, 43.4, 40.95, 38.5, 36.75, 35.0, 39.20,
			43.4, 44.85, 46.3, 45.10, 43.9, 40.50, 37.1, 36.90, 36.7, 36.30,
			35.9, 34.25, 32.60, 30.25, 27.9, 26.10, 24.3, 22.20, 20.1, 18.15,
			16.2, 14.7, 13.2, 10.9, 8.6, 7.35, 6.1, 5.15, 4.20, 3.05, 1.90,
			0.95, 0.0, -0.8, -1.6, -2.55, -3.50, -3.50, -3.5, -4.65, -5.80,
			-6.50, -7.20, -7.9, -8.60, -9.05, -9.5, -10.2, -10.9, -10.80,
			-10.7, -11.35, -12.0, -13.0, -14.0, -13.8, -13.6, -12.8, -12.0,
			-12.65, -13.3, -13.1, -12.9, -11.75, -10.60, -11.1, -11.6, -11.9,
			-12.2, -11.2, -10.20, -9.0, -7.8, -9.50, -11.2, -10.80, -10.5,
			-10.6, -10.15, -9.7, -9.0, -8.3, -8.8, -9.3, -9.55, -9.8, 0.0
	};

	static final double daylight_s2[] = {
			6.7, 6.0, 5.3, 5.7, 6.1, 4.55, 3.0, 2.1, 1.2, 0.05, -1.1, -0.8,
			-0.5, -0.6, -0.7, -0.95, -1.2, -1.9, -2.6, -2.75, -2.9, -2.85,
			-2.8, -2.7, -2.6, -2.6, -2.6, -2.2, -1.8, -1.65, -1.5, -1.4,
			-1.3, -1.25, -1.2, -1.1, -1.0, -0.75, -0.5, -0.4, -0.3, -0.15,
			0.0, 0.1, 0.2, 0.35, 0.5, 1.3, 2.1, 2.65, 3.65, 4.1, 4.4, 4.7,
			4.9, 5.1, 5.9, 6.7, 7.0, 7.3, 7.95, 8.6, 9.2, 9.8, 10.0, 10.2,
			9.25, 8.3, 8.95, 9.6, 9.05, 8.5, 7.75, 7.0, 7.3, 7.6, 7.8, 8.0,
			7.35, 6.7, 5.95, 5.2, 6.3, 7.4, 7.1, 6.8, 6.9, 7.0, 6.7, 6.4,
			5.95, 5.5, 5.8, 6.1, 6.3, 6.5, 0.0
	};

	/**
	 * Converts the wavelength to a table index by (nm - 350) / 5, truncated, so 560 nm gives 42.
	 * Wavelengths below 350 or past the table end are out of range.
	 */
	public static double daylight_spect(final double cmw, final double s1_mul, final double s2_mul) {
		int n = (int) ((cmw - 350) / 5);
		return daylight_s0[n] + s1_mul * daylight_s1[n] + s2_mul * daylight_s2[n];
	}

	/**
	 * Integrate the black body spectrum against the CIE colour matching
	 * functions.
	 * 
	 * @param bb_temp
	 *            temperature in Kelvin
	 * @return returns a normalized [x, y, z] array
	 */
	public static double[] spectrum_to_xyz_blackbody(final double bb_temp) {
		// Sums 97 samples, 350 through 830 nm, of spectrum times matching function, then divides
		// by x + y + z so the result is a chromaticity with components summing to 1.
		double x = 0, y = 0, z = 0;
		double nm = 350; // starting at index 0, so (k-350)/5
		int i = 0;
		// The 830.1 bound makes 830 nm the last sample, which matches the last table row.
		while (nm < 830.1) {
			final double s = blackbody_spect(nm, 0, 0, bb_temp);
			final double[] cie = cie_colour_match_jd[i];
			x += s * cie[0];
			y += s * cie[1];
			z += s * cie[2];
			i++;
			nm += 5;
		}
		double norm = x + y + z;
		final double[] xyz = new double[] {
				x / norm, y / norm, z / norm
		};
		return xyz;
	}

	/**
	 * Same integration as the blackbody version, but the spectrum is S0 + cw_mul * S1 + s2_mul *
	 * S2.
	 */
	public static double[] spectrum_to_xyz_daylight(final double cw_mul, final double s2_mul) {
		double x = 0, y = 0, z = 0;
		double nm = 350; // starting at index 0, so (k-350)/5
		int i = 0;
		while (nm < 830.1) {
			final double s = daylight_spect(nm, cw_mul, s2_mul);
			final double[] cie = cie_colour_match_jd[i];
			x += s * cie[0];
			y += s * cie[1];
			z += s * cie[2];
			i++;
			nm += 5;
		}
		final double norm = x + y + z;
		final double[] xyz = new double[] {
				x / norm, y / norm, z / norm
		};
		return xyz;
	}

	/**
	 * XYZ -> sRGB (D65) matrix
	 */
	public static final float xyzToSrgbMatrix[][] = {
			{ 3.2404542f, -1.5371385f, -0.4985314f },
			{ -0.9692660f, 1.8760108f, 0.0415560f },
			{ 0.0556434f, -0.2040259f, 1.0572252f }
	};

	/**
	 * Cached last preview multi
	 */
	float[] dcrawPreviewMultiCache = null;

	/**
	 * Cached last preview multi temperature/tint
	 */
	int[] dcrawPreviewMultiCacheTemp = {
			-1, -1
	};

	/**
	 * Models the light color of a correlated temperature as RGB scaled so its largest channel is
	 * 1: a blackbody at or below 4000 K, and the CIE daylight locus above. Worked example, 5000 K:
	 * xe = -0.036856 + 0.118712 + 0.019822 + 0.244063 ≈ 0.3457 and ye ≈ 0.3587.
	 */
	public static double[] cctToRgb(final double temperature) {
		final double x;
		final double y;
		final double z;
		if (temperature <= 4000) {
			final double[] xyz = spectrum_to_xyz_blackbody(temperature);
			x = xyz[0];
			y = xyz[1];
			z = xyz[2];
		} else {
			double xe;
			double ye;
			if (temperature <= 7000) {
				// Daylight locus x coordinate as a cubic in 1/T, with separate coefficients for
				// the ranges up to 7000 K and above it.
				xe = -4.607 * 1000000000 / (temperature * temperature * temperature) + 2.9678 * 1000000 / (temperature * temperature) + 99.11 / temperature + 0.244063;
			} else {
				xe = -2.0064 * 1000000000 / (temperature * temperature * temperature) + 1.9018 * 1000000 / (temperature * temperature) + 247.48 / temperature + 0.237040;
			}
			ye = -3.000 * xe * xe + 2.870 * xe - 0.275;
			// xr and yr are the weights of the S1 and S2 basis spectra for this chromaticity, not
			// coordinates; they go straight into spectrum_to_xyz_daylight.
			final double xr = (-1.3515 - 1.7703 * xe + 5.9114 * ye) / (0.0241 + 0.2562 * xe - 0.7340 * ye);
			final double yr = (0.0300 - 31.4424 * xe + 30.0717 * ye) / (0.0241 + 0.2562 * xe - 0.7340 * ye);
			final double[] xyz = spectrum_to_xyz_daylight(xr, yr);
			x = xyz[0];
			y = xyz[1];
			z = xyz[2];
		}

		// Let's convert XYZ -> sRGB (D65!)
		double r = xyzToSrgbMatrix[0][0] * x + xyzToSrgbMatrix[0][1] * y + xyzToSrgbMatrix[0][2] * z;
		double g = xyzToSrgbMatrix[1][0] * x + xyzToSrgbMatrix[1][1] * y + xyzToSrgbMatrix[1][2] * z;
		double b = xyzToSrgbMatrix[2][0] * x + xyzToSrgbMatrix[2][1] * y + xyzToSrgbMatrix[2][2] * z;
		// Divides by the largest channel, so callers get ratios; the red/blue comparisons in the
		// bisection depend only on those ratios.
		double max = r;
		if (g > max) {
			max = g;
		}
		if (b > max) {
			max = b;
		}
		r = r / max;
		g = g / max;
		b = b / max;
		double[] values = new double[] {
				r, g, b
		};
		return values;
	}

	public DCRawInfo() {

	}

	/**
	 * Read the raw information of the given file, from the database if stored
	 * there, else through libraw. The result is stored in the database.
	 */
	public static DCRawInfo getFromFile(final Context context, final ExtendedFile file) {
		// The database is consulted first. A FileNotFoundException from the read is treated like a
		// miss, so the raw file is opened instead.
		new PhotoDatabase(context);
		Log.d("DCRawInfo", file.getPath());
		DCRawInfo info = null;
		try {
			info = PhotoDatabase.readDcrawInfo(file);
		} catch (FileNotFoundException e) {
			// read the file below
		}
		if (info != null) {
			return info;
		}
		final ConcurrentHashMap cachedFiles = NetCache.netCacheLocks;
		ExtendedFile source;
		// Only a plain local file (not SMB, not a document file) is passed to Libraw directly.
		// Otherwise the network cache copy is used, or failing that a fresh temp copy.
		if (!file.isSmb() && file.file != null && file.documentFile == null) {
			source = file;
		} else {
			// libraw needs a local copy
			source = NetCache.fetchToCache(context, file);
			if (source == null) {
				source = ExtendedFile.createTemp(context, file);
				ExtendedFile.copyFile(context, file, source, -1, null);
			}
		}
		// Libraw's getters take no handle and read whatever file was opened last, so the lock must
		// cover open through getColors. The hold count is recorded so the catch block unlocks only
		// if this call still holds the lock.
		final ReentrantLock lock = RawIo.lock;
		final int holds = lock.getHoldCount();
		lock.lock();
		final DCRawInfo result = new DCRawInfo();
		try {
			if (Libraw.open(source.toString()) == 0) {
				result.width = Libraw.getWidth();
				result.height = Libraw.getHeight();
				result.daylightMultiplier = Libraw.getDaylightMultiplier();
				result.appliedMultiplier = Libraw.getWhitebalanceMultiplier();
				result.camMatrix = reshapeTo3x4(Libraw.getCamMatrix());
				result.rgbCam = reshapeTo3x4(Libraw.getRgbCam());
				final float[] camRgbValues = Libraw.getCamRgb();
				final float[][] camRgb = new float[4][3];
				for (int i = 0; i < 4; i++) {
					System.arraycopy(camRgbValues, i * 3, camRgb[i], 0, 3);
				}
				result.camRgb = camRgb;
				result.colors = Libraw.getColors();
				// Released as soon as the native values are copied, before logging and the
				// database write.
				lock.unlock();
				Log.d("libraw", "daylight " + result.daylightMultiplier[0] + " " + result.daylightMultiplier[1] + " " + result.daylightMultiplier[2]);
				Log.d("libraw", "applied " + result.appliedMultiplier[0] + " " + result.appliedMultiplier[1] + " " + result.appliedMultiplier[2]);
				// fall back to daylight if the applied multiplier is unusable
				for (int i = 0; i < 3; i++) {
					final float multiplier = result.appliedMultiplier[i];
					if (Float.isNaN(multiplier) || multiplier == Float.POSITIVE_INFINITY) {
						result.appliedMultiplier = result.daylightMultiplier;
						break;
					}
				}
				Log.d("libraw", "bounds " + result.getWidth() + "x" + result.getHeight());
				// Successful reads are stored so later calls return from the database. A temp copy
				// is deleted afterward, while a network-cache copy is kept.
				PhotoDatabase.updateDcrawInfo(file, result);
				if (source != file && !NetCache.isInNetCache(source)) {
					source.delete();
				}
				return result;
			}
			// On an open failure an empty instance (size 0, null multipliers) is still stored and
			// returned, so callers see hasSize and isValid false.
			lock.unlock();
			Log.d("libraw", "could not read " + source.getPath());
			PhotoDatabase.updateDcrawInfo(file, result);
			if (source != file && !NetCache.isInNetCache(source)) {
				source.delete();
			}
			return result;
		} catch (RuntimeException e) {
			// Unlocks only when the exception came before this call's own unlock, then removes any
			// temp copy and rethrows.
			if (lock.getHoldCount() > holds) {
				lock.unlock();
			}
			if (source != file && !NetCache.isInNetCache(source)) {
				source.delete();
			}
			throw e;
		}
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public boolean hasSize() {
		return getWidth() > 0 && getHeight() > 0;
	}

	public int getColors() {
		return colors;
	}

	/**
	 * Returns 0 for invalid data. Otherwise re-runs the estimate, which also refreshes camwb_*,
	 * and truncates Temp to whole kelvin.
	 */
	public synchronized int getCamTemperature() {
		if (!isValid()) {
			return 0;
		}
		estimateTemperatureTint(appliedMultiplier);
		return (int) Temp;
	}

	public synchronized int getCamTint() {
		if (!isValid()) {
			return 0;
		}
		estimateTemperatureTint(appliedMultiplier);
		return greenToTint(Green);
	}

	/**
	 * Estimate temperature and tint from given RGB triplet. Records temperature
	 * and green in "Temp" and "Green" fields
	 * 
	 * @param rgb
	 */
	public final synchronized void estimateTemperatureTint(final float[] rgb) {
		// Normalize
		double max = rgb[0];
		if (rgb[1] > max) {
			max = rgb[1];
		}
		if (rgb[2] > max) {
			max = rgb[2];
		}
		rgb[0] /= max;
		rgb[1] /= max;
		rgb[2] /= max;

		camwb_red = daylightMultiplier[0] / rgb[0];
		camwb_green = daylightMultiplier[1] / rgb[1];
		camwb_blue = daylightMultiplier[2] / rgb[2];

		// The camera white balance relative to daylight is mapped to RGB through rgbCam, then
		// normalized to max 1 before comparing with modeled light.
		double r = camwb_red * rgbCam[0][0] + camwb_green * rgbCam[0][1] + camwb_blue * rgbCam[0][2];
		double g = camwb_red * rgbCam[1][0] + camwb_green * rgbCam[1][1] + camwb_blue * rgbCam[1][2];
		double b = camwb_red * rgbCam[2][0] + camwb_green * rgbCam[2][1] + camwb_blue * rgbCam[2][2];
		max = r;
		if (g > max) {
			max = g;
		}
		if (b > max) {
			max = b;
		}

		// Normalize
		r /= max;
		g /= max;
		b /= max;

		// Bisect the temperature range
		Temp = 26000;
		double tmin = 2000;
		double tmax = 50000;

		int tries = 0;
		double[] tryRgb = null;
		while (tries++ < 10000) {
			if (tmax - tmin <= 1.0) {
				break;
			}

			tryRgb = cctToRgb(Temp);
			// A modeled light bluer (higher blue/red) than the target means the temperature is too
			// high, so the upper bound moves down.
			if (tryRgb[2] / tryRgb[0] > b / r) {
				tmax = Temp;
			} else {
				tmin = Temp;
			}
			Temp = (tmax + tmin) / 2.0;
		}

		// adjust for color gain
		Green = (tryRgb[1] / tryRgb[0]) / (g / r);

		// Caps for extreme tint images
		if (Green < .2) {
			Green = .2;
		}
		if (Green > 2.5) {
			Green = 2.5;
		}
	}

	/**
	 * Given green multiplier, return the tint value
	 * 
	 * @param greenTint
	 */
	public int greenToTint(final double greenTint) {
		if (greenTint > 1) {
			return (int) -Math.round(Math.pow(greenTint - 1, 1) * 50);
		} else {
			return (int) Math.round(Math.pow(Math.abs(greenTint - 1), 4.0 / 7.0) * 160);
		}
	}

	/**
	 * Convert tint value to green multiplier
	 * 
	 * @param tintTrue
	 */
	public double tintToGreen(final int tintTrue) {
		if (tintTrue < 0) {
			return Math.pow(Math.abs(tintTrue) / 50.0, 1) + 1.0;
		} else {
			return 1 - Math.pow(Math.abs(tintTrue) / 160.0, 1.75);
		}

	}

	/**
	 * A temperature of 0 or less returns appliedMultiplier itself, not a copy. Otherwise it models
	 * the requested light, tilts green by the tint, maps RGB to camera space through camRgb, and
	 * divides the daylight multipliers by that response. The result is scaled so its largest
	 * channel is 1.
	 */
	public float[] getDcrawMulti(final int temperature, final int tintTrue) {
		if (temperature <= 0) {
			return appliedMultiplier;
		}
		final double g = tintToGreen(tintTrue);
		// Called for its side effects: it refreshes Temp, Green and camwb_* and normalizes
		// appliedMultiplier.
		estimateTemperatureTint(appliedMultiplier);

		// Compute new RGB point for the image with adjusted temperature and
		// green
		double[] chroma = cctToRgb(temperature);
		// Dividing green by the tint's green multiplier makes negative tints (g above 1) lower the
		// modeled green.
		chroma[1] = chroma[1] / g;

		double r = camRgb[0][0] * chroma[0] + camRgb[0][1] * chroma[1] + camRgb[0][2] * chroma[2];
		double g0 = camRgb[1][0] * chroma[0] + camRgb[1][1] * chroma[1] + camRgb[1][2] * chroma[2];
		double b = camRgb[2][0] * chroma[0] + camRgb[2][1] * chroma[1] + camRgb[2][2] * chroma[2];

		r = daylightMultiplier[0] / r;
		g0 = daylightMultiplier[1] / g0;
		b = daylightMultiplier[2] / b;

		double max = r;
		if (max < g0) {
			max = g0;
		}
		if (max < b) {
			max = b;
		}

		r /= max;
		g0 /= max;
		b /= max;

		return new float[] {
				(float) r, (float) g0, (float) b
		};

	}

	/**
	 * Return float multi that is scaled to 0 - 1. This is used for the SRBG
	 * preview, which can't use values above 1.
	 * 
	 * @param temperature
	 * @param tintTrue
	 */
	public float[] getDcrawPreviewMulti(final int temperature, final int tintTrue) {
		// One-entry cache keyed by temperature and tint, starting at -1, -1. The cached array is
		// returned as is, so callers share it.
		if (dcrawPreviewMultiCacheTemp[0] == temperature && dcrawPreviewMultiCacheTemp[1] == tintTrue) {
			return dcrawPreviewMultiCache;
		}

		float[] dcrawMulti = getDcrawMulti(temperature, tintTrue);

		// go from 0-1 range for sRGB output so temperature value is accurate
		float maxCamMulti = dcrawMulti[0];
		if (dcrawMulti[1] > maxCamMulti) {
			maxCamMulti = dcrawMulti[1];
		}
		if (dcrawMulti[2] > maxCamMulti) {
			maxCamMulti = dcrawMulti[2];
		}
		for (int i = 0; i < 3; i++) {
			dcrawMulti[i] = dcrawMulti[i] / maxCamMulti;
		}

		// cache
		dcrawPreviewMultiCacheTemp[0] = temperature;
		dcrawPreviewMultiCacheTemp[1] = tintTrue;
		dcrawPreviewMultiCache = dcrawMulti;
		return dcrawMulti;
	}

	public float[] getDefaultDcrawMulti() {
		// Multipliers for the camera's own estimated temperature and tint. An invalid instance
		// yields temperature 0, which returns appliedMultiplier.
		return getDcrawMulti(getCamTemperature(), getCamTint());
	}

	/**
	 * Return raw camera RGB matrix values
	 * 
	 * @return
	 */
	public float[] getRGBCam() {
		// Flattens rgbCam row by row into 12 floats, the reverse of reshapeTo3x4.
		float[] cam = new float[12];
		int i = 0;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 4; x++) {
				cam[i] = rgbCam[y][x];
				i++;
			}
		}
		return cam;
	}

	/**
	 * Works backwards to get RGB from sRGB. The matrix is not 100% accurate, but
	 * close enough for getting the right multipliers near true white. By
	 * combining this matrix with sRGB -> XYZ and XYZ -> D65, we can step
	 * temperature and tint to get RGB multis for auto white balance. It doesn't
	 * need to be exact, just close enough to get the trend correct.
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	public int[] rgbToValues(final double r, final double g, final double b) {
		final double approximateLinear = 2.2;

		// approximate linear values. This gets decent color, but to get truly
		// accurate results, we need real sRGB conversion
		double rLinear = Math.pow(r / 255.0, approximateLinear);
		double gLinear = Math.pow(g / 255.0, approximateLinear);
		double bLinear = Math.pow(b / 255.0, approximateLinear);

		double lastDiff = -1;
		int bestT = 0;
		int bestTint = 0;

		// temperature step
		for (int t = 2000; t < 50000; t += t / 10) {
			// tint step
			for (int i = -150; i < 150; i += 5) {
				float[] multi = getDcrawPreviewMulti(t, i);

				double rScaled = rLinear * multi[0];
				double gScaled = gLinear * multi[1];
				double bScaled = bLinear * multi[2];

				// normalize
				double max = rScaled;
				if (gScaled > max) {
					max = gScaled;
				}
				if (bScaled > max) {
					max = bScaled;
				}
				// After scaling, the largest channel is 1, and a neutral result has all three at
				// 1; the distance below measures how far from neutral the pixel is.
				rScaled /= max;
				gScaled /= max;
				bScaled /= max;

				// calculate distance to white in 3D rgb space, assuming max 1
				double rsq = Math.pow(1 - rScaled, 2);
				double gsq = Math.pow(1 - gScaled, 2);
				double bsq = Math.pow(1 - bScaled, 2);
				double diff = Math.sqrt(rsq + gsq + bsq);
				// Strict comparison keeps the first grid point on ties. For a black pixel every
				// distance is NaN, so the first point, 2000 and -150, is returned.
				if (lastDiff < 0 || diff < lastDiff) {
					lastDiff = diff;
					bestT = t;
					bestTint = i;
				}
			}

		}
		return new int[] {
				bestT, bestTint
		};
	}

	public float[] getPreviewMulti(final int camTempValue, final int tintValue) {
		// A temperature of 0 or less yields neutral multipliers 1, 1, 1.
		if (camTempValue <= 0) {
			return new float[] {
					1, 1, 1
			};
		}

		// hard caps
		int tintClamp = tintValue;
		if (tintClamp < -150) {
			tintClamp = -150;
		} else if (tintClamp > 150) {
			tintClamp = 150;
		}

		// dampen the green multiplier
		double g = tintToGreen(tintClamp);
		// The green effect is weakened: a tint of -20 (green 1.4) becomes 1.1, and a tint of 64
		// (green ≈ 0.799) becomes ≈ 0.920.
		if (g > 1) {
			g = 1 + (g - 1) * 0.25;
		} else {
			g = 1 + -(1 - g) * 0.4;
		}

		// Must run before the camwb_* fields are read below, since it sets them from the current
		// applied and daylight multipliers.
		estimateTemperatureTint(appliedMultiplier);

		// Compute new RGB point for the image with adjusted temperature
		double[] chroma = cctToRgb(camTempValue);

		double r = camRgb[0][0] * chroma[0] + camRgb[0][1] * chroma[1] + camRgb[0][2] * chroma[2];
		double g0 = camRgb[1][0] * chroma[0] + camRgb[1][1] * chroma[1] + camRgb[1][2] * chroma[2];
		double b = camRgb[2][0] * chroma[0] + camRgb[2][1] * chroma[1] + camRgb[2][2] * chroma[2];

		// Unlike getDcrawMulti, the reference here is the camera white balance relative to
		// daylight, and green is adjusted after the division rather than in the modeled light.
		r = camwb_red / r;
		g0 = camwb_green / g0;
		b = camwb_blue / b;

		g0 = g0 / g;

		// Scaled so the three channels average 1, not so the largest is 1.
		final double avg = (r + g0 + b) / 3.0d;
		return new float[] {
				(float) (r / avg), (float) (g0 / avg), (float) (b / avg)
		};

	}

	/**
	 * Get the existing XMP sidecar. Remeber this isn't set out if loaded via
	 * cache or netcache, so need to get from local filesystem
	 * 
	 * @return
	 */
	public XmpSidecar getXMP() {
		return this.xmp;
	}

	/**
	 * transient, so it is not serialized and must be set again after loading.
	 */
	public transient XmpSidecar xmp;

	public void setXMP(final XmpSidecar xmpSidecar) {
		this.xmp = xmpSidecar;
	}

	/**
	 * Return whether this DCRAW object is valid and non-corrupt
	 */
	public boolean isValid() {
		// A missing applied multiplier is reported without caching, so a later check can still
		// succeed once it is set.
		if (appliedMultiplier == null) {
			return false;
		}

		if (isValid != null) {
			return isValid;
		}
		Log.d("libraw", "cam applied " + appliedMultiplier[0] + " " + appliedMultiplier[1] + " " + appliedMultiplier[2]);
		Log.d("libraw", "daylight " + daylightMultiplier[0] + " " + daylightMultiplier[1] + " " + daylightMultiplier[2]);
		Log.d("libraw", "matrix part 1 " + camRgb[0][0] + " " + camRgb[0][1] + " " + camRgb[0][2]);
		Log.d("libraw", "matrix part 2 " + camRgb[1][0] + " " + camRgb[1][1] + " " + camRgb[1][2]);

		// corrupt? matrix starts off zeroed
		float sum = 0;
		// Sums all 12 camRgb entries; a sum of exactly zero is treated as an unfilled matrix.
		for (int r = 0; r < camRgb.length; r++) {
			for (int i = 0; i < camRgb[r].length; i++) {
				sum += camRgb[r][i];
			}
		}
		if (sum == 0) {
			isValid = false;
			return false;
		}

		// sanity check white fail; happens w/ corrupt data
		float[] cool = getDcrawMulti(2000, 0);
		float[] hot = getDcrawMulti(50000, 0);
		for (int i = 0; i < 3; i++) {
			if (cool[i] < 0 || hot[i] < 0) {
				isValid = false;
				return false;
			}
		}

		// NaN check
		isValid = !Float.isNaN(daylightMultiplier[0]);
		return isValid;

	}
}
