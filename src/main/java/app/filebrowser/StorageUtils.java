package app.filebrowser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import documents.FolderResolver;

import c2.SortComparator;

import com.google.android.gms.internal.consent_sdk.n_2;
import com.elrelia.component.activity.BackgroundWorker;
import com.elrelia.component.activity.DismissCancelListener;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.persistence.CacheStore;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;

import app.gallery.NetworkEntry;

/**
 * Storage, media and SMB helpers.
 */
public abstract class StorageUtils {
	
	/**
	 * Exact mount paths skipped by the /proc/self/mountinfo fallback; the match compares the whole
	 * mount directory, not a prefix.
	 */
	public static final String[] excludedMounts = new String[]{
			"/storage/self"			// virtual, shows all disks at once, not useful
	};
	
	// lazy-initialized connection for network access
	public static BaseContext smbContext;
	public static volatile boolean debugMode = false;
	
	// optional store for SMB credentials
	public static volatile CacheStore cacheStore;
	
	/**
	 * Appends one volume of type 8 per saved URI folder, labelled with the resolved folder name;
	 * an empty table adds nothing.
	 */
	public static void addSavedUriFolders(Context c, ArrayList<StorageVolume> roots) {
		// The constructor is called for its side effect of preparing the shared
		// PhotoDatabase.database used by the query below.
		new PhotoDatabase (c);
		Cursor result = PhotoDatabase.database.rawQuery("SELECT uri FROM uriFolders", null);
		ArrayList<Uri> list = new ArrayList<> ();
		if (result.moveToFirst()) do {
			list.add(Uri.parse(result.getString(0)));
		} while (result.moveToNext());
		result.close();
		if (list.size() > 0) {
			for (Uri u:list) {
				roots.add(new StorageVolume(u.toString(), 8, FolderResolver.fromTreeUri(c, u).getName()));
			}
		}
	}
	
	/**
	 * Adds special folders or options based on the given flags
	 * @param flags 1 adds the network entry, 2 adds the root folder
	 * @param results the list where matching folders are to be appended
	 */
	public static void addSpecialFolders(int flags, ArrayList<StorageVolume> results) {
		if ((flags & 1) == 1) results.add(new StorageVolume("network"));
		if ((flags & 2) == 2) results.add(new StorageVolume("/"));
	}
	
	/**
	 * Stores the credentials of an SMB address under its host, or host and share
	 * @param values the parsed address with user and password
	 */
	public static void saveCredentials (n_2 values) {
		CacheStore store = cacheStore;
		// Credentials are stored only when a store exists and a user was parsed; a null values.a
		// then gives a null host and nothing is saved.
		if (store == null || values == null || values.b == null) return;
		String host = getSmbHost(values.a);
		if (host == null) return;
		String[] parts = getPathSegments(values.a);
		// The key is "host/share" when the address names a share, otherwise just the host, so one
		// host can hold different credentials per share.
		String share = parts.length > 0 ? parts[0] : null;
		try {
			store.put(share != null ? host + "/" + share : host, values.b,
					values.c);
		} catch (RuntimeException alreadyOpen) {
			// ignored
		}
	}
	
	
	/**
	 * Returns a connection for smb operations
	 * The connection is configured once and then reused as needed
	 * @return a connection
	 */
	public static synchronized CIFSContext getSmbContext() {
		
		// Built lazily under the class lock, so concurrent callers share one BaseContext; a
		// configuration failure leaves it null and the next call retries.
		if (smbContext == null) try {
			smbContext = new BaseContext (new PropertyConfiguration (buildSmbProperties()));
		} catch (final CIFSException e) {
			throw new IllegalStateException("the SMB client could not be configured", e);
		}
		return smbContext;
	}
	
	/**
	 * Composes client configuration
	 * @return the configuration
	 */
	public static Properties buildSmbProperties () {
		
		Properties p = new Properties();
		// Dialects are limited to SMB 2.0.2 through 3.1.1, so servers that speak only SMB1 are
		// refused.
		p.setProperty("jcifs.smb.client.minVersion", "SMB202");
		p.setProperty("jcifs.smb.client.maxVersion", "SMB311");
		// Names resolve via DNS first, then broadcast.
		p.setProperty("jcifs.resolveOrder", "DNS,BCAST");
		p.setProperty("jcifs.netbios.laddr", "0.0.0.0");
		// Timeouts are in milliseconds: 5 s to connect, 10 s per response, 30 s socket idle.
		p.setProperty("jcifs.smb.client.connTimeout", String.valueOf(5000));
		p.setProperty("jcifs.smb.client.responseTimeout", String.valueOf(10000));
		p.setProperty("jcifs.smb.client.soTimeout", String.valueOf(30000));
		p.setProperty("jcifs.smb.client.signingPreferred", "true");
		p.setProperty("jcifs.smb.client.encryptionEnabled", "false");
		return p;
	}
	
	/**
	 * A helper to clean an input URL
	 * @param uri smb address with protocol
	 * @return the cleaned url
	 */
	public static String normalizePath (String uri) {
		
		String url = uri == null ? "" : uri.trim();
		if (url.startsWith("smb://")) url = url.substring(6);
		while (url.startsWith("/")) url = url.substring(1);
		return url;
	}
	
	/**
	 * Utility method to recursively delete a folder
	 * @param dir the folder to be erased
	 */
	public static void deleteRecursively(File dir) {
		File[] children = dir.listFiles();
		// listFiles returns null for plain files and unreadable folders, so recursion stops there
		// and only the delete runs.
		if (children != null) for (File f : children) {
			deleteRecursively(f);
		}
		// The result of delete is ignored; a failed delete is silent.
		dir.delete();
	}
	
	/**
	 * Filters a list removing files or folders according to the parameter
	 * @param list the list to be filtered
	 * @param removeFolders if true folders are removed, files otherwise
	 * @return the filtered list
	 */
	public static ArrayList filterFiles(List<ExtendedFile> list, boolean removeFolders) {
		
		// A null list gives null instead of an empty list.
		if (list == null) return null;
		ArrayList<ExtendedFile> results = new ArrayList<>();
		
		for (ExtendedFile f : list) {
			if (removeFolders && f.isDirectory()) continue;
			else if (!removeFolders && f.isFile()) continue;
			else results.add(f);
		}
		return results;
	}
	
	/**
	 * Creates a smb context based on the specified credentials
	 * @param u the user
	 * @param p the password
	 * @return the context with the updated credentials
	 */
	public static CIFSContext createAuthContext(String u, String p) {
		
		// An empty user name means anonymous access; a null user throws here.
		if (u.length() == 0) return getSmbContext().withAnonymousCredentials();
		
		// extract a domain if available
		String[] values;
		int splitForward = u.indexOf('\\'),
				splitBack = u.lastIndexOf('@');
		
		if (splitForward > 0 && splitForward < u.length() - 1) {
			values = new String[] {u.substring(0,  splitForward), u.substring(splitForward + 1)};
		} else if (splitBack > 0 && splitBack < u.length() - 1) {
			values = new String[] {u.substring(splitBack + 1), u.substring(0, splitBack)};
		} else {
			// No usable separator means no domain.
			values = new String[] {null, u};
		}
		return getSmbContext().withCredentials(new NtlmPasswordAuthenticator (values[0], values[1], p));
	}
	
	
	
	/**
	 * Checks media files for the specified tag and returns a list of values and counts
	 * @param c the context
	 * @param tagName the tag to be found
	 * @return an array of pairs with tag values and counts
	 */
	public static String[][] getMediaFilterCounts(Context c, String tagName) {
		
		LinkedHashMap<String, Integer> tags = new LinkedHashMap<> ();
		
		int total = 0;
		try {
			// Sorted ascending by the tag, so the LinkedHashMap keeps values in that order;
			// tagName is put into the SQL order clause as given.
			Cursor result = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{tagName}, null, null, tagName.concat(" ASC"));
			
			if (result != null) {
				// The total counts every row, including rows whose tag is null or empty and so get
				// no group.
				total = result.getCount();
				int id = result.getColumnIndex(tagName);
				while (result.moveToNext()) {
					String value = result.getString(id);
					if (value != null && !value.isEmpty()) {
						Integer vOld = tags.get(value);
						tags.put(value, vOld != null ? vOld + 1 : 1);
					}
				}
				result.close();
			}
		} catch (Exception e) {
			// Query errors are only logged; the result then holds only the total row of 0.
			Log.d("MediaStore", "filterInfo error: " + e.getMessage());
		}
		
		// One extra slot for the total row at index 0.
		String[][] values = new String[tags.size() + 1][];
		
		// the first record always contain the unfiltered total
		values[0] = new String[]{"", String.valueOf(total)};
		
		int position = 1;
		String [] record;
		for (Map.Entry<String, Integer> entry : tags.entrySet()) {
			record = new String[]{entry.getKey(), entry.getValue() + ""};
			values[position++] = record;
		}
		return values;
	}
	
	/**
	 * Extracts years from media files and returns a list of year groups
	 * @param c the context
	 * @return an array of strings with year info
	 */
	public static String[][] getYearCounts(Context c) {
		
		// use an ordered collection
		TreeMap<String, Integer> tags = new TreeMap<>(Collections.reverseOrder());
		int total = 0;
		
		try {
			Cursor result = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATE_TAKEN},
					null, null, null);
			
			if (result != null) {
				// Rows with a missing or non-positive date count toward the total but in no year.
				total = result.getCount();
				int id = 0;
				long value;
				// The year is taken in the device's default time zone, so a photo near New Year
				// can land in either year.
				Calendar cal = Calendar.getInstance();
				while (result.moveToNext()) {
					if ((value = result.getLong(id)) > 0) {
						cal.setTimeInMillis(value);
						String key = String.valueOf(cal.get(Calendar.YEAR));
						Integer vOld = tags.get(key);
						tags.put(key, vOld != null ? vOld + 1 : 1);
					}
				}
				result.close();
			}
		} catch (Exception e) {
			Log.d("MediaStore", "getYears error: " + e.getMessage());
		}
		// Years are sorted newest first by the reversed TreeMap, with the total in row 0.
		String[][] values = new String[tags.size() + 1][];
		
		// first is the total unfiltered value
		values[0] = new String[]{"", String.valueOf(total)};
		
		int position = 1;
		for (Map.Entry<String, Integer> i : tags.entrySet()) {
			String[] zip = new String[]{i.getKey(), i.getValue() + ""};
			values[position++] = zip;
		}
		return values;
	}
	
	/**
	 * Anything other than types 4 to 7 gets the SD card icon.
	 */
	public static int getVolumeIcon(StorageVolume volume) {
		int iconId = R.drawable.ic_sdcard;
		switch (volume.detectType()) {
			case 7:
				iconId = R.drawable.ic_downloads;
				break;
			case 6:
				iconId = R.drawable.menu_fs;
				break;
			case 5:
				iconId = R.drawable.menu_network;
				break;
			case 4:
				iconId = R.drawable.ic_usb;
				break;
		}
		return iconId;
	}
	/**
	 * Enumerates available storage and returns a list of them
	 * @param context the context
	 * @return a list of all available storage volumes
	 */
	public static ArrayList<StorageVolume> listStorageRoots(Context context, int flags) {
		// Initialize
		ArrayList<StorageVolume> roots = new ArrayList<>();
		
		// Add system storage first
		roots.add(new StorageVolume(Environment.getExternalStorageDirectory().getAbsolutePath()));
		
		if (Preferences.isChromiumDevice(context)) {
			roots.add(new StorageVolume(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
					7, context.getString(R.string.downloadFolder)));
		}
		// Any failure of the reflective volume lookup, including errors, falls back to parsing the
		// mount table.
		try {
			// Then loop for secondary storage volumes
			Set<Map.Entry<String, StorageVolume>> volumes = getSecondaryVolumes (context).entrySet();
			for (Map.Entry<String, StorageVolume> entry : volumes) {
				roots.add(entry.getValue());
			}
			
			addSpecialFolders(flags, roots);
			addSavedUriFolders(context, roots);
			return roots;
		} catch (Throwable t) {
			// fallback
			try {
				Process mount = Runtime.getRuntime().exec("cat /proc/self/mountinfo");
				BufferedReader fstab = new BufferedReader(new InputStreamReader(mount.getInputStream()));
				
				String line, dir;
				StorageVolume volume;
				while ((line = fstab.readLine()) != null) {
					// Only FUSE or /storage mounts that are not emulated or runtime views are
					// kept; field 4 of a mountinfo line is the mount point.
					if ((line.contains("/dev/fuse") || line.contains("/storage/"))
							&&  !line.contains("emulated") && !line.contains("runtime/")) {
						String[] parts = line.split(" ");
						volume = new StorageVolume(dir = parts[4]);
						// The volume is built before this check but is dropped if its mount is
						// excluded.
						if (Arrays.asList(excludedMounts).contains(dir)) continue;
						// This relies on StorageVolume equality to avoid listing the primary
						// storage twice.
						if (!roots.contains(volume)) {
							roots.add(volume);
						}
					}
				}
			} catch (Throwable t2) {
				// Even if parsing fails, the special and saved folders are still appended.
				t2.printStackTrace();
			}
			addSpecialFolders(flags, roots);
			addSavedUriFolders(context, roots);
			return roots;
		}
	}
	
	/**
	 * Finds mounted external storage volumes
	 * @param context a context to access Android resources
	 * @return the list of available storage volumes
	 * @throws IllegalAccessException multiple exceptions raised due to reflective storageManager use
	 * @throws InvocationTargetException see above
	 * @throws NoSuchMethodException see above
	 */
	public static HashMap<String, StorageVolume> getSecondaryVolumes(Context context)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		
		// Uses hidden StorageManager methods via reflection; a missing method throws and triggers
		// the caller's fallback.
		StorageManager storageManager = (StorageManager) context.getSystemService("storage");
		
		// Retrieve volumes using reflection and ordered info
		Object[] volumeList = (Object[]) storageManager.getClass()
				.getMethod("getVolumeList").invoke(storageManager);
		
		String path, uuid, state, description;
		HashMap<String, StorageVolume> allVolumes = new HashMap<>();
		
		for (final Object v : volumeList) {
			
			state = (String) v.getClass().getMethod("getState").invoke(v);
			description = (String) v.getClass()
					.getMethod("getDescription", Context.class)
					.invoke(v, context);
			
			// Check if the volume is 'primary' first
			if ((Boolean) v.getClass().getMethod("isPrimary").invoke(v)) {
				continue;
			}
			// then check if the volume state is OK
			if (!state.equals(Environment.MEDIA_MOUNTED)) continue;
			
			path = (String) v.getClass().getMethod("getPath").invoke(v);
			uuid = (String) v.getClass().getMethod("getUuid").invoke(v);
			
			// Volumes are keyed by UUID, so a volume without a UUID is skipped; iteration order of
			// the map is unspecified.
			if (uuid != null && path != null) {
				allVolumes.put(uuid, new StorageVolume(path, description));
			}
		}
		return allVolumes;
	}
	
	
	/**
	 * Extracts the host name to be used in searches
	 * @param url full URL
	 * @return the normalized value or null if it is an invalid uri
	 */
	public static String getSmbHost (String url) {
		
		// remove protocol, credentials and remote folder
		n_2 parsed = StorageUtils.parseSmbUrl(url);
		if (parsed == null) return null;
		
		String host = parsed.a.substring(6);
		int closeHost = host.indexOf('/');
		if (closeHost >= 0) {
			host = host.substring(0, closeHost);
		}
		
		// also in case we face an IPv6 address
		int closePort = host.lastIndexOf(':');
		// The port is cut only when the last colon comes after any "]", so "[fe80::1]:445" becomes
		// "[fe80::1]" while a bare "[fe80::1]" is left whole.
		if (closePort > 0 && host.indexOf(']') < closePort) {
			host = host.substring(0, closePort);
		}
		// Host names are lowercased so that comparisons ignore case.
		if (host.length() == 0) return null;
		return host.toLowerCase();
	}
	
	/**
	 * Returns the visible saved server on the same host whose path is the longest prefix of the
	 * folder path, comparing segments without case.
	 */
	public static NetworkEntry findMatchingServer (String folderUri, List<NetworkEntry> servers) {
		
		String folderHost = StorageUtils.getSmbHost(folderUri);
		if (servers == null || folderHost == null) return null;
		
		ArrayList<NetworkEntry> candidates = new ArrayList<>();
		
		// list all servers with the same host as folderHost
		for (NetworkEntry e : servers) {
			if (e.temporary) continue;
			// Saved paths may lack the scheme or have leading slashes, so they are normalized
			// before the host is read.
			String host = getSmbHost("smb://" + StorageUtils.normalizePath(e.path));
			if (folderHost.equals(host)) candidates.add(e);
		}
		if (candidates.isEmpty()) return null;
		// With a single host match the path is not checked, so even a server whose share differs
		// is returned.
		if (candidates.size() == 1) return candidates.get(0);
		
		// find the most precise match
		NetworkEntry bestMatch = null;
		int maxCommon = -1;
		String[] pathSegments = getPathSegments(folderUri);
		
		for (NetworkEntry e : candidates) {
			
			// a server path longer than the folder path can't match it
			String normal = StorageUtils.normalizePath(e.path);
			String[] serverSegments = getPathSegments("smb://" + normal);
			if (serverSegments.length > pathSegments.length) continue;
			
			// only a longer match than the current best counts
			if (serverSegments.length <= maxCommon) continue;
			
			boolean matchFound = true;
			for (int i = 0; i < serverSegments.length; i++) {
				if (!serverSegments[i].equalsIgnoreCase(pathSegments[i])) {
					matchFound = false;
					break;
				}
			}
			if (matchFound) {
				bestMatch = e;
				maxCommon = serverSegments.length;
			}
		}
		if (bestMatch != null) return bestMatch;
		
		// no good match, use the first
		return candidates.get(0);
	}
	
	/**
	 * Filters media files from the passed list according to settings and arguments
	 * @param items the list of files to filter
	 * @param c the context
	 * @param filterType flags: 1 xmp, 2 covers, 4 videos, 8 folders; 0 uses the preferences
	 * @return a new filtered and sorted list
	 */
	public static ArrayList filterMediaItems(List<ExtendedFile> items, Context c, int filterType) {
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		
		// check general preferences
		boolean filterHidden = p.getBoolean("filterHidden", true);
		int filterSettings = 0;
		
		// without explicit flags only XMP files may be filtered, as set in the preferences
		if (filterType == 0) {
			// With flags of 0, only the XMP filter can apply, and only through the "filterXMP"
			// preference, which defaults to on.
			if (p.getBoolean("filterXMP", true)) filterSettings |= 1;
		} else {
			filterSettings = filterType;
		}
		// Preferences are read even for a null list, which still returns null.
		if (items == null) return null;
		
		ArrayList<ExtendedFile> results = new ArrayList<>();
		
		// remove files matching the active filters
		for (ExtendedFile f : items) {
			
			// hidden (dot) files
			if (filterHidden && f.getName().startsWith(".")) continue;
			if ((filterSettings & 1) == 1 && f.getExtension().equals("xmp")) continue;
			// Files with an icon resource other than -1 count as covers.
			if ((filterSettings & 2) == 2 && f.getIconResource() != -1) continue;
			if ((filterSettings & 4) == 4 && f.getMimeType().startsWith("video")) continue;
			if ((filterSettings & 8) == 8 && f.isDirectory()) continue;
			
			results.add(f);
		}
		
		// The result is always re-sorted with comparator mode 9, whatever the input order.
		Collections.sort(results, new SortComparator (9));
		return results;
	}
	
	/**
	 * Returns credentials from the specified URL or null if invalid
	 * @param url an SMB address, with or without embedded credentials
	 * @return the extracted credentials or an empty object without any set value
	 */
	public static Credentials getCredentials(String url) {
		
		n_2 result = parseSmbUrl (url);
		if (result == null) return Credentials.EMPTY;
		
		// Credentials in the URL win over saved ones and are marked as not saved.
		if (result.b != null) {
			return new Credentials (result.b, result.c, false);
		}
		
		CacheStore store = cacheStore;
		if (store == null) return Credentials.EMPTY;
		
		List<NetworkEntry> results;
		try {
			NetworkEntry[] networks = (NetworkEntry[]) store.networks;
			// The saved servers are loaded once and cached in the shared store; an empty array
			// marks "none saved" so the lookup is not repeated.
			if (networks == null) {
				// load the saved servers once and keep them in the store
				new PhotoDatabase((Context) store.context);
				networks = PhotoDatabase.getNetworks();
				if (networks == null) networks = new NetworkEntry[0];
				store.networks = networks;
			}
			results = Arrays.asList(networks);
			NetworkEntry match = StorageUtils.findMatchingServer(result.a, results);
			if (match == null) return Credentials.EMPTY;
			return new Credentials(match.user, match.password, match.saved);
		} catch (RuntimeException ex) {
			// store not usable
			return Credentials.EMPTY;
		}
	}
	
	/**
	 * Removes any user information from the provided URI and normalizes it
	 * @param url an SMB address, with or without embedded credentials
	 * @return a cleaned URI with user info removed or null if the given uri is invalid
	 */
	public static n_2 parseSmbUrl(String url) {
		
		// also a format with user and password separated by null characters
		if (url == null) return null;
		if (url.startsWith("smbUser://")) {
			String[] parts = url.substring("smbUser://".length()).split("\0", 3);
			if (parts.length >= 3 && parts[2].startsWith("smb://")) {
				n_2 inner = parseSmbUrl(parts[2]);
				return new n_2 (inner == null ? parts[2] : inner.a, parts[0], parts[1]);
			} else return null;
		}
		
		if (!url.startsWith("smb://")) return null;
		String rest = url.substring("smb://".length());
		
		int slash = rest.indexOf('/');
		String hostPart = slash < 0 ? rest : rest.substring(0, slash),
				user = null, password = null;
		
		// The last "@" is used, so a user part that itself holds "@" stays intact.
		int at = hostPart.lastIndexOf('@');
		if (at < 0) return new n_2(url, null, null);
		
		String userPart = hostPart.substring(0, at);
		int colon = userPart.indexOf(':');
		user = urlDecode(colon < 0 ? userPart : userPart.substring(0, colon));
		// "user@" without a colon gives an empty password, not null; without any "@" both stay
		// null.
		password = colon < 0 ? "" : urlDecode(userPart.substring(colon + 1));
		String normalized = "smb://" + hostPart.substring(at + 1) + (slash < 0 ? "" : rest.substring(slash));
		return new n_2 (normalized, user, password);
	}
	
	/**
	 * Decodes text to be used with credentials
	 * @param text the text to be decoded, with placeholders as needed
	 * @return an UTF-8 decoded text, without placeholders
	 */
	public static String urlDecode(String text) {
		
		// Text without '%' comes back unchanged, so no decoding cost is paid.
		if (text.indexOf('%') < 0) return text;
		java.io.ByteArrayOutputStream decoded = new java.io.ByteArrayOutputStream ();
		byte [] data = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			// Only a complete two-hex-digit escape is decoded; "%4" or "%zz" is copied literally.
			// "%41" gives "A", and multi-byte escapes form UTF-8 characters.
			if (data[i] == '%' && i + 2 < data.length &&
					Character.digit(data[i + 1], 16) >= 0 &&
					Character.digit(data[i + 2], 16) >= 0) {
				decoded.write(Character.digit(data[i + 1], 16) * 16 + Character.digit(data[i + 2], 16));
				i += 2;
			} else decoded.write(data [i]);
		}
		return new String(decoded.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}
	
	/**
	 * Returns a list of file URIs, downloading the files first if any of them is on the network
	 *
	 * @param activity the activity
	 * @param items     the list of files
	 * @param consumer used to deliver results
	 */
	public static void prepareDownload(FragmentActivity activity, List<ExtendedFile> items, ListConsumer consumer) {
		
		boolean isNetwork = false;
		// A single network file sends the whole list through the background download.
		for (ExtendedFile f : items) isNetwork |= f.isSmb();
		
		if (!isNetwork) {
			ArrayList <Uri> results = new ArrayList<> ();
			for (ExtendedFile f : items) {
				results.add(f.getUri());
			}
			// Local files are delivered right away on the caller's thread.
			consumer.deliver(results);
			return;
		}
		
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setTitle(R.string.downloadingFile);
		progress.setMessage(activity.getString(R.string.downloadingFileInfo));
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		Thread worker = new BackgroundWorker(activity, items, progress, consumer,
				6, false);
		
		// Cancelling the dialog is forwarded to the worker.
		progress.setOnCancelListener(new DismissCancelListener(worker, 3));
		
		// The dialog is shown before the worker starts, so early progress updates have a visible
		// target.
		progress.show();
		worker.start();
	}
	
	/**
	 * Splits the path of an SMB address into its non-empty segments
	 * @param url the input url
	 * @return the array of parts
	 */
	public static String [] getPathSegments (String url) {
		n_2 user = parseSmbUrl (url);
		if (user == null) return new String[0];
		
		String address = user.a.substring("smb://".length());
		int firstSlash = address.indexOf('/');
		if (firstSlash < 0) return new String[0];
		
		String segment = address.substring(firstSlash);
		String[] zip = segment.split("/");
		String[] filtered = new String[zip.length];
		int cnt = 0;
		for (String s : zip) {
			if (s.length() > 0) filtered[cnt++] = s;
		}
		String[] result = new String[cnt];
		System.arraycopy(filtered, 0, result, 0, cnt);
		return result;
	}
	
	/**
	 * Logs a network error (in debuggable builds also as an error dialog); in debug mode unchecked
	 * exceptions and errors are rethrown.
	 *
	 * @param message a short message describing the faulty call
	 * @param immediate an optional throwable instance
	 */
	public static void logError (String message, Throwable immediate) {
		
		// Checked exceptions are always only logged; in debug mode runtime exceptions and errors
		// are rethrown as they are.
		boolean error = immediate instanceof RuntimeException || immediate instanceof Error;
		if (error && StorageUtils.debugMode) {
			if (immediate instanceof RuntimeException) {
				throw (RuntimeException) immediate;
			} else {
				throw (Error) immediate;
			}
		}
		Log.w("network", message + ": " + immediate);
		filebrowser.DebugLog.report(message, immediate);
	}
	
	/**
	 * Invoked with the formatted size
	 * @param used the used value to be displayed
	 * @param total the total capacity available
	 * @param unit a displayable unit
	 */
	public abstract void onSizeFormatted(double used, double total, String unit);
	
	/**
	 * Reports used and total storage capacity, converted to a more readable unit, like kB,
	 * MB, GB
	 *
	 * @param rawUsed     the raw capacity to be displayed
	 * @param rawCapacity total available capacity
	 */
	public void reportSize(long rawUsed, long rawCapacity) {
		int position = 0;
		double total = rawCapacity;
		double used = rawUsed;
		
		// The value is divided by 1024 while total exceeds 10240, at most five times; 5,000,000
		// bytes gives 4882.81 in unit 1. The same factor is applied to used so both share one
		// unit.
		while (position < 5) {
			if (total > 1024 * 10) {
				total /= 1024;
				used /= 1024;
				position++;
			} else break;
		}
		if (position > 0) {
			// Rounded to two decimals only after scaling; raw byte counts stay whole.
			total = Math.round(100.0 * total) / 100.0;
			used = Math.round(100.0 * used) / 100.0;
		}
		onSizeFormatted(used, total, ExtendedFile.SIZE_UNITS[position]);
	}
}
