package app.crop;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;

import app.compat.MaskLayer;

import app.curves.DocumentUtils;

import app.filebrowser.ExtendedFile;
import app.filebrowser.ImageMetadata;
import app.filebrowser.StorageUtils;

import app.geo.GeoPoint;

import org.apache.sanselan.common.byteSources.ByteSourceInputStream;

import app.holder.ClipboardHolder;

import app.lens.LensProfile;
import app.lens.MaskSettings;

import documents.FolderResolver;


import com.google.android.gms.internal.ads.ig0;
import org.apache.sanselan.Sanselan;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.activity.Gallery2;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.dcraw.DCRawInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmpSidecar extends RawSettings {

	public static final String[] colorLabels = new String[] {"Red", "Yellow", "Green", "Blue", "Purple"};

	public MaskSettings lensProfiles = null;
	public int sidecarIndex = 0;
	public DCRawInfo dcrawInfo = null;
	public boolean dcrawLoaded = false;
	/**
	 * True when an existing sidecar could not be checked or read.
	 * Then save() refuses to overwrite it.
	 */
	public boolean sidecarUnreadable = false;

	public static String[] loadLabels(SharedPreferences prefs) {
        String[] array = new String[5];
        for (int i = 0; i < 5; i++) {
            array[i] = prefs.getString("labelId" + i, colorLabels[i]);
        }
        return array;
    }

	public static double parseGpsCoordinate(String str) {
		float f = (str.endsWith("S") || str.endsWith("W")) ? -1.0f : 1.0f;
		return f * Double.parseDouble(str.substring(0, str.length() - 1).replace(",", "."));
	}

	public XmpSidecar(Context context, ExtendedFile file, boolean dcraw) {
		init(context, file, dcraw, null, 0);
	}

	public XmpSidecar(Context context, ExtendedFile file, String str) {
		init(context, file, false, str, 0);
	}

	public XmpSidecar() {}

	/**
	 * Returns the copy of a sidecar in the app's external "xmp" folder, named after the full path of the file.
	 * Sidecars of SMB files that were stored under their older name are renamed to the current one.
	 */
	public static ExtendedFile getXmpFile(Context context, ExtendedFile file) {
		File dir = context.getExternalFilesDir("xmp");
		String baseName = file.toString().replace("/", "_");

		// Find all associated legacy names for SMB files:
		if (file.isSmb()) {
			List<String> aliases = new ArrayList<>();
			// name built from the user, the password and the path, as older versions named the
			// file: smbUser://
			if (file.smbHandle != null && file.credentialKey != null && file.credentialKey.length() != 0) {
				String path = file.smbHandle.smbFile.getPath();
				String user = file.credentialKey;
				String password = StorageUtils.getCredentials(path).password;
				String key = (user != null) ? "smbUser://" + user + '\u0000' + password + '\u0000' + path : path;
				aliases.add(key.replace("/", "_"));
			}

			if (dir != null && !aliases.isEmpty()) {
				try {
					File newFile = new File(dir, baseName);
					if (!newFile.exists()) {
						for (String alias : aliases) {
							if (alias == null || alias.equals(baseName)) continue;
							File oldFile = new File(dir, alias);
							if (oldFile.isFile() && !newFile.exists()) {
								if (oldFile.renameTo(newFile)) {
									break;
								}
							}
						}
					}
				} catch (RuntimeException ignored) {}
			}
		}

		return new ExtendedFile(context, new File(dir, baseName));
	}

	public final void init(Context c, ExtendedFile file, boolean skipDcraw, String xml, int index) {
		context = c;
		sourceFile = file;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		crop = new CropRegion();
		exif = null;
		sidecarIndex = index;
		sidecarFile = findSidecar(c, file);

		if (xml != null) {
			loadXmpString(xml);
		} else {
			if (file == null) {
				loadDocument(skipDcraw);
			} else {
				loadDocument(skipDcraw);
				this.skipDcraw = skipDcraw;
			}
		}
	}

	public final ExtendedFile getSidecarFile(int index) {
		if (sidecarFile == null) return null;
		if (index == 0) return sidecarFile;
		return new ExtendedFile(sidecarFile.getParentFile(),
				sidecarFile.getBaseName() + "-" + index + "." + sidecarFile.getExtension());
	}

	public static ExtendedFile findSidecar(Context context, ExtendedFile file) {
		if (file == null) return null;
		String xmpName = file.getBaseName() + ".xmp";
		ExtendedFile xmpFile = new ExtendedFile(file.getParentFile(), xmpName);
		if (xmpFile.toString() == null) return null;
		ExtendedFile legacyFile = XmpSidecar.getXmpFile(context, xmpFile);
		if (legacyFile.exists() || !isWritable(file)) {
			return legacyFile;
		} else {
			return xmpFile;
		}
	}

	public static boolean isWritable(ExtendedFile file) {
		if (file == null) return false;
		ExtendedFile dir = file.getParentFile();
		if (file.isUriOnly()) return true;
		if (dir == null) return false;
		try {
			FolderResolver docFile = dir.documentFile;
			if (docFile != null) {
				switch (docFile.kind) {
					case 0:
						return DocumentUtils.canWrite(docFile.context, docFile.uri);
					default:
						return DocumentUtils.canWrite(docFile.context, docFile.uri);
				}
			} else if (dir.file != null) {
				return true;
			} else {
				ImageMetadata smbFile = dir.smbHandle;
				if (smbFile == null) {
					return true;
				}
				try {
					if (smbFile.exists()) {
						smbFile.beginOperation("canWrite");
						if (!smbFile.smbFile.canWrite()) {
							return false;
						}
					}
					return true;
				} catch (Exception e) {
					return true;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
			return false;
		}
	}

	public static String extractXmpPacket(String content) {
		if (content == null) return null;
		content = content.trim();
		if (!content.startsWith("<?xpacket begin=")) return null;
		int start = content.indexOf("?>") + 2;
		int end = content.indexOf("<?xpacket end");
		return content.substring(start, end).trim();
	}

	@Override
	public final void loadDocument(boolean skipDcraw) {
		Document d = null;
		ExtendedFile sidecar = null;
		Boolean connected = null;

		try {
			DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			// 1. Normalize
			normalizeSidecar();
			sidecar = getSidecarFile(this.sidecarIndex);

			// 2. Check whether the sidecar exists, null when that is unknown
			try {
				if (sidecar == null) {
					connected = false;
				} else {
					ImageMetadata smbFile = sidecar.smbHandle;
					if (smbFile == null) {
						connected = sidecar.exists();
					} else {
						try {
							connected = smbFile.exists();
						} catch (RuntimeException e2) {
							throw new IOException("could not check " + sidecar.getShortPath(), e2);
						}
					}
				}
			} catch (IOException iOException) {
				connected = null;
			}
			// 3. Load
			if (connected == null){
				this.sidecarUnreadable = true;
			}
			if (!Boolean.TRUE.equals(connected)) {
				d = createMinimalDocument(skipDcraw);
			}

			if (sidecar != null && connected != null) {
				if (!connected) {
					// no sidecar: read the XMP embedded in a JPEG
					ExtendedFile extendedFile = this.sourceFile;
					if (extendedFile.getMimeType().equals("image/jpeg")) {
						String xmpXml = null;
						try {
							InputStream is = new BufferedInputStream(extendedFile.openInputStream2());
							String path = extendedFile.toString();
							ByteSourceInputStream di = new ByteSourceInputStream(is, path);
							xmpXml = Sanselan.getXmpXml(di, null);
							is.close();
						} catch (Throwable th) {
							th.printStackTrace();
						}

						// If xmpXml is a packet, keep only its payload
						String cleanXml = extractXmpPacket(xmpXml);
						if (cleanXml != null) {
							xmpXml = cleanXml;
						}

						if (xmpXml != null) {
							d = parseXmp(xmpXml);
						}
					}
				} else {
					// parse the existing sidecar
					d = dBuilder.parse(sidecar.openInputStream2());
				}
			}
			if (d == null || d.getElementsByTagName("*").getLength() <= 0) {
				if (Boolean.TRUE.equals(connected) && sidecar.isSmb()) {
					this.sidecarUnreadable = true;
				}
				d = createMinimalDocument(skipDcraw);
			}}  catch (Exception e) {
			if (Boolean.TRUE.equals(connected) && sidecar != null && sidecar.isSmb()) {
				this.sidecarUnreadable = true;
			}
			d = createMinimalDocument(skipDcraw);
			e.printStackTrace();
		}
		this.document = d;
		crop = readCropSettings();
		refreshCorrections();
	}

	public final void loadXmpString(String xml) {
		document = parseXmp(xml);
	}

	public final Document parseXmp(String xml) {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes()));
			document = doc;
			crop = readCropSettings();
			refreshCorrections();
			return doc;
		} catch (Throwable th) {
			th.printStackTrace();
			return doc;
		}
	}

	public final Document createMinimalDocument(boolean skipDcraw) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream stream = openAsset("minimal_xmp.txt");
			Document doc = builder.parse(stream);
			stream.close();
			document = doc;
			if (!skipDcraw) {
				resetAll();
			}
			return document;
		} catch (Exception e) {
			return null;
		}
	}

	public final InputStream openAsset(String name) throws IOException {
		return context.getAssets().open(name);
	}

	@Override
	public final XmpSidecar clone() {
		XmpSidecar xmp = new XmpSidecar(context, sourceFile, toXmlString());
		xmp.lastEdit = lastEdit;
		xmp.dcrawInfo = getDcrawInfo();
		xmp.dcrawLoaded = true;
		return xmp;
	}

	public final XmpSidecar copy() {
		Context context2 = context;
		ExtendedFile fileEntry2 = sourceFile;
		XmpSidecar xmp2 = new XmpSidecar();
		xmp2.context = context2;
		xmp2.sourceFile = fileEntry2;
		xmp2.prefs = PreferenceManager.getDefaultSharedPreferences(context2);
		xmp2.crop = new CropRegion();
		xmp2.exif = null;
		xmp2.sidecarIndex = sidecarIndex;
		xmp2.sidecarFile = findSidecar(context2, fileEntry2);
		xmp2.dcrawInfo = getDcrawInfo();
		xmp2.dcrawLoaded = dcrawLoaded;
		loadMask();
		xmp2.lensProfile = lensProfile;
		xmp2.loadXmpString(toXmlString());
		xmp2.lastEdit = lastEdit;
		return xmp2;
	}

	public final GeoPoint getGpsLocation() {
		try {
			return new GeoPoint(parseGpsCoordinate(getText("exif:GPSLatitude")),
					parseGpsCoordinate(getText("exif:GPSLongitude")));
		} catch (Throwable ignored) {
			return null;
		}
	}

	public final int getTint() {
		// get the camera tint first
		int result = 0;
		try {
			result = getDcrawInfo().getCamTint();
		} catch (Throwable ignored) {
		}

		try {
			String text;
			if (hasValidDcraw()) {
				text = findNode("crs:Tint", null).getTextContent();
			} else {
				text = findNode("photomate:Tint", null).getTextContent();
			}
			if (text.startsWith("+")) {
				text = text.substring(1);
			}
			int parsedTint = Integer.parseInt(text);
			return parsedTint;
		} catch (Exception ignored) {
			return result;
		}
	}

	public final int getTemperature() {
		// get the camera temperature first, a stored value of 0 keeps it
		int result = 0;
		try {
			result = getDcrawInfo().getCamTemperature();
		} catch (Throwable ignored) {
		}

		try {
			String text;
			if (hasValidDcraw()) {
				text = findNode("crs:Temperature", null).getTextContent();
			} else {
				text = findNode("photomate:WhiteBalance", null).getTextContent();
			}
			if (text.startsWith("+")) {
				text = text.substring(1);
			}
			int parsedTemperature = Integer.parseInt(text);
			if (parsedTemperature != 0) {
				return parsedTemperature;
			}
		} catch (Exception ignored) {
		}
		return result;
	}

	public final float[] getPreviewMultipliers(int mode) {
		if (hasValidDcraw()) {
			return mode == 1 ? getDcrawInfo().getPreviewMulti(getTemperature(), getTint())
					: (mode == 2 ? getDcrawInfo().getDcrawPreviewMulti(getTemperature(), getTint())
					: getDcrawInfo().getDcrawMulti(getTemperature(), getTint()));
		} else if (getTemperature() == 0 && getTint() == 0) {
			return null;
		} else {
			final float temp = getTemperature() / 1000f;
			final float tint = getTint() / 150f;
			return computeWhiteBalance(temp, tint);
		}
	}

	@Override
	public final boolean setLensProfileName(String name) {
		setStringValue("crs:LensProfileName", 1, name);
		lensProfile = null;
		lensProfiles = null;
		loadMask();
		LensProfile profile = lensProfile;
		if (profile == null) {
			setStringValue("crs:LensProfileName", 1, "");
		}
		return profile != null;
	}

	@Override
	public final ArrayList<String> readSubjects() {
		try {
			String[] keywords = ExifFactory.readFromFile(context, sourceFile, false).getKeywords().split(";");
			ArrayList<String> list = new ArrayList<>(keywords.length);
			for (String keyword : keywords) {
				String trimmed = keyword.trim();
				if (!trimmed.equals("")) {
					list.add(trimmed);
				}
			}
			return list;
		} catch (Throwable th) {
			return new ArrayList<>();
		}
	}

	@Override
	public final boolean loadMask() {
		if (lensProfile != null) return true;
		try {
			Exif exif = getExif();
			String model = !getText("crs:LensProfileName").equals("") ? getText("crs:LensProfileName") : null;
			ClipboardHolder pesca = new ClipboardHolder(context, 16);
			try {
				lensInfo = pesca.findCamera(exif);
				MaskSettings profiles = pesca.findLens(exif, model);
				lensProfiles = profiles;
				lensProfile = profiles.parseCalibration(exif.getAperture(), exif.getFocalValue(), profiles.document);
			} finally {
				SQLiteClosable database = (SQLiteDatabase) pesca.getTarget();
				if (database != null) {
					try {
						database.close();
					} catch (Exception ignored) {
					}
					pesca.setTarget(null);
				}
			}
		} catch (Exception arp) {
		}
		if (lensProfile == null) return false;
		return true;
	}

	@Override
	public final MaskLayer createDrawer(ExtendedImageView view) {
		return null;
	}

	@Override
	public final boolean hasMaskEdits() {
		if (hasValidDcraw()) {
			return Math.abs(getDcrawInfo().getCamTemperature() - getTemperature()) > 50 || Math.abs(getDcrawInfo().getCamTint() - getTint()) > 1;
		} else {
			return getTemperature() != 0 || getTint() != 0;
		}
	}

	public final void writeFloats(String key, float[] values) {
		StringBuilder result = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					result.append(';');
				}
				result.append(values[i]);
			}
		}
		setStringValue(key, 0, result.toString());
	}

	public final void writeLensProfile() {
		try {
			setIntegerValue(0, 1, "photomate:LensProfileBaked");
			boolean hasProfile = loadMask();
			LensProfile profile = null;
			if (hasProfile) {
				loadMask();
				profile = lensProfile;
			}
			boolean hasCorrections = profile != null;
			setBooleanValue("photomate:LensProfileFound", hasCorrections, 0);
			writeFloats("photomate:LensProfileDistortionValues",
					profile != null && profile.hasDistortion ? new float[] {profile.distortionA, profile.distortionB, profile.distortionC} : null);
			writeFloats("photomate:LensProfileCaValues",
					profile != null && profile.hasTca ? new float[] {profile.tcaBr, profile.tcaCr, profile.tcaVr, profile.tcaBb, profile.tcaCb, profile.tcaVb} : null);
			writeFloats("photomate:LensProfileVignettingValues",
					profile != null && profile.hasVignetting ? new float[] {profile.vignettingK1, profile.vignettingK2, profile.vignettingK3} : null);
			setFloatValue("photomate:LensProfileScaleFactor", 0, profile == null ? 0 : profile.cropFactorRatio);
		} catch (Throwable th) {
			Log.d("lens", "baking the lens profile failed: " + th);
		}
	}

	@Override
	public final int getDefaultLuminanceMode() {
		try {
			return Gallery2.isFullVersion(context) ?
					Integer.parseInt(prefs.getString("developDefaultLuminanceMode", String.valueOf(0))) :
                    2;
		} catch (Throwable e) {
			return 0;
		}
	}

	@Override
	public boolean isHighQualityMode() {
		return hasSidecar || hasValidDcraw();
	}

	public final void reset(boolean removeUserProfiles) {
		clearWhiteBalance(removeUserProfiles);
		resetAll();
		resetCurves();
		for (int i = 0; i < 8; i++) {
			try {
				setOrRemoveText("0", findOrCreateNode(1, "crs:SaturationAdjustment" + HUE_NAMES[i]));
			} catch (Throwable ignored) {
			}
		}
		for (int i = 0; i < 8; i++) {
			try {
				setOrRemoveText("0", findOrCreateNode(1, "crs:LuminanceAdjustment" + HUE_NAMES[i]));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		for (int i = 0; i < 8; i++) {
			try {
				setOrRemoveText("0", findOrCreateNode(1, "crs:HueAdjustment" + HUE_NAMES[i]));
			} catch (Throwable ignored) {
			}
		}
		removeAllCorrections();
		lastEdit = new XmpLabels(4, 2, null);
	}

	public final void clearWhiteBalance(boolean saveDcraw) {
		if (!saveDcraw) {
			dcrawInfo = null;
			dcrawLoaded = false;
		}
		removeNode(1, "crs:Temperature");
		removeNode(0, "photomate:WhiteBalance");
		removeNode(0, "photomate:Tint");
		removeNode(1, "crs:Tint");
	}

	public final void removeNode(int namespace, String name) {
		try {
			Node node = findOrCreateNode(namespace, name);
			node.getParentNode().removeChild(node);
		} catch (Throwable ignored) {
		}
	}

	public boolean hasValidDcraw() {
		return this.getDcrawInfo() != null && this.getDcrawInfo().isValid();
	}

	public final synchronized DCRawInfo getDcrawInfo() {
		if (dcrawInfo != null) return dcrawInfo;
		if (skipDcraw) return null;
		if (!dcrawLoaded && sourceFile != null) {
			dcrawInfo = DCRawInfo.getFromFile(context, sourceFile);
			if (dcrawInfo != null) {
				dcrawInfo.setXMP(this);
			}
		}
		dcrawLoaded = true;
		return dcrawInfo;
	}

	/**
	 * Links an exif taken from elsewhere (such as a decoded bitmap) to this sidecar, as getExif
	 * does with one it reads itself.
	 */
	public final void applyExif() {
		if (exif != null) {
			exif.setXMP(this);
			exif.setSize(getDcrawInfo());
		}
	}

	public final Exif getExif() {
		if (exif == null) {
			try {
				exif = ExifFactory.readFromFile(context, sourceFile, false);
				exif.setXMP(this);
				exif.setSize(getDcrawInfo());
			} catch (Exception ignored) {
			}
		}
		return exif;
	}

	public final boolean save() {
		if (sidecarUnreadable) {
			Log.d("xmp", "not saved: the sidecar of " + sourceFile + " could not be read, saving would overwrite it");
			return false;
		}
		try {
			ensureDocument();
			setDocument(document);

			if (isInverted()) {
				findOrCreateNode(1, "crs:HasSettings").setTextContent("True");
				findOrCreateNode(1, "crs:AlreadyApplied").setTextContent("False");
				setIntegerValue(0, getProcessVersion(), "photomate:ProcessVersion");
				setIntegerValue(0, 3, "photomate:RenderRevision");
			} else {
				findOrCreateNode(1, "crs:HasSettings").setTextContent("False");
			}
			writeLensProfile();
			if (crop.isModified()) {
				findOrCreateNode(1, "crs:HasCrop").setTextContent("True");
			}

			String xmlString = toXmlString();
			if (xmlString == null) {
				return false;
			}
			ExtendedFile xmpFile = XmpSidecar.getXmpFile(context, getSidecarFile(this.sidecarIndex));

			boolean jpegHeaderSaved = false;
			if (sidecarIndex == 0 && prefs.getBoolean("xmpJpgHeader", true)) {
				ExtendedFile src = sourceFile;
				if (src.isLocal()) {
					boolean success = false;
					Context context = this.context;
					if (src.getMimeType().equals("image/jpeg") && src.isLocal()) {
						ExtendedFile temp = ExtendedFile.createTemp(context, src);
						success = ExifFactory.putXMPData(context, src, temp, this);
						if (success) {
							success = temp.moveTo(src);
						} else {
							temp.delete();
						}
					}
					if (success) {
						sidecarFile.delete();
						XmpSidecar.getXmpFile(context, getSidecarFile(this.sidecarIndex)).delete();
						jpegHeaderSaved = true;
					}
				}
			}
			if (jpegHeaderSaved) {
				return true;
			}
			if (!this.getSidecarFile(this.sidecarIndex).writeAsString(xmlString)) {
				return xmpFile.writeAsString(xmlString);
			} else {
				xmpFile.delete();
				return true;
			}
		} catch (Exception e) {
			Log.d("xmp save error:", e.toString());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public final void setDocument(Document doc) {
		if (doc == null || (!readCropSettings().isModified() && !crop.isModified())) {
			return;
		}
		RectF r = crop.toRectF();
		findOrCreateNode(1, "crs:CropTop").setTextContent(r.top + "");
		findOrCreateNode(1, "crs:CropLeft").setTextContent(r.left + "");
		findOrCreateNode(1, "crs:CropRight").setTextContent(r.right + "");
		findOrCreateNode(1, "crs:CropBottom").setTextContent(r.bottom + "");
		findOrCreateNode(1, "crs:CropAngle").setTextContent(crop.normalizeAngle() + "");
		findOrCreateNode(1, "crs:CropConstrainX").setTextContent(crop.aspectWidth + "");
		findOrCreateNode(1, "crs:CropConstrainY").setTextContent(crop.aspectHeight + "");
		findOrCreateNode(4, "tiff:Orientation").setTextContent(crop.orientation + "");
		setIntegerValue(0, 3, "photomate:RenderRevision");
	}

	@Override
	public final String toString() {
		RectF r = crop.toRectF();
		return getInt(0, "crs:Brightness") +
				";" + getTolerance() + ";" + getAmount() + ";" + getSoftness() +
				";" + getHardness() + ";" + getLuminanceSmoothing() +
				";" + getTemperature() + ";" + getTint() + ";" + getDensity() +
				";" + getRadius() + ";" + getSpacing() +
				";" + getInt(0, "crs:VignetteAmount") +
				";" + getInt(50, "crs:VignetteMidpoint") +
				";" + getInt(0, "crs:LensManualDistortionAmount") +
				";" + getInt(100, "crs:PerspectiveScale") +
				";" + getColorNoiseReduction() + ";" + getOffset() + ";" + getFloat("crs:SharpenRadius", 1f) +
				";" + r.left + ";" + r.right + ";" + r.top + ";" + r.bottom + ";" + crop.normalizeAngle() + ';' + crop.orientation + ";";
	}

	/**
	 * Strips the xpacket wrapper from a local sidecar file, keeping only its payload.
	 */
	public final void normalizeSidecar() {
		if (sidecarFile != null && !sidecarFile.isLocal()) {
			return;
		}
		try {
			String xml = "";
			InputStream stream = sidecarFile.openInputStream2();
			if (stream != null) {
				StringWriter writer = new StringWriter();
				char[] xmlBytes = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
					int numCharsRead;
					while ((numCharsRead = reader.read(xmlBytes)) != -1) {
						writer.write(xmlBytes, 0, numCharsRead);
					}
					stream.close();
					xml = writer.toString();
				} catch (Throwable th) {
					// an unreadable file is treated as empty
				}
			}
			xml = xml.trim();
			String normalizedXml = extractXmpPacket(xml);
			if (normalizedXml != null) {
				OutputStream outputStream = sidecarFile.openOutputStream2();
				outputStream.write(normalizedXml.getBytes());
				outputStream.close();
			}
		} catch (Throwable th) {
		}
	}

	public final CropRegion readCropSettings() {
		float top = getFloat("crs:CropTop", 0);
		float right = getFloat("crs:CropRight", 1);
		float bottom = getFloat("crs:CropBottom", 1);
		float left = getFloat("crs:CropLeft", 0);
		float rotation = getFloat("crs:CropAngle", 0);
		int orientation = getInt(0, "tiff:Orientation");
		int renderRevision = getInt(1, "photomate:RenderRevision");
		if (orientation >= 1 && orientation <= 8 && renderRevision < 3) {
			// render revisions before 3 stored the rotated orientations 5-8 swapped
			switch (orientation) {
				case 5:
					orientation = 8;
					break;
				case 6:
					orientation = 7;
					break;
				case 7:
					orientation = 6;
					break;
				case 8:
					orientation = 5;
					break;
			}
		}
		float horizontal = getFloat("crs:CropConstrainX", 0);
		float vertical = getFloat("crs:CropConstrainY", 0);
		CropRegion region = new CropRegion(0);
		region.aspectWidth = 0;
		region.aspectHeight = 0;
		region.previewBitmap = null;
		region.cropLeft = left;
		region.cropRight = right;
		region.cropTop = top;
		region.cropBottom = bottom;
		region.rotation = rotation;
		region.orientation = orientation;
		if (orientation < 1) {
			region.orientation = 1;
		}
		if (region.orientation > 8) {
			region.orientation = 1;
		}
		region.setAspectRatio(horizontal, vertical);
		return region;
	}

	public final void setTint(int tint, boolean dcraw) {
		if (dcraw) {
			setIntegerValue(1, tint, "crs:Tint");
			removeNode(0, "photomate:Tint");
		} else {
			setIntegerValue(0, tint, "photomate:Tint");
			removeNode(1, "crs:Tint");
		}
	}

	public final void setTemperature(int temperature, boolean dcraw) {
		if (dcraw) {
			setIntegerValue(1, temperature, "crs:Temperature");
			removeNode(0, "photomate:WhiteBalance");
		} else {
			setIntegerValue(0, temperature, "photomate:WhiteBalance");
			removeNode(1, "crs:Temperature");
		}
	}

	public ExtendedFile sidecarFile;
	public ExtendedFile sourceFile;
	public ig0 lensInfo;
	public Context context;
	public Exif exif;
	public CropRegion crop;
	public boolean skipDcraw;

	public SharedPreferences prefs;
	public LensProfile lensProfile = null;

	public static final float[][] xyzToRgbMatrix = {{3.24071f, -0.969258f, 0.0556352f}, {-1.53726f, 1.87599f, -0.203996f}, {-0.498571f, 0.0415557f, 1.05707f}};

	/**
	 * Converts temperature and tint slider positions to normalized RGB white balance multipliers.
	 */
	public static float[] computeWhiteBalance(double temperature, double tint) {
		if (!(tint > 0)) {
			Math.abs(tint);
		}
		float tintFactor = (float) (1.0 - tint);

		float temperatureK;
		if (temperature > 0) {
			temperatureK = (float) (temperature * temperature * temperature * 90000 + 6500);
		} else {
			temperatureK = (float) (temperature * 4500 + 6500);
		}

		// chromaticity x of the temperature
		float t2 = temperatureK * temperatureK;
		float x;
		if (temperatureK <= 4000) {
			x = 1174.44F / temperatureK + (2.7475E08F / (t2 * temperatureK) - 985980.0F / t2) + 0.145986F;
		} else {
			if (temperatureK <= 7000) {
				x = 99.11F / temperatureK + (2.9678E06F / t2 + -4.607E09F / (t2 * temperatureK)) + 0.244063F;
			} else {
				x = 247.48F / temperatureK + (1.9018E06F / t2 + -2.0064E09F / (t2 * temperatureK)) + 0.23704F;
			}
		}
		float y = -3 * x * x + 2.87F * x - .275F;
		float xc = x / y;
		float yc = 1.0F;
		float zc = (1 - x - y) / y;
		float[] xyz = new float[] {xc, yc, zc};

		float[] rgb = new float[3];
		float[] cam = rgb;
		for (int i = 0; i < 3; i++) {
			cam[i] = xyzToRgbMatrix[0][i] * xyz[0]
					+ xyzToRgbMatrix[1][i] * xyz[1]
					+ xyzToRgbMatrix[2][i] * xyz[2];
		}

		rgb[1] /= tintFactor;
		float[] out = new float[] {
			1.0f / rgb[0],
			1.0f / rgb[1],
			1.0f / rgb[2]
		};

		// normalize by a mix of 20% average and 80% minimum channel
		float sum = (out[0] + out[1] + out[2])/3;
		float min = out[1] < out[0] ? out[1] : out[0];
		min = out[2] < min ? out[2] : min;
		sum *= .2f;
		min *= .8f;
		sum += min;

		out[0] /= sum;
		out[1] /= sum;
		out[2] /= sum;
		return out;
	}

}
