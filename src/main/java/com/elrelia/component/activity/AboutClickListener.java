/*
 * Routes clicks on the about screen to one action, chosen by the integer given at construction.
 * The actions are opening the gallery, hiding the splash view, opening the site link, showing the
 * bundled licenses page, showing help, showing a device information dialog and listing supported
 * cameras. Each instance holds its activity and action code, and onClick branches once on that
 * code. Any code other than 0 to 5 falls through to the camera list.
 */
package com.elrelia.component.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import alert.AlertParams;
import dialog.DialogBuilder;
import app.gallery.ViewHelper;

import com.elrelia.renderer.NativeRenderer;
import com.tssystems.Libraw;
import com.tssystems.photomate3.R;

public final class AboutClickListener implements View.OnClickListener
{
	/**
	 * Selects the branch in onClick and never changes, so each button gets its own listener
	 * instance.
	 */
	public final int action;
	public final AboutActivity activity;

	public AboutClickListener ( final AboutActivity activity, final int action )
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick ( final View view )
	{
		switch ( this.action )
		{
			case 0:
				final Intent intent = new Intent ( this.activity, Gallery2.class );
				intent.putExtra ( "force", true );
				this.activity.startActivity ( intent );
				break;

			case 1:
				// GONE removes the splash view from layout entirely, so it no longer takes space
				// or covers the content below it.
				this.activity.findViewById ( R.id.splash ).setVisibility ( View.GONE );
				break;

			case 2:
				this.activity.startActivity ( new Intent ( android.content.Intent.ACTION_VIEW, Uri.parse ( this.activity.getString ( R.string.tssystemsSite ) ) ) );
				break;

			case 3:
			{
				final DialogBuilder builder = new DialogBuilder ( this.activity );
				builder.setTitle ( R.string.thirdPartyLicenses );
				( (AlertParams) builder.params ).cancelable = true;
				final WebView wv = new WebView ( this.activity );
				// The licenses come from a page in the app's assets and are shown in a WebView set
				// as the dialog's custom view, not as a text message.
				wv.loadUrl ( "file:///android_asset/licenses.html" );
				( (AlertParams) builder.params ).view = wv;
				builder.setNegativeButton ( R.string.close, null );
				final Dialog dlg = builder.show ();
				// Widens the shown dialog to the full screen width so the license page isn't
				// squeezed, while its height still follows the content.
				dlg.getWindow ().setLayout ( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );
				break;
			}

			case 4:
				this.activity.showHelp ();
				break;

			case 5:
			{
				// Any failure while collecting or formatting device data is swallowed, and the
				// dialog then simply isn't shown.
				try
				{
					final DialogBuilder builder = new DialogBuilder ( this.activity );
					builder.setTitle ( R.string.deviceInformation );
					final DeviceInfo info = AboutActivity.collectDeviceInfo ( this.activity );
					final int screenWidth = info.displayWidth;
					final int screenHeight = info.displayHeight;
					String abis = "";
					// Build.SUPPORTED_ABIS exists only from API 21, and reading it on older
					// systems throws, so the catch falls back to the two legacy CPU_ABI fields.
					// trim drops the leading space the loop adds: [arm64-v8a, armeabi-v7a] gives
					// "arm64-v8a armeabi-v7a".
					try
					{
						final String[] supportedABIs = Build.SUPPORTED_ABIS;
						for ( final String abi : supportedABIs )
							abis += " " + abi;
						abis = abis.trim ();
					}
					catch ( final Throwable t )
					{
						abis = Build.CPU_ABI + " " + Build.CPU_ABI2;
						abis = abis.trim ();
					}
					// The rating uses height only: 1080 gives "good", 300 gives "ok" and 200 gives
					// "weak".
					final String screenRating = screenHeight >= 512 ? "good" : screenHeight >= 256 ? "ok" : "weak";
					final String prefix = Preferences.isChromiumDevice ( this.activity ) ? "Chrome OS device " : "";
					// Fills placeholders %1 to %9 of the localized template by plain text
					// replacement, so a template that lacks one of them just omits that value.
					String text = this.activity.getString ( R.string.deviceInformationInfo )
							.replace ( "%1", prefix + info.model + " (" + info.manufacturer + ")" )
							.replace ( "%2", info.versionName )
							.replace ( "%3", "" + info.buildNumber )
							.replace ( "%4", "" + screenHeight )
							.replace ( "%5", screenRating )
							.replace ( "%6", "" + screenWidth )
							.replace ( "%7", abis )
							.replace ( "%8", info.releaseVersion )
							.replace ( "%9", "" + info.sdkVersion );

					final String gpuInfoText = ViewHelper.getGpuInfo ( this.activity );
					// The GPU block is added only when the helper returns text, which avoids an
					// empty paragraph.
					if ( !gpuInfoText.isEmpty () )
						text += "\n\n" + gpuInfoText;
					// Append the GPU status of the ML denoiser
					text += "\n\nML denoise: " + NativeRenderer.mlGpuStatus();

					((AlertParams) builder.params).message = text;
					((AlertParams) builder.params).cancelable = true;
					builder.setPositiveButton ( R.string.close, null );
					builder.show ();
				}
				catch ( final Throwable t )
				{
				}
				break;
			}

			// Any action code other than 0 to 5 shows the camera list returned by Libraw as a
			// plain message.
			default:
			{
				final DialogBuilder builder = new DialogBuilder ( this.activity );
				builder.setTitle ( R.string.cameraList );
				final String supportedCameras = Libraw.getCameraList ();
				( (AlertParams) builder.params ).message = supportedCameras;
				( (AlertParams) builder.params ).cancelable = true;
				builder.setPositiveButton ( R.string.close, null );
				builder.show ();
				break;
			}
		}
	}
}
