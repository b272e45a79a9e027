/*
 * Android Service whose binding starts a scan: onBind reads the "path" and "id" extras, starts a
 * LibraryScanThread with them and a Handler, and returns a LibraryBinder that wraps that running
 * thread.
 */
package com.elrelia.component.library;

import app.filebrowser.ExtendedFile;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import metadata.ExtraHolder;

import scanner.LibraryBinder;
import scanner.LibraryScanThread;

/**
 * Service for starting a scan thread
 */
public class LibraryService extends Service
{
	/**
	 * Bind to service - start scan 
	 */
	@Override
	public final IBinder onBind(Intent intent)
	{
		ExtendedFile startPath = ExtendedFile.fromPath(getApplicationContext(), intent.getStringExtra("path"));
		ExtraHolder extraHolder = new ExtraHolder(getApplicationContext(), 1);

		// "id" defaults to 1 when absent and is passed to the thread as its update mode.
		int updateMode = intent.getIntExtra("id", 1);

		// The Handler is tied to the looper of the thread running onBind, which is the service's
		// main thread.
		final Handler h = new Handler();
		final LibraryScanThread thread = new LibraryScanThread(this, h, startPath, extraHolder, updateMode, intent);
		thread.start();

		return new LibraryBinder(thread);
	}
}
