/*
 * Pairs a file with a selection flag and a single-permit semaphore used as a lock. The static
 * helpers convert between file lists and wrappers, pass null through, and give every new wrapper
 * selected false.
 */
package com.elrelia.component.general;

import com.elrelia.component.filesystem.ExtendedFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ImageList {
	public boolean selected = false;
	public ExtendedFile file;
	private final Semaphore lock;
	
	public ImageList(ExtendedFile file) {
		this.lock = new Semaphore(1);
		this.file = file;
	}
	
	public static ExtendedFile[] toFileArray(ImageList[] input) {
		if (input == null)
			return null;
		ExtendedFile[] result = new ExtendedFile[input.length];
		for (int i = 0; i < result.length; i++)
			result[i] = input[i].file;
		return result;
	}
	
	public static ArrayList<ImageList> toImageArray(List<ExtendedFile> input) {
		if (input == null)
			return null;
		ArrayList<ImageList> result = new ArrayList<ImageList>();
		for (ExtendedFile file : input) {
			result.add(new ImageList(file));
		}
		return result;
	}
	
	/**
	 * The lock is not reentrant: a second lock() without unlock() blocks, even on the same thread,
	 * and unlock may come from any thread.
	 */
	public void lock() throws InterruptedException {
		lock.acquire();
	}
	
	public void unlock() {
		lock.release();
	}
}
