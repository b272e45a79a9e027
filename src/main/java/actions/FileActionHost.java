/*
 * Runs the confirm dialogs and file operations behind delete and recycle for one screen. Deleting
 * goes through a dialog whose yes button does the work and then calls the caller's listener.
 * Recycling (processFile) asks nothing: it moves files under a mirror of their path in the recycle
 * folder, and it deletes network files instead of moving them.
 */
package actions;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import app.filebrowser.DeleteConfirmListener;
import app.filebrowser.ExtendedFile;
import dialog.DialogBuilder;
import com.tssystems.photomate3.R;

/**
 * The screen that file actions (delete, recycle) run for: context is its Context, kind tells which
 * screen created it.
 */
public final class FileActionHost {

	/**
	 * The field is typed Object, but every instance method casts it to Context, so any other value
	 * throws ClassCastException.
	 */
	public final Object context;
	public final int kind;

	public FileActionHost(Object context, int kind) {
		this.context = context;
		this.kind = kind;
	}

	/**
	 * All files below the folder, its subfolders' files included; an unreadable folder adds
	 * nothing.
	 */
	public static ArrayList<ExtendedFile> listFolder(ExtendedFile folder) {
		ArrayList<ExtendedFile> list = new ArrayList<>();

		if (folder.listFiles() == null)
			return list;

		for (ExtendedFile file : folder.listFiles()) {
			// The recursion adds each subfolder's files but never the subfolder itself. A folder
			// holding a.jpg and sub/b.jpg gives two entries.
			if (file.isDirectory())
				list.addAll(listFolder(file));
			else
				list.add(file);
		}

		return list;
	}

	/**
	 * Asks before deleting file; "yes" deletes it (with its XMP sidecar when withSidecar is set)
	 * and then calls listener, "no" or cancel deletes nothing.
	 */
	public void confirmDelete(ExtendedFile file, boolean withSidecar, DialogInterface.OnClickListener listener) {
		DialogBuilder builder = new DialogBuilder((Context) context);
		builder.setCancelable(true);
		builder.setTitle(R.string.confirmDelete);
		builder.setMessage(R.string.confirmDeleteInfo);
		builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this, file, withSidecar, listener));
		// A null listener only closes the dialog.
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	/** The folder the recycle bin keeps its files in ("recycle" in the app's external files). */
	public ExtendedFile getRecycleRoot() {
		Context c = (Context) context;
		java.io.File dir = new java.io.File(c.getExternalFilesDir(null), "recycle");
		// mkdirs runs on every call and its result is ignored; it changes nothing when the folder
		// already exists.
		dir.mkdirs();
		return new ExtendedFile(c, dir);
	}

	/** Network (SMB) files can't go to the recycle bin. */
	public static boolean isNetworkFile(ExtendedFile file) {
		return file != null && file.isSmb();
	}

	/** Asks with the given title and message; "yes" runs action, "no" or cancel nothing. */
	public void confirm(Runnable action, int title, int message) {
		DialogBuilder builder = new DialogBuilder((Context) context);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, (dialog, which) -> action.run());
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	/** Removes one file (with its sidecar when withSidecar is set) after asking; then listener. */
	public void remove(ExtendedFile file, boolean withSidecar, DialogInterface.OnClickListener listener) {
		// There is no folder check here, so a folder passed to this method gets the single-file
		// dialog, unlike in delete.
		confirmDelete(file, withSidecar, listener);
	}

	/** Deletes a file, or a folder with all it holds, after asking; then listener. */
	public void delete(ExtendedFile file, boolean withSidecar, DialogInterface.OnClickListener listener) {
		if (!file.isDirectory()) {
			confirmDelete(file, withSidecar, listener);
			return;
		}
		Context c = (Context) context;
		DialogBuilder builder = new DialogBuilder(c);
		builder.setCancelable(true);
		builder.setTitle(file.getName());
		// The count comes from listFolder, so only files are counted: 3 files plus a subfolder of
		// 2 shows (5 files).
		builder.setMessage(c.getString(R.string.deleteFolderInfo1) + " '" + file.getName() + "' " + c.getString(R.string.deleteFolderInfo2)
				+ " (" + listFolder(file).size() + " " + c.getString(R.string.files) + ")");
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
			// The folder is deleted before the listener runs, so the listener sees it already
			// gone.
			ExtendedFile.deleteRecursive(file);
			listener.onClick(dialog, which);
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	/**
	 * Moves one file to the recycle bin, under its own path below getRecycleRoot() so that
	 * restoring can rebuild where it came from; a folder goes file by file. Network files can't be
	 * recycled and are deleted. True only if every part was handled.
	 */
	public boolean processFile(ExtendedFile file) {
		if (file.isDirectory()) {
			boolean done = true;
			List<ExtendedFile> children = file.listFiles();
			// An unreadable folder returns false without touching the folder or its contents.
			if (children == null)
				return false;
			for (ExtendedFile child : children)
				done &= processFile(child);
			// The folder is deleted after its children are handled. The result is true only if
			// that delete and every child succeeded.
			return file.delete() & done;
		}
		if (isNetworkFile(file))
			return file.delete();
		// The full source path is appended to the recycle root, so /sdcard/DCIM/a.jpg goes to the
		// root path followed by /sdcard/DCIM/a.jpg.
		ExtendedFile target = new ExtendedFile((Context) context, getRecycleRoot().getPath() + file.getPath());
		target.getParentFile().createDirectories();
		return file.moveTo(target);
	}
}
