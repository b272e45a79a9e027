/*
 * Manages an image's edit settings stored as an XMP DOM document: it locates the XMP data (a
 * sidecar next to the image, a copy in app storage, or XMP embedded in the image), parses it, and
 * writes it back. Construction sets the file paths and then parses, so getters read from the
 * loaded document. Raw white balance info and lens profile data are loaded lazily, cached in
 * fields, and decide which tags the white balance getters and setters use. Virtual copies are
 * separate sidecars whose names carry a numeric suffix, selected by copyId.
 */
package com.elrelia.component.xmp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.exif.Location;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.dcraw.DCRawInfo;
import com.elrelia.lensfun.Camera;
import com.elrelia.lensfun.Lens;
import com.elrelia.lensfun.LensFunDB;
import com.elrelia.lensfun.LensInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

@SuppressWarnings("WeakerAccess")
public class XMPInterface extends XMPSimpleInterface {
	/**
	 * Fallback names for the five user labels, read by getUserLabels under the keys labelId0 to
	 * labelId4.
	 */
	private static final String[] DEFAULT_LABEL_NAMES = {"Red", "Yellow", "Green", "Blue", "Purple"};
	private static final String XMP_PROCESS_VERSION = "1.0";
	/**
	 * Copy ids run from 1 to MAX_COPIES - 1: getAllCopies scans only that range, and
	 * virtualCopyLimitReached reports true once the next free id reaches this value.
	 */
	private static final int MAX_COPIES = 20;


	/**
	 * Read column by column in whitebalanceFactor: output channel i is the sum over j of
	 * XYZ_TO_RGB[j][i] times xyz[j].
	 */
	private static final float[][] XYZ_TO_RGB = {
		{3.24071F, -0.969258F, 0.0556352F},
		{-1.53726F, 1.87599F, -0.203996F},
		{-0.498571F, 0.0415557F, 1.05707F}};

	/**
	 * Loaded lazily by getExif when no Exif was passed in.
	 */
	private Exif exif;
	protected Context context;
	/**
	 * Stored only when an original file is given; when true, getWbInfo returns null instead of
	 * reading raw data from the image.
	 */
	private boolean quick;
	/**
	 * Current crop; parse and parseString replace it with the values read from the document, and
	 * writeCrop copies it back into the document on save.
	 */
	private XMPCropInfo crop;
	private ExtendedFile originalFile;
	private ExtendedFile xmpFile;
	/**
	 * Set only by setId and the constructors; 0 means the primary edit, any other value selects
	 * the sidecar with suffix "-id".
	 */
	private int flags;
	private SharedPreferences preferences;
	private Camera camera;
	private Lens lens;

	/**
	 * Cached result of hasLensProfile; a non-null value stops any further database lookup until
	 * setLensProfileName clears it.
	 */
	private LensInfo lensInfo;
	private int copyId = 0;

	/**
	 * Guarded by the synchronized getWbInfo; wbLoaded records that a load was attempted, so a
	 * failed load is not retried until resetWhitebalance(false) clears both.
	 */
	private DCRawInfo wbInfo = null;

	private boolean wbLoaded = false;

	/**
	 * Sets the fields but never parses, so the document stays unset until the caller supplies XML,
	 * as newInstance does.
	 */
	private XMPInterface(Context context, ExtendedFile file) {
		lensInfo = null;
		lens = null;
		setConstructorValues(context, file, null, 0);
	}

	/**
	 * Opens virtual copy id of the file, reading the sidecar with suffix "-id".
	 */
	public XMPInterface(Context context, ExtendedFile file, int id) {
		lensInfo = null;
		lens = null;
		prepare(context, file, null, false, null, id);
	}

	public XMPInterface(Context context, ExtendedFile file, Exif exif, boolean quick) {
		lensInfo = null;
		lens = null;
		prepare(context, file, exif, quick, null, 0);
	}

	/**
	 * Builds the document from the given XMP text, leaving the files on disk unread.
	 */
	public XMPInterface(Context context, ExtendedFile file, String xml) {
		lensInfo = null;
		lens = null;
		prepare(context, file, null, false, xml, 0);
	}

	public XMPInterface(Context context, ExtendedFile file, boolean quick) {
		lensInfo = null;
		lens = null;
		prepare(context, file, null, quick, null, 0);
	}

	/**
	 * Drops the sign and uses a comma as decimal separator, matching what getGPS parses; -12.25
	 * becomes "12,25".
	 */
	private String formatGPS(double value) {
		String result = "" + Math.abs(value);
		result = result.replace(".", ",");
		return result;
	}

	/**
	 * Parses the bundled minimal_xmp.txt asset and installs it as the current document as a side
	 * effect; unless keepWb is set it also clears the edit values. Returns null if the asset
	 * cannot be read or parsed.
	 */
	private Document getEmptyXML(boolean keepWb) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream stream = getXMPAsset("minimal_xmp.txt");
			Document doc = builder.parse(stream);
			stream.close();
			setDocument(doc);
			if (!keepWb) {
				resetEdits();
			}
			return getDocument();
		} catch (Exception ignored) {
			return null;
		}
	}




	/**
	 * The final character is the hemisphere letter and is dropped: "48,5N" gives 48.5 and "12,25W"
	 * gives -12.25. An empty or non-numeric value throws, which getGPSPosition catches.
	 */
	private double getGPS(String value) {
		double sign = 1F;
		if (value.endsWith("S") || value.endsWith("W")) {
			sign = -1F;
		}
		double result = Double.parseDouble(value.substring(0, value.length() - 1).replace(",", "."));
		return sign * result;
	}

	/**
	 * Returns the lowest id from 1 upward whose copy file does not exist; with copies 1 and 2
	 * present it returns 3 even if copy 5 exists. This is the id a new virtual copy takes.
	 */
	private int getHighestCopyId() {
		int id = 1;
		while (getXMPFileWithCopy(id).exists()) {
			id++;
		}
		return id;
	}


	/**
	 * Returns the position of the first user label equal to label, or -1 when none matches.
	 */
	public static int getLabelId(SharedPreferences preferences, String label) {
		int labelId = 0;
		for (String actLabel : getUserLabels(preferences)) {
			if (actLabel.equals(label)) {
				return labelId;
			}
			labelId++;
		}
		return -1;
	}

	private ExtendedFile getLocalXMP() {
		return getLocalXMPLocation(context, getXMPFileWithCopy(copyId));
	}

	/**
	 * Maps a file to a name inside the app's "xmp" external files folder by replacing every slash
	 * in its string form with an underscore, so "a/b.xmp" becomes "a_b.xmp".
	 */
	public static ExtendedFile getLocalXMPLocation(Context context, ExtendedFile file) {
		return new ExtendedFile(new File(context.getExternalFilesDir("xmp"), file.toString().replace("/", "_")), context);
	}

	public static String[] getUserLabels(SharedPreferences preferences) {
		String[] result = new String[5];
		for (int id = 0; id < 5; id++) {
			result[id] = preferences.getString("labelId" + id, DEFAULT_LABEL_NAMES[id]);
		}
		return result;
	}

	/**
	 * Raw white balance data is read from the image at most once per load cycle; later calls
	 * return the cached value or, after a failed read, null without reading again.
	 */
	private synchronized DCRawInfo getWbInfo() {
		DCRawInfo result = wbInfo;
        if (result == null) {
            // Quick mode returns before wbLoaded is set, so a later non-quick call could still
            // load.
            if (quick) {
				return null;
			}

            if (!wbLoaded && originalFile != null) {
                result = DCRawInfo.getFromFile(context, originalFile);
                wbInfo = result;
                if (wbInfo != null) {
					wbInfo.setXMP(this);
				}
            }
			wbLoaded = true;
            return wbInfo;
        }

        return result;
	}

	/**
	 * Brute-force search for the temperature and tint whose computed multipliers are closest in
	 * Euclidean distance to multis: temperatures 2000 to below 20000 in steps of 5 and tints 0 to
	 * below 6 in steps of 0.05, about 3600 × 120 evaluations. Ties keep the first pair found, so
	 * the lower temperature and tint win. Returns {temperature, tint}.
	 */
	public static float[] getWhitebalanceForMultipliers(float[] multis) {
		float correctTemp = 2000F;
		float correctTint = 0F;
		float minDiff = 0F;
		float[] result = null;

		while (correctTemp < 20000F) {
			correctTint = 0F;
			while (correctTint < 6F) {
				float[] curWb = whitebalanceFactor(correctTemp, correctTint);

				float diff = (float) Math.sqrt(
						Math.pow(curWb[0] - multis[0], 2F) +
						Math.pow(curWb[1] - multis[1], 2F) +
						Math.pow(curWb[2] - multis[2], 2F));

				if (result == null || minDiff > diff) {
					minDiff = diff;
					result = new float[] {correctTemp, correctTint};
				}
				correctTint += 0.05;
			}
			correctTemp += 5F;
		}
		return result;
	}

	/**
	 * Chooses where an image's XMP lives, for example a sidecar "IMG_1.xmp" beside "IMG_1.dng". An
	 * existing copy in app storage wins; otherwise the sidecar beside the image is used when that
	 * location is writable or reached by Uri, and app storage is used when it is not.
	 */
	public static ExtendedFile getXMPFile(Context context, ExtendedFile originalFile) {
		if (originalFile == null) {
			return  null;
		}
		String xmpName = originalFile.getNameWithoutExtension() + ".xmp";
		ExtendedFile result = new ExtendedFile(originalFile.getParentFile(), xmpName);

		if (result.toString() == null) {
			return null;
		}

		ExtendedFile remoteXMP = getLocalXMPLocation(context, result);
		if (remoteXMP.exists()) {
			return remoteXMP;
		}
		if (isXMPFileValid(originalFile)) {
			return result;
		} else {
			return remoteXMP;
		}
	}

	/**
	 * Parses in quick mode so that checking for edits does not read raw white balance data from
	 * the image.
	 */
	public static boolean hasAppliedEdits(Context context, ExtendedFile file) {
		XMPInterface xmp = new XMPInterface(context, file, true);
		return xmp.hasChanges();
	}

	/**
	 * True for Uri-based files or when the parent folder exists and is writable; false for null.
	 */
	public static boolean isXMPFileValid(ExtendedFile originalFile) {
		if (originalFile == null) {
			return false;
		}

		ExtendedFile folder = originalFile.getParentFile();
		return originalFile.isUri() || (folder != null && folder.canWrite());
	}


	/**
	 * When xml is given the files are not read at all. Otherwise parse is called with quick as its
	 * keepWb argument, so a quick load that falls back to the empty template keeps the edit values
	 * the template holds.
	 */
	private void prepare(Context context, ExtendedFile originalFile, Exif exif, boolean quick, String xml, int copyId) {
		setConstructorValues(context, originalFile, exif, copyId);
		if (xml != null) {
			fromXMPString(xml);
			return;
		}

		if (originalFile != null) {
			parse(quick);
			this.quick = quick;
		} else {
			parse(quick);
		}
	}

	/**
	 * Rewrites the sidecar without its xpacket wrapper so the DOM parser sees the inner XML; files
	 * without the wrapper are left untouched, and any failure, including a null or unreadable
	 * file, just returns.
	 */
	private void prepareXMLData() {
		String input;
		try {
			input = streamToString(xmpFile.getInputStream()).trim();
		} catch (Throwable ignored) {
			return;
		}
		input = removeXpacket(input);
		if (input == null) {
			return;
		}

		try {
			OutputStream stream = xmpFile.getOutputStream();
			stream.write(input.getBytes());
			stream.close();
		} catch (Throwable ignored) {}
	}

	/**
	 * Missing tags fall back to a full, unrotated frame: edges 0 and 1, angle 0, orientation 0, no
	 * aspect constraint.
	 */
	private XMPCropInfo readCrop() {
		float top = getNodeValue("crs:CropTop", 0F);
		float right = getNodeValue("crs:CropRight", 1F);
		float bottom = getNodeValue("crs:CropBottom", 1F);
		float left = getNodeValue("crs:CropLeft", 0F);
		float angle = getNodeValue("crs:CropAngle", 0F);
		int orientation = getNodeValue("tiff:Orientation", 0);
		float constrainX = getNodeValue("crs:CropConstrainX", 0F);
		float constrainY = getNodeValue("crs:CropConstrainY", 0F);

		XMPCropInfo result = new XMPCropInfo(context, left, right, top, bottom, angle, orientation);
		result.setConstrain(constrainX, constrainY);
		return result;
	}

	/**
	 * A missing tag or a node without a parent is silently ignored, so removing an absent tag is
	 * harmless.
	 */
	private void removeTag(String tag, int mode) {
		try {
			Node node = getElementByTag(tag, mode);
			node.getParentNode().removeChild(node);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Returns the text between the end of the first "?>" and "<?xpacket end", trimmed, so
	 * "<?xpacket begin="a"?><x:xmpmeta/><?xpacket end="w"?>" yields "<x:xmpmeta/>". Returns null
	 * when the input is null or does not start with the wrapper, which callers treat as "no
	 * wrapper".
	 */
	private String removeXpacket(String xml) {
		if (xml == null) {
			return null;
		}
		String result = xml.trim();
		final String beginXPacket = "<?xpacket begin=";
		final String endXPacket = "<?xpacket end";
		if (result.startsWith(beginXPacket)) {
			int begin = result.indexOf("?>") + 2;
			int end = result.indexOf(endXPacket);
			result = result.substring(begin, end);
			return result.trim();
		}
		return null;
	}


	/**
	 * Copies the serialized settings onto the XMP location of newOriginal and saves them there,
	 * using that file's own save rules.
	 */
	public static void saveTo(XMPInterface xmp, ExtendedFile newOriginal) {
		XMPInterface newCopy = new XMPInterface(xmp.context, newOriginal, false);
		newCopy.fromXMPString(xmp.toXMPString());
		newCopy.save();
	}

	private void setConstructorValues(Context context, ExtendedFile originalFile, Exif exif, int copyId) {
		this.context = context;
		this.originalFile = originalFile;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.crop = new XMPCropInfo(context);
		this.exif = exif;
		this.copyId = copyId;
		// Must run last, because the XMP location depends on both context and originalFile.
		this.xmpFile = getXMPFile(context, originalFile);
	}

	/**
	 * Decodes the whole stream as UTF-8 in 1024-character chunks and closes it; returns an empty
	 * string for a null stream or any read error.
	 */
	public static String streamToString(InputStream in) {
		if (in == null) {
			return "";
		}
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(
					new InputStreamReader(in, StandardCharsets.UTF_8));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			in.close();
		} catch (Throwable ignored) {
			return "";
		}
		return writer.toString();
	}

	private void updateWbMultipliers() {
	}

	/**
	 * A document counts as valid only when it contains at least one element.
	 */
	private boolean validateXML(Document doc) {
		return doc != null && doc.getElementsByTagName("*").getLength() > 0;
	}




	/**
	 * Converts a colour temperature and a tint divisor into normalized RGB multipliers. x comes
	 * from a cubic in 1/T with three temperature ranges, y from a quadratic in x, and the point is
	 * scaled to Y = 1 before the matrix product. The green channel is divided by tint, then all
	 * channels are inverted, so a tint below 1 lowers the green multiplier. Dividing by a blend of
	 * 20% of the mean and 80% of the minimum keeps the smallest multiplier close to 1.
	 */
	private static float[] whitebalanceFactor(float temperature, float tint) {
		float x = 0F;
		float y = 0F;

		if (temperature <= 4000F) {
			x = 2.7475E8F /(temperature * temperature * temperature) - 985.98E3F /(temperature * temperature) + 1174.44F /temperature + 0.145986F;
		} else if (temperature <= 7000F) {
			x = -4.6070E9F /(temperature * temperature * temperature) + 2.96780E6F /(temperature * temperature) + 99.11F /temperature + 0.244063F;
		} else {
			x = -2.0064E9F /(temperature * temperature * temperature) + 1.90180E6F /(temperature * temperature) + 247.48F /temperature + 0.237040F;
		}

		y = -3 * x * x + 2.87F * x - 0.275F;


		float[] xyz = new float[] {
				x / y,
				1.0F,
				(1 - x - y) / y
		};

		float[] rgb = new float[3];
		for (int LP1 = 0; LP1 < 3; LP1++) {
			rgb[LP1] = XYZ_TO_RGB[0][LP1] * xyz[0] + XYZ_TO_RGB[1][LP1] * xyz[1] + XYZ_TO_RGB[2][LP1] * xyz[2];
		}

		rgb[1] /= tint;

		rgb[0] = 1 / rgb[0];
		rgb[1] = 1 / rgb[1];
		rgb[2] = 1 / rgb[2];

		final float euclid = (rgb[0] + rgb[1] + rgb[2]) / 3F * 0.2F + Math.min(Math.min(rgb[0], rgb[1]), rgb[2]) * 0.8F;
		rgb[0] = rgb[0] / euclid;
		rgb[1] = rgb[1] / euclid;
		rgb[2] = rgb[2] / euclid;
		return rgb;
	}


	/**
	 * Maps the stored scaled values to a Kelvin temperature and a tint divisor. A positive
	 * temperature grows cubically: 0.5 gives 6500 + 0.125 × 90000 = 17750 K and 1.0 gives 96500 K.
	 * A negative one is linear: -0.5 gives 6500 - 2250 = 4250 K. A tint of 0.2 gives divisor 0.8
	 * and -0.2 gives 1.2.
	 */
	public static float[] xmpWhitebalanceValues(double temperature, double tint) {
		float realTemp = 0F;
		float realTint = 0F;

		if (temperature > 0F) {
			realTemp = (float) (6500F + temperature * temperature * temperature * 90000);
		} else {
			realTemp =(float) (6500F + 4500 * temperature);
		}

		realTint = (float) (1 -tint);
		if (tint < 0F) {
			realTint = (float) (1 + Math.abs(tint));
		}

		return whitebalanceFactor(realTemp, realTint);
	}



	/**
	 * Round-trips through the XMP string, so the clone shares no DOM with this instance. The raw
	 * white balance info is handed over, which loads it first if needed, so the clone never reads
	 * the image again.
	 */
	@Override
	public XMPInterface clone() {
		XMPInterface result;
		result = new XMPInterface(context, getOriginalFile(), toXMPString());
		result.lastChange = lastChange;
		result.setWbInfo(getWbInfo());
		return result;
	}

	/**
	 * The copy takes the next free copy id but is not written until save is called.
	 */
	public XMPInterface createVirtualCopy(String name) {
		XMPInterface result = clone();
		result.setId(getHighestCopyId());
		result.setVirtualCopyName(name);
		return result;
	}

	/**
	 * Equal when both point at the same XMP file and serialize to identical XMP text; other must
	 * not be null.
	 */
	public boolean equals(XMPInterface other) {
		return other.xmpFile.equals(xmpFile) && other.toXMPString().equals(toXMPString());
	}

	/**
	 * Reads the first 18 semicolon-separated fields in the order toString writes them, after
	 * resetting all edits. Empty fields are skipped. A parse error stops at that field and leaves
	 * the earlier ones applied. split drops trailing empty fields, and the resulting index error
	 * is caught the same way. White balance and tint are stored in the non-raw photomate tags.
	 */
	public void fromString(String edits) {
		String[] split = edits.split(";");
		reset(false);
		try {
			if (!split[  0].equals("")) { setBrightness(Integer.parseInt(split[ 0])); }
			if (!split[  1].equals("")) { setContrast(Integer.parseInt(split[ 1])); }
			if (!split[  2].equals("")) { setExposure(Float.parseFloat(split[2])); }
			if (!split[  3].equals("")) { setClarity(Integer.parseInt(split[ 3])); }
			if (!split[  4].equals("")) { setSaturation(Integer.parseInt(split[ 4])); }
			if (!split[  5].equals("")) { setLuminance(Integer.parseInt(split[ 5])); }
			if (!split[  6].equals("")) { setWhitebalance((int) Integer.parseInt(split[ 6]), false);}
			if (!split[  7].equals("")) { setTint(Integer.parseInt(split[ 7]), false);}
			if (!split[  8].equals("")) { setShadows(Integer.parseInt(split[ 8])); }
			if (!split[  9].equals("")) { setLights(Integer.parseInt(split[ 9])); }
			if (!split[10].equals("")) { setVibrance(Integer.parseInt(split[10])); }
			if (!split[11].equals("")) { setVignetteAmount(Integer.parseInt(split[11])); }
			if (!split[12].equals("")) { setVignetteMidpoint(Integer.parseInt(split[12])); }
			if (!split[13].equals("")) { setLensDistortion(Integer.parseInt(split[13])); }
			if (!split[14].equals("")) { setPerspectiveScale(Integer.parseInt(split[14])); }
			if (!split[15].equals("")) { setColorNoiseReduction(Integer.parseInt(split[15])); }
			if (!split[16].equals("")) { setSharpness(Integer.parseInt(split[16])); }
			if (!split[17].equals("")) { setSharpenRadius(Float.parseFloat(split[17])); }
		} catch (Throwable ignored) {}
	}

	public void fromXMPString(String xmp) {
		setDocument(parseString(xmp));
	}

	/**
	 * Builds a fully parsed instance for each existing copy file with id 1 to MAX_COPIES - 1; gaps
	 * in the numbering are skipped.
	 */
	public List<XMPInterface> getAllCopies() {
		List<XMPInterface> result = new ArrayList<>();
		for (int i = 1; i < MAX_COPIES; i++) {
			ExtendedFile f = getXMPFileWithCopy(i);
			if (f.exists()) {
				result.add(new XMPInterface(context, originalFile, i));
			}
		}
		return result;
	}

	public int getCopyId() {
		return copyId;
	}

	public XMPCropInfo getCrop() {
		return crop;
	}

	/**
	 * Camera tint from the raw data, or 0 when no raw info is available.
	 */
	public int getDefaultTint() {
		try {
			return getWbInfo().getCamTint();
		} catch (Throwable ignored) {
			return 0;
		}
	}

	public int getDefaultWhitebalance() {
		try {
			return getWbInfo().getCamTemperature();
		} catch (Throwable ignored) {
			return 0;
		}
	}


	/**
	 * Reads the Exif on first use and links it to this XMP and the raw size info. If an exception
	 * occurs the field may stay null, and the read is retried on the next call.
	 */
	public Exif getExif() {
		if (exif == null) {
			try {
				exif = ExifFactory.readFromFile(context, originalFile, false);
				exif.setXMP(this);
				exif.setSize(getWbInfo());
			} catch (Exception ignored) {
			}
		}
		return exif;
	}

	/**
	 * Reads fresh from the image each call; " a; ;b" gives [a, b], and any failure gives an empty
	 * list.
	 */
	@Override
	protected ArrayList<String> getExifKeywords() {
		try {
			String exifKeywords = ExifFactory.readFromFile(context, originalFile, false).getKeywords();
			String[] keywordArray = exifKeywords.split(";");
			ArrayList<String> result = new ArrayList<>(keywordArray.length);
			for (String s : keywordArray) {
				s = s.trim();
				if (!s.equals("")) {
					result.add(s);
				}
			}
			return result;
		} catch (Throwable ignored) {
			return new ArrayList<>();
		}
	}

	/**
	 * Returns null when either coordinate is missing or malformed.
	 */
	public Location getGPSPosition() {
		try {
			double latitude = getGPS(getNodeValue("exif:GPSLatitude", ""));
			double longitude = getGPS(getNodeValue("exif:GPSLongitude", ""));
			return new Location(latitude, longitude);
		} catch (Throwable ignored) {
			return null;
		}
	}


	public int getLabelId() {
		return getLabelId(preferences, getLabel());
	}

	/**
	 * Runs the lazy lens lookup first; lens may be set even when no LensInfo could be built.
	 */
	public Lens getLens() {
		hasLensProfile();
		return lens;
	}

	@Override
	public LensInfo getLensInfo() {
		hasLensProfile();
		return lensInfo;
	}

	public String getLensProfileName() {
		return getNodeValue("crs:LensProfileName", "");
	}

	@Override
	public LivePreview getLivePreview(final ExtendedImageView imageView) {
		return null;
	}

	public ExtendedFile getOriginalFile() {
		return originalFile;
	}

	public XMPInterface getOriginalXmp() {
		return new XMPInterface(context, originalFile, false);
	}

	/**
	 * Reads crs:Tint when raw white balance data is valid and photomate:Tint otherwise, so the tag
	 * written by setTint must match the current raw state. A leading "+" is removed ("+12" gives
	 * 12); any read or parse failure yields the camera default.
	 */
	public int getTint() {
		int result = getDefaultTint();
		try {
			String value;
			if (hasRawWhitebalance()) {
				value = findNode("crs:Tint").getTextContent();
			} else {
				value = findNode("photomate:Tint").getTextContent();
			}
			if (value.startsWith("+")) {
				value = value.substring(1);
			}
			result = Integer.parseInt(value);
		} catch (Exception ignored) {
		}
		return result;
	}

	public String getVirtualCopyName() {
		return getNodeValue("photomate:VirtualCopyName", "");
	}

	/**
	 * Same tag choice as getTint, but a stored 0 also falls back to the camera temperature, so 0
	 * never means "no change" on raw files.
	 */
	public int getWhitebalance() {
		int defaultWhitebalance = getDefaultWhitebalance();

		int result;
		try {
			String value;
			if (hasRawWhitebalance()) {
				value = findNode("crs:Temperature").getTextContent();
			} else {
				value = findNode("photomate:WhiteBalance").getTextContent();
			}
			if (value.startsWith("+")) {
				value = value.substring(1);
			}
			result = Integer.parseInt(value);
			if (result == 0) {
				result = defaultWhitebalance;
			}
		} catch (Exception ignored) {
			result = defaultWhitebalance;
		}
		return result;
	}

	@Override
	public float[] getWhitebalanceMultiplier(int rotation) {
		float[] result = null;
		if (hasRawWhitebalance()) {
			if (rotation == 1) {
				result = getWhitebalanceRaw().getPreviewMulti(getWhitebalance(), getTint());
			} else if (rotation == 2) {
				result = getWhitebalanceRaw().getDcrawPreviewMulti(getWhitebalance(), getTint());
			} else {
				result = getWhitebalanceRaw().getDcrawMulti(getWhitebalance(), getTint());
			}
		} else {
			if (getWhitebalance() != 0 || getTint() != 0) {
				result = xmpWhitebalanceValues(getWhitebalance() / 1000F, getTint() / 150F);
			}
		}
		return result;
	}

	public DCRawInfo getWhitebalanceRaw() {
		return getWbInfo();
	}

	@Override
	protected InputStream getXMPAsset(String name) throws IOException {
		return context.getAssets().open(name);
	}

	/**
	 * Copy 0 is the base file itself; copy 3 of "IMG_1.xmp" is "IMG_1-3.xmp" in the same folder.
	 * Returns null when no XMP location could be determined.
	 */
	public ExtendedFile getXMPFileWithCopy(int id) {
		if (xmpFile == null) {
			return null;
		}

		if (id == 0) {
			return xmpFile;
		} else {
			return new ExtendedFile(xmpFile.getParentFile(), xmpFile.getNameWithoutExtension() + "-" + id + "." + xmpFile.getFileExtension());
		}
	}

	public boolean hasCameraInfo() {
		hasLensProfile();
		return camera != null;
	}

	@Override
	protected boolean hasCrop() {
		return getCrop().isCropped();
	}




	/**
	 * Runs the lensfun lookup only while no LensInfo is cached, so failures are retried on each
	 * call. A lens profile name stored in the XMP takes precedence over the name derived from the
	 * Exif. Aperture and focal length from the Exif select the LensInfo.
	 */
	@Override
	public boolean hasLensProfile() {
		if (lensInfo != null) {
			return true;
		}
		try {
			Exif exif = getExif();
			String lensProfile = null;
			String setLens = getLensProfileName();
			if (!setLens.equals("")) {
				lensProfile = setLens;
			}
			LensFunDB db = new LensFunDB(context);
			camera = db.getCameraFromExif(exif);
			lens = db.getLensFromExif(exif, lensProfile);
			lensInfo = lens.getInfo(exif.getAperture(), exif.getFocalValue());
		} catch (Exception ignored) {}
		return !(lensInfo == null);
	}


	/**
	 * True when any of rating, keywords, GPS position or label is present.
	 */
	public boolean hasMetaInformation() {
		return getRating() != 0 || getKeywords() != null || getGPSPosition() != null || !getLabel().equals("");
	}

	@Override
	public boolean hasRawWhitebalance() {
		return getWbInfo() != null && getWbInfo().isValid();
	}

	/**
	 * For raw files, small differences from the camera values do not count: camera 5200 K with
	 * 5240 K set is unchanged, and a tint difference of 1 is ignored. Non-raw files count any
	 * non-zero value.
	 */
	@Override
	protected boolean hasWhitebalanceAdjustments() {
		if (hasRawWhitebalance()) {
			return Math.abs(getWbInfo().getCamTemperature() - getWhitebalance()) > 50 ||
			Math.abs(getWbInfo().getCamTint() - getTint()) > 1;
		} else {
			return getWhitebalance() != 0 || getTint() != 0;
		}
	}

	public boolean isCopy() {
		return copyId != 0;
	}

	@Override
	protected boolean isRaw() {
		return isDecodedRaw || hasRawWhitebalance();
	}

	public boolean isXMPValid() {
		return isXMPFileValid(originalFile);
	}

	/**
	 * Uses the non-parsing constructor and then loads the serialized document, so the files are
	 * not read again. With keepWb the cached raw and lens info are carried over, which avoids
	 * reloading them from the image.
	 */
	public XMPInterface newInstance(boolean keepWb) {
		XMPInterface result = new XMPInterface(context, originalFile);
		result.setId(copyId);
		if (keepWb) {
			result.wbInfo = getWbInfo();
			result.wbLoaded = wbLoaded;
			result.lensInfo = getLensInfo();
		}
		result.fromXMPString(toXMPString());
		result.lastChange = lastChange;
		return result;
	}

	@Override
	public void parse(boolean keepWb) {
		Document doc = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			// Must run before parsing so a sidecar wrapped in an xpacket is stored as plain XML
			// first.
			prepareXMLData();

			ExtendedFile file = getXMPFileWithCopy(copyId);
			boolean emptyXml = file == null || !file.exists();
			// The template is installed first as the default; it stays when there is no XMP
			// location at all.
			if (emptyXml) {
				doc = getEmptyXML(keepWb);
			}

			if (file != null) {
				if (!file.exists()) {
					// no sidecar file, fall back to the XMP data embedded in the image
					String input = ExifFactory.getXMPData(context, originalFile);
					String removedHeader = removeXpacket(input);
					if (removedHeader != null) {
						input = removedHeader;
					}
					if (input != null) {
						doc = parseString(input);
					}

				} else {
					doc = builder.parse(file.getInputStream());
				}
			}
			if (!validateXML(doc)) {
				doc = getEmptyXML(keepWb);
			}
		} catch (Exception exception) {
			doc = getEmptyXML(keepWb);
			exception.printStackTrace();
		}
		setDocument(doc);
		crop = readCrop();
		parseAllLayers();
	}

	/**
	 * Besides returning the document, installs it and re-reads the crop and layers; on failure it
	 * returns null and leaves the previous state unchanged.
	 */
	public Document parseString(String input) {
		DocumentBuilder builder;
		Document result = null;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			result = builder.parse(new ByteArrayInputStream(input.getBytes()));
			setDocument(result);
			crop = readCrop();
			parseAllLayers();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public void prepareExif() {
		getExif();
	}

	public void prepareWbReading(BitmapData input) {
		getWbInfo();
	}

	public void removeColorNoiseReduction() {
		removeTag("crs:ColorNoiseReduction", 1);
	}

	public void removeSharpness() {
		removeTag("crs:Sharpness", 1);
	}

	public void removeTint() {
		removeTag("photomate:Tint", 0);
		removeTag("crs:Tint", 1);
		updateWbMultipliers();
	}

	public void removeWhitebalance() {
		removeTag("crs:Temperature", 1);
		removeTag("photomate:WhiteBalance", 0);
		updateWbMultipliers();
	}

	public void reset() {
		reset(false);
	}

	/**
	 * Clears white balance, edits, curves, colours and layers, then records a reset entry as the
	 * last change.
	 */
	public void reset(boolean keepWb) {
		resetWhitebalance(keepWb);
		resetEdits();
		resetCurves();
		resetColors();
		resetLayers();
		lastChange = XMPHistoryInfo.resetInfo(null, 2);
	}

	public void resetCrop() {
		crop = new XMPCropInfo(context);
	}

	/**
	 * Without keepRaw the cached raw info is dropped, so the next access reads it from the image
	 * again.
	 */
	public void resetWhitebalance(boolean keepRaw) {
		if (!keepRaw) {
			wbInfo = null;
			wbLoaded = false;
		}
		removeWhitebalance();
		removeTint();
	}

	/**
	 * Writes the settings flags and crop into the document before serializing. A primary edit is
	 * first embedded into the image when the xmpJpgHeader preference allows it (true by default).
	 * Otherwise the sidecar is written, with the app storage copy as fallback. Returns whether any
	 * write succeeded.
	 */
	public boolean save() {
		try {
			create();
			writeCrop(getDocument());

			if (hasChanges()) {
				getElementByTag("crs:HasSettings", 1).setTextContent("True");
				getElementByTag("crs:AlreadyApplied", 1).setTextContent("False");
				setProcessVersion(getProcessVersion());
			} else {
				getElementByTag("crs:HasSettings", 1).setTextContent("False");
			}

			if (hasCrop()) {
				getElementByTag("crs:HasCrop", 1).setTextContent("True");
			}

			String xmp = getXMPAsString();
			if (xmp == null) {
				return false;
			}

			ExtendedFile remoteFile = getLocalXMP();

			boolean remoteSaved = false;
			if (!isCopy()) {
				if (preferences.getBoolean("xmpJpgHeader", true)) {
					remoteSaved = saveIntoJpg(originalFile);
					if (remoteSaved) {
						return true;
					}
				}
			}

			remoteSaved = getXMPFileWithCopy(copyId).writeString(xmp);

			if (!remoteSaved) {
				return remoteFile.writeString(xmp);
			} else {
				// getXMPFile prefers the app storage copy whenever it exists, so it is deleted
				// after a successful sidecar write to stop a stale copy from being loaded.
				remoteFile.delete();
				return remoteSaved;
			}
		} catch (Exception e) {
			Debug.log("xmp save error:", e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only local files are embedded into. On success both the sidecar and the app storage copy are
	 * deleted, so the next parse reads the embedded data.
	 */
	public boolean saveIntoJpg(ExtendedFile targetFile) {
		if (targetFile.isLocal()) {
			boolean result = ExifFactory.putXMPData(context, targetFile, this);
			if (result) {
				xmpFile.delete();
				getLocalXMP().delete();
				return true;
			}
		}
		return false;
	}

	public void setBitmapData(BitmapData data) {
		isDecodedRaw = data.isDecodedRaw();
	}

	void setCrop(XMPCropInfo info) {
		this.crop = info;
	}

	/**
	 * A new Exif resets the crop to the default state.
	 */
	public void setExif(Exif exif) {
		this.exif = exif;
		resetCrop();
	}

	/**
	 * Stores each coordinate as an absolute value with a comma decimal and a hemisphere letter, so
	 * latitude -33.5 becomes "33,5S".
	 */
	public void setGPSPosition(Location gpsLocation) {
		String latDirection = "N";
		if (gpsLocation.latitude < 0) {
			latDirection = "S";
		}
		String longDirection = "E";
		if (gpsLocation.longitude < 0) {
			longDirection = "W";
		}
		setValue("exif:ExifVersion", 7, "0230");
		setValue("exif:GPSLatitude", 7, "" + formatGPS(gpsLocation.latitude) + latDirection);
		setValue("exif:GPSLongitude", 7, "" + formatGPS(gpsLocation.longitude) + longDirection);
	}

	public void setId(int id) {
		copyId = id;
	}

	/**
	 * Clears the lens cache and resolves the new profile right away. If no LensInfo results, the
	 * stored name is cleared again and false is returned.
	 */
	@Override
	public boolean setLensProfileName(String name) {
		setValue("crs:LensProfileName", 1, name);
		lensInfo = null;
		lens = null;
		LensInfo test = getLensInfo();
		if (test == null) {
			setValue("crs:LensProfileName", 1, "");
		}
		return test != null;
	}

	/**
	 * process chooses the raw tag crs:Tint over photomate:Tint. The other tag is removed so that
	 * only one source exists, and getTint then reads whichever matches hasRawWhitebalance.
	 */
	public void setTint(int tint, boolean process) {
		if (process) {
			setValue("crs:Tint", 1, tint);
			removeTag("photomate:Tint", 0);
		} else {
			setValue("photomate:Tint", 0, tint);
			removeTag("crs:Tint", 1);
		}
		updateWbMultipliers();
	}

	public void setVirtualCopyName(String copyName) {
		setValue("photomate:VirtualCopyName", 1, copyName);
	}

	/**
	 * Also marks the info as loaded, so getWbInfo will not read the image even when wbInfo is
	 * null.
	 */
	public void setWbInfo(DCRawInfo wbInfo) {
		this.wbInfo = wbInfo;
		wbLoaded = true;
	}

	public void setWhitebalance(int whitebalance, boolean process) {
		if (process) {
			setValue("crs:Temperature", 1, whitebalance);
			removeTag("photomate:WhiteBalance", 0);
		} else {
			setValue("photomate:WhiteBalance", 0, whitebalance);
			removeTag("crs:Temperature", 1);
		}
		updateWbMultipliers();
	}

	/**
	 * Unlike setWbInfo this leaves wbLoaded untouched, so passing null allows getWbInfo to load
	 * from the image again.
	 */
	public void setWhitebalanceRaw(DCRawInfo wb) {
		this.wbInfo = wb;
	}

	/**
	 * The first 18 fields are the edits fromString reads. They are followed by the crop rectangle
	 * as left, right, top, bottom, then the angle and orientation, each ending with ";".
	 */
	@Override
	public String toString() {
		RectF rect = crop.getRect();
		return getBrightness() + ";"
		+ getContrast() + ";"
		+ getExposure() + ";"
		+ getClarity() + ";"
		+ getSaturation() + ";"
		+ getLuminance() + ";"
		+ getWhitebalance() + ";"
		+ getTint() + ";"
		+ getShadows() + ";"
		+ getLights() + ";"
		+ getVibrance() + ";"
		+ getVignetteAmount() + ";"
		+ getVignetteMidpoint() + ";"
		+ getLensDistortion() + ";"
		+ getPerspectiveScale() + ";"
		+ getColorNoiseReduction() + ";"
		+ getSharpness() + ";"
		+ getSharpenRadius() + ";"
		+ rect.left + ";"
		+ rect.right + ";"
		+ rect.top + ";"
		+ rect.bottom + ";"
		+ crop.getAngle() + ";"
		+ crop.getOrientation() + ";";
	}

	public boolean virtualCopyLimitReached() {
		return getHighestCopyId() >= MAX_COPIES;
	}

	/**
	 * Skips writing when neither the stored nor the current crop is cropped, so uncropped images
	 * get no crop tags. A crop that was removed still overwrites the stored values with the
	 * uncropped rectangle.
	 */
	@Override
	protected void writeCrop(Document document) {
		if (document == null) {
			return;
		}
		XMPCropInfo readInfo = readCrop();


		if (!readInfo.isCropped() && !crop.isCropped()) {
			return;
		}

		RectF rect = crop.getRect();
		getElementByTag("crs:CropTop", 1).setTextContent("" + rect.top);
		getElementByTag("crs:CropLeft", 1).setTextContent("" + rect.left);
		getElementByTag("crs:CropRight", 1).setTextContent("" + rect.right);
		getElementByTag("crs:CropBottom", 1).setTextContent("" + rect.bottom);
		getElementByTag("crs:CropAngle", 1).setTextContent("" + crop.getAngle());
		getElementByTag("crs:CropConstrainX", 1).setTextContent("" + crop.getConstrainWidth());
		getElementByTag("crs:CropConstrainY", 1).setTextContent("" + crop.getConstrainHeight());
		getElementByTag("tiff:Orientation", 4).setTextContent("" + crop.getOrientation());
	}
}
