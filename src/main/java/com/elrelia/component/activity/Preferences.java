/*
 * Settings activity that lists preference headers from XML and opens one preference fragment per
 * section, plus static helpers that other screens call for text-edit dialogs, watermark drawing,
 * preset sample rendering, locale and menu setup. onBuildHeaders drops the debug header in release
 * builds, isValidFragment accepts only the listed fragment classes, and setListAdapter swaps in a
 * custom row layout for the headers. Most fragments read and write the default SharedPreferences.
 * The watermark fragment instead edits one WatermarkPreference held in its current field and saves
 * it after every change. The editing fragment exports XMP presets to a zip on a background thread,
 * calling renderWatermarkSample for each preset's preview, and the debug fragment builds an
 * attestation report off the UI thread before showing it.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import attestation.AttestationResult;
import com.google.android.gms.internal.consent_sdk.n_2;
import com.elrelia.component.view.ExifLayout;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.c1_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.rarepebble.colorpicker.ColorPreference;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.persistence.CacheStore;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.persistence.PreferenceRef;
import com.elrelia.component.persistence.WatermarkPreference;
import com.elrelia.component.transfer.AttestationStatus;
import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.LabelViewRound;
import com.elrelia.component.view.WatermarkPreview;
import com.elrelia.renderer.NativeRenderer;
import com.tssystems.photomate3.R;

import decoder.ImageDecoder;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageUtils;
import app.gallery.ViewHelper;
import keystore.ChainStore;
import app.holder.ClipboardHolder;
import ninepatch.NinePatchRenderer;
import app.render.ImageRenderer;
import app.core.ClipboardManager2;
import app.ui.CurrentValueCalculator;
import app.crop.XmpTemplate;
import app.crop.XmpSidecar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Settings screen
 *
 */
public class Preferences extends PreferenceActivity {
	/**
	 * display themes
	 */
	public static final int[] themes = new int[] { R.style.ThemeBlack };

	/**
	 * display a dialog for changing a text value
	 * @param context context
	 * @param titleId string id from resources
	 * @param message string message text
	 * @param value current value
	 * @param saveAction action to be performed on save
	 * @return created alert dialog builder to be shown (call show())
	 */
	public static Builder createEditTextDialog(
			final Activity context,
			final int titleId,
			final String message,
			final String value,
			final View.OnClickListener saveAction
	) {
		// The layout is inflated without a parent because the builder hosts it; the message goes
		// into R.id.text and the current value into R.id.editText, and nothing is saved unless the
		// save button is pressed.
		final Builder builder = new Builder(context, R.style.BrightAlertDialog);
		final View view = LayoutInflater.from(context).inflate(R.layout.edit_text_dialog, null);
		final TextView text = (TextView) view.findViewById(R.id.text);
		final EditText editText = (EditText) view.findViewById(R.id.editText);
		editText.setText(value);
		editText.setTextColor(Color.WHITE);
		text.setText(message);
		builder.setTitle(titleId);
		builder.setView(view);
		// Cancelable with no negative button, so the back key dismisses the dialog without calling
		// saveAction.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// saveAction receives the EditText itself as its View argument, so each saveAction
				// must cast it to EditText to read the entered text, as both callers in this class
				// do.
				saveAction.onClick(editText);
			}
		});
		// The builder is returned unshown so the caller can add more buttons before calling
		// show().
		return builder;
	}

	/**
	 * show dialog reporting an invalid watermark file
	 * @param context context
	 * @param preferences watermark's preferences, needed for reading the watermark's filename
	 * @return created alert dialog builder to be shown (call show())
	 */
	public static Builder createInvalidWatermarkDialog(final Activity context, final WatermarkPreference preferences) {
		final Builder builder = new Builder(context);
		builder.setTitle(R.string.invalidWatermark);
		// Mode 0 is the image-file mode (the same test enables the file picker in
		// showPreferences), so only then does the message name a file; other modes get a generic
		// text message.
		if (preferences.getMode() == 0) {
			// The %1 placeholder in the resource string is replaced by the watermark file's path.
			builder.setMessage(context.getString(R.string.invalidWatermarkInfo).replace("%1", preferences.getFile().getPath()));
		} else {
			builder.setMessage(R.string.noWatermarkText);
		}
		return builder;
	}

	/**
	 * get the initial folder for the file manager
	 * @param context context
	 * @return initial folder
	 */
	public static String resolveStartFolder(final Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to the external storage root when no folder has been stored.
		final String startFolder = preferences.getString("startFolder", Environment.getExternalStorageDirectory().getAbsolutePath());
		final n_2 smb = StorageUtils.parseSmbUrl(startFolder);
		// parseSmbUrl yields null for a plain path, in which case pathName equals startFolder and
		// the stored value is returned as is.
		final String pathName = smb == null ? startFolder : smb.a;
		if (pathName == null || pathName.equals(startFolder)) {
			return startFolder;
		}
		// Reached only when parsing produced a different path: the cache is cleared, the parsed
		// value goes to saveCredentials, and the preference is overwritten with pathName, so later
		// calls read the rewritten value.
		CacheStore.clear(context);
		StorageUtils.saveCredentials(StorageUtils.parseSmbUrl(startFolder));
		preferences.edit().putString("startFolder", pathName).apply();
		return pathName;
	}

	/**
	 * apply the given XMP preset to the bundled sample image and render it,
	 * returning the bytes for use as a preview
	 * @param context context
	 * @param preferences XMP-preset
	 * @return JPEG bytes or null
	 */
	public static byte[] renderWatermarkSample(final Context context, final XmpTemplate preferences) {
		// Decodes the bundled sample drawable; nothing is read from user storage.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sample_house);
		// The sidecar is built with no file attached, so the preset's settings are copied into it
		// by applyTemplate before rendering.
		XmpSidecar sidecar = new XmpSidecar(context, null, false);
		preferences.applyTemplate(sidecar);
		// Any Throwable from rendering, including out-of-memory errors, is caught below so a
		// failed sample yields null instead of ending the caller's export loop.
		try {
			BitmapData result = ImageRenderer.renderImage(context, sidecar, new BitmapData(context, bitmap, 2), null, false);
			if (result.getBitmap() != null) {
				// encode to JPEG
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				// JPEG quality 60 of 100 is used for the preview bytes.
				result.getBitmap().compress(CompressFormat.JPEG, 60, byteBuffer);
				return byteBuffer.toByteArray();
			}
		} catch (Throwable e) {
			// rendering failed
			e.printStackTrace();
		}
		// Reached when the renderer returns no bitmap or throws; the export loop then writes no
		// sample entry for that preset.
		return null;
	}

	/**
	 * add watermark to the bitmap
	 * @param context context
	 * @param file image file for which to apply the watermark
	 * @param target target bitmap
	 * @param preferences watermark preferences
	 * @return target with the watermark drawn, or null if the watermark file could not be read
	 */
	public static BitmapData applyWatermark(final Context context, final ExtendedFile file, final BitmapData target, WatermarkPreference preferences) {
		// The watermark file is fetched even when a bitmap is supplied, since its name is logged
		// later.
		final ExtendedFile source = preferences.getFile();
		// try the bitmap provided by the preference before loading the watermark file
		Bitmap watermark = preferences.getBitmap(file, target);
		// A bitmap from getBitmap(file, target) takes precedence; only when it is null is the
		// watermark file decoded.
		if (watermark == null) {
			// no image given
			if (!source.exists()) {
				Log.d("watermark", "no file set, abort");
				// A missing file is not an error: target is returned unchanged, unlike an
				// unreadable file, which returns null.
				return target;
			}

			// load watermark
			DecoderInfo loadOptions = new DecoderInfo(context);
			// Options for a full-size decode of the watermark: no thumbnail, any file type, raw
			// decoding allowed and rotation applied.
			loadOptions.decodeThumb = false;
			loadOptions.onlyKnownFiletypes = false;
			loadOptions.rawDecodingAllowed = true;
			loadOptions.preferedSize = -1;
			loadOptions.rotate = true;
			loadOptions.source = -1;
			final BitmapData loadResult = ImageDecoder.decode(source, loadOptions);
			if (loadResult == null || loadResult.getBitmap() == null) {
				Log.w("watermark", "Given watermark file could not be read. Please re-configure your watermark");
				// null tells the caller the file exists but could not be decoded, the case
				// createInvalidWatermarkDialog reports.
				return null;
			}
			watermark = loadResult.getBitmap();
		}
		// Checked only after the watermark is loaded, so a decode failure is still reported as
		// null even when target has no bitmap.
		if (target.getBitmap() == null) {
			// nothing to draw on
			return target;
		}
		final Bitmap bitmap = target.getBitmap();
		// target layout
		final int width = preferences.getInt("width", 10);
		final int height = preferences.getInt("height", 10);
		final int x = preferences.getInt("x", 5);
		final int y = preferences.getInt("y", 95);
		// Box size as a share of the image: on a 4000x3000 bitmap, width 10 and height 10 give a
		// 400x300 box; the cast truncates toward zero.
		int imageWidth = (int) (width / 100.0 * bitmap.getWidth());
		int imageHeight = (int) (height / 100.0 * bitmap.getHeight());
		// new Canvas(bitmap) throws IllegalStateException for an immutable bitmap, so target must
		// hold a mutable one; drawing changes that bitmap in place.
		final Canvas canvas = new Canvas(bitmap);

		if (preferences.getBoolean("keepAspect", true)) {
			// need to keep aspect ratio
			int tmpHeight = (int) (imageWidth * ((double)watermark.getHeight() / watermark.getWidth()));
			if (tmpHeight > imageHeight) {
				// too large, must scale to match height limit instead of width limit
				imageWidth = (int) (imageHeight * ((double)watermark.getWidth() / watermark.getHeight()));
			} else {
				// used width limit is ok
				imageHeight = tmpHeight;
			}
		}

		final Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// Opacity percent becomes an alpha of 0 to 255: 100 gives 255, 50 gives 127 after
		// truncation.
		paint.setAlpha((int) (preferences.getInt("opacity", 100) / 100.0 * 255.0));
		// x and y place the box within the free space, not the whole image, so 0 aligns it with
		// the left or top edge and 100 with the right or bottom edge, and values from 0 to 100
		// keep it inside the bitmap. Example: bitmap 4000x3000, box 400x200, x 5 and y 95 give
		// drawX 180 and drawY 2660.
		final int drawX = (int) (x / 100.0 * (bitmap.getWidth() - imageWidth));
		final int drawY = (int) (y / 100.0 * (bitmap.getHeight() - imageHeight));
		final Rect target2 = new Rect(drawX, drawY, drawX + imageWidth, drawY + imageHeight);

		Log.d("watermark", source.getName() + " " + bitmap.isMutable() + " " + imageWidth + "x" + imageHeight + ", " + drawX + " " + drawY);
		// Nine-patch mode stretches the watermark into the box through NinePatchRenderer; a
		// drawing failure is only printed and target is still returned.
		if (preferences.getBoolean("ninePatch", false)) {
			try {
				final NinePatchRenderer ninePatch = new NinePatchRenderer();
				ninePatch.bitmap = watermark;
				ninePatch.draw(canvas, target2);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			// A null source rect scales the whole watermark into the box, with bitmap filtering
			// enabled on the paint.
			canvas.drawBitmap(watermark, null, target2, paint);
		}
		Log.d("watermark", "drawn");
		// The same bitmap is stored back, so target carries the watermarked pixels.
		target.setBitmap(bitmap, false);
		return target;
	}

	/**
	 * check for chromeOS devices
	 * @param context context
	 * @return TRUE if running on a chromium device
	 */
	public static boolean isChromiumDevice(final Context context) {
		// Reports a ChromeOS-style device either by build brand or by the ARC device-management
		// system feature.
		return Build.BRAND.equals("chromium")
				|| context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
	}

	/**
	 * change Android's locale for this activity
	 *
	 * @param activity activity whose locale to change
	 * @param lang language code
	 */
	public static void setLocale(final Activity activity, final String lang) {
		// The language code builds the locale; the special value "default" selects the system
		// default instead.
		final Locale locale = new Locale(lang);
		final Resources resources = activity.getResources();
		final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// The resources' current configuration is changed in place and then applied, so later
		// lookups through these resources use the new locale; the display fragment relaunches the
		// activity so already inflated views pick it up.
		final Configuration config = resources.getConfiguration();
		config.locale = locale;
		if (lang.equals("default")) {
			config.locale = Locale.getDefault();
		}
		resources.updateConfiguration(config, displayMetrics);
	}

	/**
	 * configure menu
	 *
	 * @param context context
	 * @param menu menu
	 */
	public static void applyMenuAppearance(final FragmentActivity context, final Menu menu) {
		try {
			// Icons are tinted for every mode; any failure here is printed and leaves the menu as
			// it is.
			ViewHelper.tintMenuIcons(menu);
			final String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("menuAppearance", "default");
			// "default" keeps each item's own show-as-action setting; "icons" shows items in the
			// bar when room allows, and any other value also shows their text.
			if (!mode.equals("default")) {
				for (int index = 0; index < menu.size(); ++index) {
					if (mode.equals("icons")) {
						menu.getItem(index).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					} else {
						menu.getItem(index).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * configure thumbnail scaling
	 *
	 * @param view ImageView where to configure scaling mode
	 */
	public static void applyThumbnailScaling(final ExtendedImageView view) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		// A missing key counts as "crop"; any other stored value falls back to fitting the whole
		// image.
		if (preferences.getString("thumbnailScaling", "crop").equals("crop")) {
			view.setScaleType(ScaleType.CENTER_CROP);
		} else {
			// fit
			view.setScaleType(ScaleType.FIT_CENTER);
		}
	}

	@Override
	public final boolean isValidFragment(String fragmentName) {
		// PreferenceActivity checks fragment names supplied by an intent against this method; the
		// debug fragment is accepted only in debuggable builds.
		if (FragmentDebug.class.getName().equals(fragmentName)) {
			return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
		// Allow-list of the ten fragments the headers can open; a new settings fragment must be
		// added here or launching it fails with an exception.
		final Class<?>[] fragments = new Class<?>[] {
				FragmentList.class,
				FragmentDisplay.class,
				FragmentFiles.class,
				FragmentLibrary.class,
				FragmentSlideshow.class,
				FragmentEditing.class,
				FragmentPerformance.class,
				FragmentDecoder.class,
				FragmentCompatibility.class,
				FragmentWatermark.class
		};
		for (final Class<?> fragment : fragments) {
			if (fragment.getName().equals(fragmentName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onIsMultiPane() {
		// Multi-pane headers are used exactly when e9_2.b returns false for this activity.
		return !e9_2.b(this);
	}

	@Override
	public final void onBuildHeaders(List<Header> target) {
		// Headers come from XML; release builds then drop the debug header so it is never listed.
		loadHeadersFromResource(R.xml.settings_headers, target);
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			return;
		}
		// Walks backwards so removing an entry does not shift the indices still to be checked.
		for (int i = target.size() - 1; i >= 0; --i) {
			if (FragmentDebug.class.getName().equals(target.get(i).fragment)) {
				target.remove(i);
			}
		}
	}

	@Override
	public final void onContentChanged() {
		super.onContentChanged();
		// Runs after each content change; without a content view there is nothing to pad.
		final View contentView = findViewById(android.R.id.content);
		if (contentView == null) {
			return;
		}
		// Pads the content by the system bar insets on each dispatch so settings are not drawn
		// under the status or navigation bars; insets are returned unconsumed for child views.
		contentView.setOnApplyWindowInsetsListener((v, insets) -> {
			final android.graphics.Insets bars = insets.getInsets(android.view.WindowInsets.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
			return insets;
		});
		// Triggers a first inset pass now instead of waiting for the next layout change.
		contentView.requestApplyInsets();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The overlay is applied before super.onCreate so the views it inflates already use it;
		// true lets it override attributes the base theme set.
		getTheme().applyStyle(R.style.ThemeOverlay_SettingsBlue, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button closes the settings screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void setListAdapter(final ListAdapter adapter) {
		// Only a non-empty list of headers is rebuilt; any other adapter, including null, passes
		// through unchanged.
		if (adapter == null || adapter.getCount() <= 0 || !(adapter.getItem(0) instanceof Header)) {
			super.setListAdapter(adapter);
			return;
		}
		// set custom adapter that uses our layout with large rows
		final ArrayList<Header> values = new ArrayList<>();
		// Copies the headers so the replacement adapter can use the preference_header_row layout.
		for (int n = 0; n < adapter.getCount(); ++n) {
			values.add(((Header)adapter.getItem(n)));
		}
		super.setListAdapter(new ArrayAdapter<Header>(this, R.layout.preference_header_row, android.R.id.title, values) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// ArrayAdapter fills the title view from toString(); the text is replaced with the
				// header's resolved title.
				final TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getTitle(getResources()));
				return view;
			}
		});
	}

	/**
	 * dialog preference for resetting the cache
	 */
	public class cacheReset extends DialogPreference {

		public cacheReset(Context context, AttributeSet attrs, int x) {
			super(context, attrs, x);
		}

		public cacheReset(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only which == 0 is logged; each button cancels the dialog before the base class
			// handles the click.
			if (which == 0) {
				Log.d("cache", "delete cache");
			}
			dialog.cancel();
			super.onClick(dialog, which);
		}

	}

	/**
	 * This and the other plain fragments below only inflate their XML screen; those preferences
	 * store themselves in the default SharedPreferences.
	 */
	public static class FragmentList extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_list);
		}
	}

	public static class FragmentDisplay extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_display);

			// The language list and the EXIF layout entry are looked up by key, so both keys must
			// exist in settings_display.
			final Preference languagePreference = (ListPreference) findPreference("displayLanguage");
			final Preference exifLayout = findPreference("customExifDummy");
			languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Applies the locale, starts a fresh settings activity and finishes this one
					// so each screen is rebuilt in the new language; returning true still stores
					// the new value.
					setLocale(getActivity(), (String) newValue);
					final Intent intent = new Intent(getActivity(), Preferences.class);
					startActivity(intent);
					getActivity().finish();
					return true;
				}
			});
			exifLayout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference arg0) {
					final Builder builder = new Builder(getActivity(), R.style.BrightAlertDialog);
					builder.setTitle(R.string.customExif);
					builder.setCancelable(true);
					final String[] layoutValues = getResources().getStringArray(R.array.customExifLayouts);
					// Entry 0 is the default layout, entries 1 to n show samples of the n preset
					// layouts and the last is the custom layout; with 3 presets the array has 5
					// entries and custom sits at index 4.
					final Spanned[] customExifLayouts = new Spanned[layoutValues.length + 2];
					customExifLayouts[0] = new SpannableString(getString(R.string.exifDefaultLayout));
					customExifLayouts[customExifLayouts.length - 1] = new SpannableString(getString(R.string.exifCustomLayout));
					final SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
					String previousLayout = preferences.getString("customExif", "");
					String previousUserLayout = preferences.getString("customExifUser", "");
					final int mode = preferences.getInt("customExifMode", 0);
					// Preselection: a preset only when mode is 1 and its value matches the stored
					// one, the custom entry only when mode is 2 and a user layout exists,
					// otherwise the default entry.
					int preselected = 0;
					for (int n = 0; n < layoutValues.length; ++n) {
						customExifLayouts[n + 1] = ExifLayout.getSampleExifText(getActivity(), layoutValues[n]);
						if (layoutValues[n].equals(previousLayout) && mode == 1) {
							preselected = n + 1;
						}
					}
					if (!previousUserLayout.equals("")) {
						if (mode == 2) {
							preselected = customExifLayouts.length - 1;
						}
						// The custom entry shows its label followed by a sample of the stored user
						// layout.
						customExifLayouts[customExifLayouts.length - 1] = (Spanned) TextUtils.concat(customExifLayouts[customExifLayouts.length - 1], "\n",
								ExifLayout.getSampleExifText(getActivity(), previousUserLayout));
					}
					builder.setSingleChoiceItems(customExifLayouts, preselected, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int selectedIndex) {
							final SharedPreferences.Editor editor = preferences.edit();
							// Mode 0 is default, 1 preset, 2 custom; the custom choice writes
							// nothing here, and mode 2 is stored only when the editor's save
							// button is pressed.
							if (selectedIndex == 0) {
								// default
								editor.putInt("customExifMode", 0);
							} else if (selectedIndex == customExifLayouts.length - 1) {
								// custom
								showExifEditor(preferences);
							} else {
								// preset
								editor.putInt("customExifMode", 1);
								// selectedIndex is shifted by one because entry 0 is the default.
								editor.putString("customExif", layoutValues[selectedIndex - 1]);
							}
							// commit() writes synchronously; for the custom choice the editor is
							// empty and nothing changes.
							editor.commit();
							// The chooser closes after any tap.
							dialog.cancel();
						}

						private void showExifEditor(final SharedPreferences preferences) {
							final View.OnClickListener saveAction = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									final EditText exifLayoutEdit = (EditText) view;
									final Editor edit = preferences.edit();
									// Mode 2 and the raw layout text are written together in one
									// commit.
									edit.putInt("customExifMode", 2);
									edit.putString("customExifUser", exifLayoutEdit.getEditableText().toString());
									edit.commit();
								}
							};
							final Builder builder = createEditTextDialog(
									getActivity(),
									R.string.customExif,
									getString(R.string.customExifEdit) +
											"\n\n" + getString(R.string.exifJokers) +
											"\n\n" + getString(R.string.multiLineAllowed) +
											"\n" + getString(R.string.htmlTagsAllowed),
									preferences.getString("customExifUser", ""),
									saveAction
							);
							builder.show();
						}
					});
					builder.show();
					return true;
				}
			});
		}
	}

	public static class FragmentFiles extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_files);
		}
	}

	public static class FragmentLibrary extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_library);
		}
	}

	public static class FragmentSlideshow extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_slideshow);
		}
	}

	public static class FragmentEditing extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_editing);
			final ListPreference developDefaultLuminanceModePreference = (ListPreference) findPreference("developDefaultLuminanceMode");
			// Debuggable builds get the identity channel order and the debug label array; other
			// builds the flipped order and regular labels.
			boolean debug = false;
			if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				debug = true;
			}
			final int[] luminanceQualities = debug
							? NativeRenderer.IDENTITY_CHANNEL_ORDER
							: NativeRenderer.FLIPPED_CHANNEL_ORDER;
			final String[] xmpLuminanceQualities = getResources().getStringArray(
							debug ? R.array.xmpLuminanceQualitiesDebug : R.array.xmpLuminanceQualities
			);
			// Entry values are the int qualities as strings, paired with labels by index, so each
			// label array must match its int array in length.
			CharSequence[] xmpValues = new CharSequence[luminanceQualities.length];
			for (int i = 0; i < luminanceQualities.length; ++i) {
				xmpValues[i] = String.valueOf(luminanceQualities[i]);
			}
			developDefaultLuminanceModePreference.setEntries(xmpLuminanceQualities);
			developDefaultLuminanceModePreference.setEntryValues(xmpValues);
			// only the full version can select the quality
			if (!Gallery2.isPro(getActivity())) {
				// Disabled for non-pro users with an explanatory summary; the stored value is left
				// as is.
				developDefaultLuminanceModePreference.setEnabled(false);
				developDefaultLuminanceModePreference.setSummary(R.string.developDefaultLuminanceQualityFree);
			}

			final Preference sidebar = findPreference("developSidebarBottom");
			final CheckBoxPreference lockOrientation = (CheckBoxPreference) findPreference("developLockOrientation");
			// On screens at least 600dp wide the orientation lock is removed and the sidebar
			// option is always available.
			if (getActivity().getResources().getConfiguration().smallestScreenWidthDp >= 600) {
				// large screens: no orientation lock, sidebar always selectable
				getPreferenceScreen().removePreference(lockOrientation);
				sidebar.setEnabled(true);
			} else {
				// On smaller screens the sidebar option is usable only while the orientation is
				// not locked, and the listener keeps this in step with each change.
				sidebar.setEnabled(!lockOrientation.isChecked());
				lockOrientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						sidebar.setEnabled(!(boolean)newValue);
						return true;
					}
				});
			}

			findPreference("developChooseLenses").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final Builder builder = new Builder(getActivity(), R.style.BrightAlertDialog);
					builder.setTitle(R.string.chooseLens);
					builder.setCancelable(true);
					// Reads the lens model names, then closes the database kept by the holder and
					// clears its target so no handle stays open while the dialog is up.
					final ClipboardHolder lensDatabase = new ClipboardHolder(getActivity(), 16);
					final String[] items = lensDatabase.getLensModels();
					final SQLiteClosable database = (SQLiteDatabase) lensDatabase.getTarget();
					if (database != null) {
						try {
							database.close();
						} catch (Exception e) {
							// closing failures are ignored
						}
						lensDatabase.setTarget(null);
					}
					final SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
					// The stored set is copied into newLenses because a set returned by
					// getStringSet must not be modified; edits stay in the copy until save.
					final Set<String> selectedLensesList = preferences.getStringSet("selectedLenses", new HashSet<String>());
					final boolean[] selectedItems = new boolean[items.length];
					for (int n = 0; n < items.length; ++n) {
						// Items are checked when their name is in the stored set; stored names
						// absent from the list stay in newLenses and are saved again.
						selectedItems[n] = selectedLensesList.contains(items[n]);
					}
					final Set<String> newLenses = new HashSet<>(selectedLensesList);
					builder.setMultiChoiceItems(items, selectedItems, new OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked) {
								newLenses.add(items[which]);
							} else {
								newLenses.remove(items[which]);
							}
						}
					});
					builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							final Editor editor = preferences.edit();
							// Canceling the dialog discards newLenses; only save writes the set.
							editor.putStringSet("selectedLenses", newLenses);
							editor.commit();
						}
					});
					builder.show();
					return true;
				}
			});
			findPreference("developExportXMP").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// A PhotoDatabase is constructed before the static preset query, as in
					// onActivityResult.
					new PhotoDatabase(getActivity());
					final PreferenceRef[] xmpPresets = PhotoDatabase.getXmpPresets(true);
					// With no presets the user gets a toast and no file picker.
					if (xmpPresets == null || xmpPresets.length == 0) {
						Toast.makeText(getActivity(), R.string.noPresetsToExport, Toast.LENGTH_LONG).show();
						return true;
					}
					// Asks the system document picker for a target file with a suggested name; the
					// chosen Uri arrives in onActivityResult under REQUEST_EXPORT_PMX.
					Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("application/octet-stream");
					intent.putExtra(Intent.EXTRA_TITLE, "xmp_presets.pmx");
					startActivityForResult(intent, REQUEST_EXPORT_PMX);
					return true;
				}
			});
		}

		/** request code for exporting into a .pmx file */
		private static final int REQUEST_EXPORT_PMX = 4711;

		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Ignores other requests, cancellation and a result without a Uri.
			if (requestCode != REQUEST_EXPORT_PMX || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
				return;
			}

			final Activity activity = getActivity();
			final Uri target = data.getData();
			final PhotoDatabase database = new PhotoDatabase(activity);
			// Presets are queried again here; an empty list ends the export without a message.
			final PreferenceRef[] xmpPresets = PhotoDatabase.getXmpPresets(true);
			if (xmpPresets == null || xmpPresets.length == 0) {
				return;
			}

			final ProgressDialog pd = new ProgressDialog(activity);
			pd.setTitle(R.string.exportingPMX);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(getString(R.string.exportingPMXInfo));
			// Progress max is the preset count; each loop pass advances it by one, including
			// presets that could not be loaded.
			pd.setMax(xmpPresets.length);
			pd.show();

			// The zip is written on a background thread; dialog and toast updates go through
			// runOnUiThread.
			new Thread() {
				@Override
				public void run() {
					String reportedError = null;
					try {
						// Mode "wt" truncates an existing document so no old bytes remain after
						// the new zip.
						OutputStream out = activity.getContentResolver().openOutputStream(target, "wt");
						if (out == null) {
							throw new IOException("Cannot open " + target);
						}
						// Closing the zip in finally writes its directory and closes the
						// underlying stream even when an entry fails.
						final ZipOutputStream zout = new ZipOutputStream(out);
						try {
							final Set<String> usedFilenames = new HashSet<>();
							for (final PreferenceRef presetRef : xmpPresets) {
								final XmpTemplate preset = database.getXmpPresetById(presetRef.index);
								if (preset != null) {
									// preset name to filename+extension supposedly valid on most filesystems
									final String baseFilename = presetRef.name.replace('/', '_').replace('\\', '_');
									// Duplicate names get a counter: three presets named A give A,
									// A (2) and A (3); names that differ only by slashes collide
									// too, so a/b and a_b become a_b and a_b (2).
									int uniqueIndex = 2;
									String filename = baseFilename;
									// add returns false for a name already used, which bumps the
									// counter until a free name is found.
									while (!usedFilenames.add(filename)) {
										filename = baseFilename + " (" + uniqueIndex++ + ')';
									}
									// XMP
									ZipEntry zipentry = new ZipEntry(filename + ".xmp");
									zout.putNextEntry(zipentry);
									// Each preset becomes name.xmp holding its XML as UTF-8.
									zout.write(preset.toXmlString().getBytes("UTF-8"));
									zout.closeEntry();
									// Sample
									byte[] sample = Preferences.renderWatermarkSample(activity, preset);
									if (sample != null) {
										zipentry = new ZipEntry("samples/" + filename + ".jpg");
										zout.putNextEntry(zipentry);
										zout.write(sample);
										zout.closeEntry();
									}
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pd.setProgress(pd.getProgress() + 1);
									}
								});
							}
						} finally {
							zout.close();
						}
					} catch (Throwable e) {
						e.printStackTrace();
						// Any failure, including out-of-memory, becomes a message: the exception's
						// text or, when it has none, its class name.
						reportedError = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
					}
					final String error = reportedError;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Closes the progress dialog, then reports the document's last path
							// segment on success or the error text on failure.
							pd.cancel();
							if (error == null) {
								Toast.makeText(
										activity,
										getString(R.string.xmpExported).replace("%1", String.valueOf(target.getLastPathSegment())),
										Toast.LENGTH_LONG
								).show();
							} else {
								Toast.makeText(
										activity,
										getString(R.string.error) + ": " + error,
										Toast.LENGTH_LONG
								).show();
							}
						}
					});
				}
			}.start();
		}
	}

	public static class FragmentPerformance extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_performance);
		}
	}

	public static class FragmentDecoder extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getActivity();
			addPreferencesFromResource(R.xml.settings_decoder);
			getActivity();
			final Preference rawQuality = findPreference("dcrawQuality");
			final CheckBoxPreference enabled = (CheckBoxPreference) findPreference("rawDecoder");
			// The quality setting is usable only while the raw decoder is on, both at start and
			// after each toggle.
			rawQuality.setEnabled(enabled.isChecked());
			enabled.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					final boolean disabled = !(Boolean)newValue;
					rawQuality.setEnabled(!disabled);
					return true;
				}
			});
		}
	}

	public static class FragmentCompatibility extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_compatibility);
			final Context context = getActivity();
			final Preference labelColors = findPreference("labels");
			labelColors.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					final Builder builder = new Builder(context, R.style.BrightAlertDialog);
					final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
					// A LabelViewRound is created only to read the current label texts at indexes
					// 0 to 4.
					LabelViewRound round = new LabelViewRound(context, null);
					View labelsView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.labels, null);

					// Index order red, yellow, green, blue, purple must match labelId0 to labelId4
					// written on save.
					final EditText label1 = (EditText)labelsView.findViewById(R.id.labelRed);
					label1.setText(round.getLabelAt(0));
					final EditText label2 = (EditText)labelsView.findViewById(R.id.labelYellow);
					label2.setText(round.getLabelAt(1));
					final EditText label3 = (EditText)labelsView.findViewById(R.id.labelGreen);
					label3.setText(round.getLabelAt(2));
					final EditText label4 = (EditText)labelsView.findViewById(R.id.labelBlue);
					label4.setText(round.getLabelAt(3));
					final EditText label5 = (EditText)labelsView.findViewById(R.id.labelPurple);
					label5.setText(round.getLabelAt(4));

					builder.setView(labelsView);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							final Editor editor = p.edit();
							editor.putString("labelId0", label1.getEditableText().toString());
							editor.putString("labelId1", label2.getEditableText().toString());
							editor.putString("labelId2", label3.getEditableText().toString());
							editor.putString("labelId3", label4.getEditableText().toString());
							editor.putString("labelId4", label5.getEditableText().toString());
							// All five labels are written in one synchronous commit before the
							// dialog closes.
							editor.commit();
							arg0.cancel();
						}
					});
					builder.setTitle(R.string.labels);
					builder.show();
					return true;
				}
			});
		}
	}

	public static class FragmentWatermark extends PreferenceFragment {
		/**
		 * request code for picking the watermark file
		 */
		protected static final int SELECT_WATERMARK = 0;
		/**
		 * database to query for presets
		 */
		private PhotoDatabase database;
		/**
		 * current watermark
		 */
		private WatermarkPreference current = null;
		/**
		 * text view to show hint at top of screen
		 */
		private TextView hintText;

		public void choosePreset() {
			// With no presets the chooser is skipped and the name dialog opens directly.
			final WatermarkPreference[] prefs = database.getWatermarkPreferences();
			if (prefs.length <= 0) {
				// create preset if there are none
				newPreset();
				return;
			}
			final FolderAdapter adapter = new FolderAdapter(getActivity(), R.layout.watermark_row, R.id.presetName, prefs);
			adapter.view = prefs;
			final Builder builder = new Builder(getActivity(), R.style.BrightAlertDialog);
			builder.setTitle(R.string.watermarkProfile);
			// Picking a row makes it current and builds its settings screen; the positive button
			// creates a new preset instead.
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					current = prefs[which];
					showPreferences();
				}
			});
			builder.setPositiveButton(R.string.newWatermarkProfile, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int arg1) {
					newPreset();
				}
			});
			final AlertDialog dialog = builder.show();
			// owner is set after show() because it needs the dialog; it opens a fresh chooser,
			// which reads the presets again, and closes this one.
			adapter.owner = new Runnable() {
				@Override
				public void run() {
					choosePreset();
					dialog.cancel();
				}
			};
		}

		public void newPreset() {
			final Builder builder = new Builder(getActivity(), R.style.BrightAlertDialog);
			builder.setTitle(R.string.newWatermarkProfile);
			builder.setMessage(R.string.newWatermarkProfileInfo);
			final EditText et = new EditText(getActivity());
			et.setSingleLine();
			et.setTextColor(Color.WHITE);
			builder.setView(et);
			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					// The preset is looked up by the typed name, saved at once and then shown.
					current = database.getWatermarkPreference(et.getEditableText().toString());
					current.save();
					showPreferences();
				}
			});
			builder.show();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			// Only the file picker uses this request; current is set by then because the picker
			// button exists only on the screen built by showPreferences.
			case SELECT_WATERMARK:
				if (resultCode == Activity.RESULT_OK) {
					// The picker returns the chosen path in the "file" extra, stored under the
					// preset's "file" key.
					current.setString("file", data.getStringExtra("file"));
					current.save();
				}
				break;
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// get the database API to interact with the database
			database = new PhotoDatabase(getActivity());
			// open the preset passed in the intent, otherwise let the user pick one
			final Intent intent = getActivity().getIntent();
			// A preset name passed in the "watermark" extra opens that preset directly; otherwise
			// the chooser appears.
			if (intent.hasExtra("watermark")) {
				current = database.getWatermarkPreference(intent.getStringExtra("watermark"));
				showPreferences();
			} else {
				choosePreset();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
			// The hint row is inserted at index 0 of the list container so it sits above the
			// preferences; its text stays empty until showPreferences sets it.
			final View hint = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hint, null);
			((TextView) hint.findViewById(R.id.hintText)).setText("");
			hintText = (TextView) hint.findViewById(R.id.hintText); // for dynamically changing text
			view.addView(hint, 0);
			return view;
		}

		private void showPreferences() {
			// onCreate can call showPreferences before onCreateView has set hintText, so the hint
			// is filled from a 200 ms delayed post instead of directly.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hintText.setText(getString(R.string.watermarkHint).replace("%1", current.getName()));
				}
			}, 200);
			addPreferencesFromResource(R.xml.settings_watermark);
			final Preference selectMark = findPreference("selectWatermarkBtn");
			final Preference text = findPreference("watermarkText");
			final ColorPreference textColor = (ColorPreference) findPreference("watermarkTextColor");
			final Preference position = findPreference("positionWatermarkBtn");
			final CheckBoxPreference ninePatch = (CheckBoxPreference) findPreference("watermarkNinePatch");

			// Mode 0 is the image-file mode: file picker and nine-patch are enabled, while text
			// and text color are enabled only in the other modes.
			selectMark.setEnabled(current.getMode() == 0);
			text.setEnabled(!selectMark.isEnabled());
			textColor.setEnabled(text.isEnabled());
			ninePatch.setEnabled(selectMark.isEnabled());
			// pick mode
			ListPreference mode = (ListPreference) findPreference("watermarkMode");
			// The stored mode is used as an index into the list while the listener stores the
			// parsed value, so each entry value must equal its index.
			mode.setValueIndex(current.getMode());
			// text color
			textColor.c(current.getColor());
			// Each listener below writes one key into current and saves it at once.
			textColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					current.setInt("color", (Integer) newValue);
					current.save();
					return true;
				}
			});
			// mode
			Log.d("watermark", "current mode " + current.getMode());
			final CheckBoxPreference keepAspect = (CheckBoxPreference) findPreference("watermarkKeepAspect");
			keepAspect.setChecked(current.getBoolean("keepAspect", true));
			ninePatch.setChecked(current.getBoolean("ninePatch", false));
			text.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final View.OnClickListener saveAction = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							final EditText editText = (EditText) view;
							current.setString("text", editText.getEditableText().toString());
							current.save();
						}
					};
					final Builder builder = createEditTextDialog(
							getActivity(),
							R.string.watermarkText,
							getString(R.string.watermarkTextDialog) +
									"\n\n" + getString(R.string.exifJokers) +
									"\n\n" + getString(R.string.multiLineAllowed),
							current.getText(),
							saveAction
					);
					builder.show();
					return true;
				}
			});
			keepAspect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					current.setBoolean("keepAspect", (Boolean) newValue);
					current.save();
					return true;
				}
			});
			ninePatch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					current.setBoolean("ninePatch", (Boolean) newValue);
					current.save();
					return true;
				}
			});
			mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Saves the new mode, then recomputes which of the picker, text and color
					// entries are enabled.
					final int mode = Integer.parseInt((String) newValue);
					current.setInt("mode", mode);
					current.save();
					selectMark.setEnabled(current.getMode() == 0);
					text.setEnabled(!selectMark.isEnabled());
					textColor.setEnabled(!selectMark.isEnabled());
					return true;
				}
			});
			// The picker is limited to PNG files and its result arrives under SELECT_WATERMARK.
			final Intent selectWatermark = new Intent(getActivity(), PickFolder.class);
			selectWatermark.putExtra("mime", "image/png");
			selectMark.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivityForResult(selectWatermark, SELECT_WATERMARK);
					return true;
				}
			});
			position.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// An invalid preset shows the error dialog with a cancel button instead of the
					// position editor.
					if (!current.isValid()) {
						final Builder dialog = createInvalidWatermarkDialog(getActivity(), current);
						dialog.setNegativeButton(R.string.cancel, null);
						dialog.show();
						return true;
					}
					final Builder builder = new Builder(getActivity(), R.style.BrightAlertDialog);
					builder.setTitle(R.string.positionWatermark);
					final View layout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.watermark_position, null);
					final ButtonSeekBar left = (ButtonSeekBar) layout.findViewById(R.id.watermarkLeft);
					left.setTextColor(Color.WHITE);
					final ButtonSeekBar top = (ButtonSeekBar) layout.findViewById(R.id.watermarkTop);
					top.setTextColor(Color.WHITE);
					final ButtonSeekBar width = (ButtonSeekBar) layout.findViewById(R.id.watermarkWidth);
					width.setTextColor(Color.WHITE);
					final ButtonSeekBar height = (ButtonSeekBar) layout.findViewById(R.id.watermarkHeight);
					height.setTextColor(Color.WHITE);
					final ButtonSeekBar opacity = (ButtonSeekBar) layout.findViewById(R.id.watermarkOpacity);
					opacity.setTextColor(Color.WHITE);
					// All five bars show their value as a percentage.
					final CurrentValueCalculator formatter = new CurrentValueCalculator() {
						@Override
						public String getCurrentValue(int value) {
							return value + " %";
						}
					};
					left.setLabel(R.string.watermarkLeft);
					// Defaults match the fallback values used by applyWatermark, so the bars and
					// the rendering agree.
					left.setDefaultValue(5);
					left.setOnCurrentValueCalculator(formatter);
					top.setLabel(R.string.watermarkTop);
					top.setDefaultValue(95);
					top.setOnCurrentValueCalculator(formatter);
					width.setLabel(R.string.watermarkWidth);
					width.setDefaultValue(10);
					width.setOnCurrentValueCalculator(formatter);
					height.setLabel(R.string.watermarkHeight);
					height.setDefaultValue(10);
					height.setOnCurrentValueCalculator(formatter);
					opacity.setDefaultValue(100);
					opacity.setLabel(R.string.watermarkOpacity);
					opacity.setOnCurrentValueCalculator(formatter);

					final WatermarkPreview preview = (WatermarkPreview) layout.findViewById(R.id.watermarkPreview);
					final OnSeekBarChangeListener positionHandler = new OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Any bar change rebuilds the preview from a fresh copy of current
							// carrying all five values, so the preview reflects every bar at once.
							final int pieceLeft = left.getProgress();
							final int pieceTop = top.getProgress();
							final int pieceWidth = width.getProgress();
							final int pieceHeight = height.getProgress();
							final int pieceOpacity = opacity.getProgress();
							// preview works on a copy so the preset is only changed on save
							preview.watermark = new WatermarkPreference(current);
							preview.watermark.setInt("x", pieceLeft);
							preview.watermark.setInt("y", pieceTop);
							preview.watermark.setInt("width", pieceWidth);
							preview.watermark.setInt("height", pieceHeight);
							preview.watermark.setInt("opacity", pieceOpacity);
							preview.invalidate();
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					};
					// Listeners are registered before the stored values are set below.
					left.setOnSeekBarChangeListener(positionHandler);
					top.setOnSeekBarChangeListener(positionHandler);
					width.setOnSeekBarChangeListener(positionHandler);
					height.setOnSeekBarChangeListener(positionHandler);
					opacity.setOnSeekBarChangeListener(positionHandler);

					left.setAllowFullScreenAdjusting(false);
					top.setAllowFullScreenAdjusting(false);
					width.setAllowFullScreenAdjusting(false);
					height.setAllowFullScreenAdjusting(false);
					opacity.setAllowFullScreenAdjusting(false);

					// The bars start from the stored values, with the same defaults as
					// applyWatermark.
					final int pieceWidth = current.getInt("width", 10);
					final int pieceHeight = current.getInt("height", 10);
					final int pieceLeft = current.getInt("x", 5);
					final int pieceTop = current.getInt("y", 95);
					final int pieceOpacity = current.getInt("opacity", 100);

					left.setProgress(pieceLeft);
					top.setProgress(pieceTop);
					width.setProgress(pieceWidth);
					height.setProgress(pieceHeight);
					opacity.setProgress(pieceOpacity);
					// create window
					builder.setView(layout);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Save writes all five values and saves once; canceling leaves current
							// as it was, because the preview only changed copies.
							current.setInt("width", width.getProgress());
							current.setInt("height", height.getProgress());
							current.setInt("x", left.getProgress());
							current.setInt("y", top.getProgress());
							current.setInt("opacity", opacity.getProgress());
							current.save();
						}
					});
					final AlertDialog dialog = builder.show();
					final Window window = dialog.getWindow();
					// The window is widened to the full screen width after show(), when it exists,
					// so the bars and preview have room.
					window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					return true;
				}
			});
		}
	}

	public static class FragmentDebug extends PreferenceFragment {
		public static void onAttestationResult(final FragmentDebug fragment, final Activity activity, final AttestationResult result) {
			// Static entry point used by the background thread's UI callback to show the result on
			// this fragment.
			fragment.showAttestationResult(activity, result);
		}

		private void showAttestationResult(final Activity activity, final AttestationResult result) {
			final StringBuilder report = new StringBuilder();
			final String status = result.status;
			final ClipboardManager2 chain = result.chain;
			report.append("Status: ").append(status).append('\n');
			report.append("Signing SHA-256:\n").append(result.signingSha).append('\n');
			final File file = result.file;
			// The file path and the share button appear only when a JSON file was written and the
			// chain reports attestation; otherwise a notice replaces the path.
			if (file != null && chain.isAttested()) {
				report.append('\n').append(file.getAbsolutePath());
			} else {
				report.append("\nNo usable chain on this device.");
			}
			final Builder dialog = new Builder(activity)
					.setTitle(R.string.debugAttestationChain)
					.setMessage(report.toString())
					.setNegativeButton(android.R.string.cancel, null);
			if (file != null && chain.isAttested()) {
				dialog.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int which) {
						// Sends the JSON file as a stream extra; the read grant lets the chosen
						// app open it.
						final Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("application/json");
						share.putExtra(Intent.EXTRA_STREAM, FileProvider.d(activity, result.file));
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(Intent.createChooser(share, null));
					}
				});
			}
			dialog.show();
		}

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_debug);
			// reset counters associated with showing the review prompt:
			findPreference("debugResetReviewPrompt").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					// Removes the two stored prompt counters; apply() writes in the background.
					PreferenceManager.getDefaultSharedPreferences(getActivity())
							.edit()
							.remove("inAppReviewRequested")
							.remove("developOpenCount")
							.apply();
					Toast.makeText(getActivity(), R.string.debugResetReviewPromptDone, Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			// dump the attestation chain to a JSON:
			findPreference("debugAttestationChain").setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					final Activity activity = getActivity();
					// Work runs on a thread named attestation-dump; the result is handed back
					// through runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Context context = activity.getApplicationContext();
							String attestationRef = "attestation-dump";
							// A fresh 32-byte random nonce, Base64 without line breaks, is passed
							// both to ChainStore.create and to the JSON writer.
							byte[] nonce = new byte[32];
							new SecureRandom().nextBytes(nonce);
							String base64nonce = Base64.encodeToString(nonce, Base64.NO_WRAP);
							ClipboardManager2 chain = ChainStore.create(attestationRef, base64nonce);
							File jsonFile = null;
							String signingSha256 = null;
							try {
								final PackageManager pm = context.getPackageManager();
								final String packageName = context.getPackageName();
								Signature[] signatures = null;
								// From API 28 signingInfo is read: apps with several signers use
								// the current signers, others the certificate history; older
								// versions use the deprecated signatures field.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
									final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
									if (packageInfo.signingInfo.hasMultipleSigners()) {
										signatures = packageInfo.signingInfo.getApkContentsSigners();
									} else {
										signatures = packageInfo.signingInfo.getSigningCertificateHistory();
									}
								} else {
									// noinspection deprecation
									final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
									signatures = packageInfo.signatures;
								}
								if (signatures != null && signatures.length != 0) {
									// Only the first certificate is hashed.
									byte[] signing = signatures[0].toByteArray();
									MessageDigest md = MessageDigest.getInstance("SHA-256");
									final byte[] digest = md.digest(signing);
									// lowercase hex
									final StringBuilder hex = new StringBuilder(digest.length * 2);
									for (final byte b : digest) {
										// b & 0xff turns the signed byte into 0 to 255 so each
										// prints as two hex digits: byte -1 gives ff, not a
										// negative value; 32 digest bytes give 64 characters.
										hex.append(String.format(Locale.US, "%02x", b & 0xff));
									}
									signingSha256 = hex.toString();
								}
							} catch (final Exception e) {
								// Any failure leaves the digest null, which the report then shows.
								Log.d("attestation", "no signing digest: " + e);
								signingSha256 = null;
							}
							try {
								jsonFile = c1_2.a(context, chain, signingSha256, base64nonce);
							} catch (Exception e) {
								Log.d("attestation", "could not write the chain: " + e);
							} finally {
								// The chain is released in finally, whether or not writing
								// succeeded.
								ChainStore.release(attestationRef);
							}
							// A result is built even when no file was written; the status is the
							// chain's primary value as a string, or "null" if it is null.
							final AttestationResult result = new AttestationResult(
									jsonFile,
									chain,
									signingSha256,
									String.valueOf((AttestationStatus) chain.primary)
							);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onAttestationResult(FragmentDebug.this, activity, result);
								}
							});
						}
					}, "attestation-dump").start();
					return true;
				}
			});
		}
	}
}
