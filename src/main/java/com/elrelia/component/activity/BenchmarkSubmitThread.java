/*
 * Sends one benchmark score to a statistics server on a background thread, then hands the outcome
 * to the activity's UI thread. run builds a GET query from device fields, the user name and the
 * score, and reads the first line of the reply. It then posts a UI-thread runnable carrying this
 * thread, a success flag and that line.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class BenchmarkSubmitThread extends Thread {
	public final AboutActivity activity;

	public final DeviceInfo deviceInfo;

	public final String user;

	public final long result;

	public final ProgressDialog dialog;

	public BenchmarkSubmitThread(final AboutActivity activity, final DeviceInfo deviceInfo, final String user, final long result, final ProgressDialog dialog) {
		this.activity = activity;
		this.deviceInfo = deviceInfo;
		this.user = user;
		this.result = result;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Stays empty if the request fails before the reply is read; readLine can also leave it
		// null when the reply body is empty.
		String returnString = "";
		boolean success = false;
		try {
			// Every value is URL-encoded UTF-8, so names with spaces or symbols stay intact.
			// The statistics server's address: the "benchmarkServer" setting, else the vendor's.
			String url = PreferenceManager.getDefaultSharedPreferences(activity).getString("benchmarkServer", "https://stats.example") + "/benchmark/submit.php?";

			url += "deviceId=" + URLEncoder.encode(deviceInfo.model, "UTF-8");
			url += "&deviceManufacturer=" + URLEncoder.encode(deviceInfo.manufacturer, "UTF-8");
			url += "&user=" + URLEncoder.encode(user, "UTF-8");
			url += "&deviceHeap=" +URLEncoder.encode(deviceInfo.displayHeight + "", "UTF-8");
			url += "&deviceCores=" +URLEncoder.encode(deviceInfo.displayWidth + "", "UTF-8");
			url += "&deviceScreenSize=" +URLEncoder.encode(deviceInfo.getScreenInches() + "", "UTF-8");
			url += "&androidVersion=" +URLEncoder.encode(deviceInfo.sdkVersion + "", "UTF-8");
			url += "&photomateVersion=" +URLEncoder.encode(deviceInfo.buildNumber + "", "UTF-8");
			url += "&photomateVersionName=" +URLEncoder.encode(deviceInfo.versionName, "UTF-8");
			// Sent without encoding, since this fixed token has no characters that need escaping.
			url += "&photomate=R3";
			url += "&result=" +URLEncoder.encode(result + "", "UTF-8");

			final URL data = new URL(url);
			// openConnection does no network I/O by itself; getInputStream connects, sends the
			// request and waits for the reply, so network and HTTP errors surface there.
			final URLConnection yc = data.openConnection();
			final InputStream line = yc.getInputStream();
			final BufferedReader in = new BufferedReader(new InputStreamReader(line));
			returnString = in.readLine();
			// Logs the submitted score, not the reply held in returnString.
			Log.d("benchmark", "result: " + result);
			success = true;
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			success = false;
		}
		// runOnUiThread lets the receiving runnable touch views, which Android allows only on the
		// UI thread.
		final androidx.lifecycle.j0_2 launcher = new androidx.lifecycle.j0_2(this, success, returnString);
		activity.runOnUiThread(launcher);
	}
}
