/*
 * Shows EXIF information for one image, identified either by a content URI in EXTRA_STREAM or by a
 * path in the "file" extra. If neither resolves, the screen closes; otherwise it sets the title
 * and starts ScanThread with code 2.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.filebrowser.ExtendedFile;
import app.gallery.ViewHelper;
import tasks.ScanThread;
import com.elrelia.component.exif.Exif;
import com.tssystems.photomate3.R;

public class ExifInfoActivity extends BaseActivity {
	public Exif exif;
	public ExtendedFile imageSource;

	/**
	 * Divides by 1024 while the size exceeds 1024, then rounds to two decimals with a factor of
	 * 100. For example, 1,500,000 becomes 1.43 MB, while exactly 1024 stays "1024.0 Byte" because
	 * the test is strict.
	 */
	public static String formatFileSize(long fileSize) {
		float size = (float) fileSize;
		int i = 0;
		while (i < 4 && size > 1024) {
			size /= 1024f;
			i++;
		}

		String[] units = new String[]{ "Byte", "KB", "MB", "GB" };
		StringBuilder result = new StringBuilder();
		int factor = 1;
		for (int j = 0; j < 2; j++) {
			factor *= 10;
		}

		result.append(Math.round(size * factor) / (float) factor).append(" ").append(units[ i ]);

		return result.toString();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Themes must be set before content view.
		setTheme(R.style.ThemeBlack);

		ViewHelper.setTintedContentView(this, R.layout.exif_info);
		resetActionBar();

		// A URI takes priority over the path extra.
		Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			imageSource = new ExtendedFile(this, uri);
		} else {
			imageSource = ExtendedFile.fromPath(this, getIntent().getStringExtra("file"));
		}

		if (imageSource == null) {
			finish();
			return;
		}

		setTitle(getString(R.string.exifInfo) + " - " + getString(R.string.app_name));

		new ScanThread(this, 2).start();
	}
}
