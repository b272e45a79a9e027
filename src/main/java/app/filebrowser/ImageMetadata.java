/*
 * Wraps a jcifs-ng SmbFile. Entries that came from a listing carry their directory flag in
 * CachedInfo; handles from resolve carry none. Every network call first goes through
 * beginOperation, so an interrupted thread gets an InterruptedIOException instead of another round
 * trip. Listing failures caused by refused access are turned into RemoteAccessDeniedException, and
 * other SMB errors pass through unchanged.
 */
package app.filebrowser;

import com.elrelia.component.filesystem.RemoteAccessDeniedException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import jcifs.smb.NtStatus;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Handle of one remote (SMB) file or folder: the jcifs-ng SmbFile and, for entries that come from
 * a folder listing, what the listing already told about them.
 */
public final class ImageMetadata {

	/** What a folder listing reported about an entry. */
	public static final class CachedInfo {
		/**
		 * Read once from child.isDirectory() while listing.
		 */
		public final boolean directory;

		public CachedInfo(boolean directory) {
			this.directory = directory;
		}
	}

	public final SmbFile smbFile;
	public final CachedInfo cachedInfo;

	public ImageMetadata(SmbFile smbFile, CachedInfo cachedInfo) {
		this.smbFile = smbFile;
		this.cachedInfo = cachedInfo;
	}

	public boolean hasCachedInfo() {
		return cachedInfo != null;
	}

	/**
	 * Called before each remote operation: a thread that was interrupted (a cancelled transfer)
	 * stops here instead of starting another network round trip.
	 */
	public void beginOperation(String operation) throws IOException {
		// isInterrupted does not clear the flag, so every later operation on the same thread also
		// stops.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException(operation + " cancelled for " + smbFile.getPath());
		}
	}

	/** The name without the '/' that jcifs appends to folder names. */
	public String getName() {
		String name = smbFile.getName();
		// Example: "photos/" becomes "photos"; a file name such as "a.jpg" is returned unchanged.
		return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
	}

	public long length() throws IOException {
		beginOperation("length");
		return smbFile.length();
	}

	public long lastModified() throws IOException {
		beginOperation("lastModified");
		return smbFile.lastModified();
	}

	public boolean exists() throws IOException {
		beginOperation("exists");
		return smbFile.exists();
	}

	public void delete() throws IOException {
		beginOperation("delete");
		smbFile.delete();
	}

	public void renameTo(ImageMetadata target, boolean replace) throws IOException {
		beginOperation("rename");
		smbFile.renameTo(target.smbFile, replace);
	}

	/** A handle for another address on the same server, with the same credentials. */
	public ImageMetadata resolve(String path) throws MalformedURLException {
		// Shares the current file's context and starts without cached info, so hasCachedInfo is
		// false.
		return new ImageMetadata(new SmbFile(path, smbFile.getContext()), null);
	}

	/** A handle for the entry with the given name in the same folder. */
	public ImageMetadata resolveSibling(String name) throws SmbException {
		try {
			return resolve(smbFile.getParent() + name);
		} catch (MalformedURLException e) {
			// Wrapped so callers only have to handle SmbException.
			throw new SmbException("invalid name " + name, e);
		}
	}

	/** Lists the folder; a refused listing throws RemoteAccessDeniedException. */
	public ArrayList<ImageMetadata> listFiles() throws IOException {
		beginOperation("list");
		SmbFile[] children;
		try {
			children = smbFile.listFiles();
		} catch (SmbAuthException e) {
			// Both an authentication failure and an NT_STATUS_ACCESS_DENIED status become
			// RemoteAccessDeniedException; any other SmbException is rethrown as is.
			throw new RemoteAccessDeniedException(smbFile.getPath(), e);
		} catch (SmbException e) {
			if (e.getNtStatus() == NtStatus.NT_STATUS_ACCESS_DENIED) {
				throw new RemoteAccessDeniedException(smbFile.getPath(), e);
			}
			throw e;
		}

		// Sized to the number of children; an empty folder gives an empty list.
		ArrayList<ImageMetadata> list = new ArrayList<>(children.length);
		for (SmbFile child : children) {
			list.add(new ImageMetadata(child, new CachedInfo(child.isDirectory())));
		}
		return list;
	}
}
