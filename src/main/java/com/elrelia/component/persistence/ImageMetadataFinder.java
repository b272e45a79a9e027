/*
 * Reads and writes rating, label, title, description, keywords and location for image files. Reads
 * first try the cached library EXIF, adding the file to the library when it is not yet known, and
 * fall back to the file's XMP data. Every setter builds its XMP list through newXMP, which is the
 * file itself plus, for an ImageFile, its grouped partner (raw + jpg). For each entry it changes
 * one field, saves, then updates the database row, so both grouped files and the library stay in
 * step.
 */
package com.elrelia.component.persistence;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.location.places.Place;
import com.elrelia.component.Debug;
import com.elrelia.component.exif.LibraryExif;
import com.elrelia.component.exif.Location;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.filesystem.ImageFile;
import com.elrelia.component.library.LibraryWorker;
import com.elrelia.component.xmp.XMPInterface;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageMetadataFinder {

	private final Database db;
	private final Context context;
	private final LibraryWorker library;

	public ImageMetadataFinder(Context replContext, int libraryId){
		db=new Database(replContext);
		library=new LibraryWorker(replContext, libraryId);
		context=replContext;
	}

	/**
	 * Returns null for unsupported formats; a FileNotFoundException from the library lookup means
	 * the file has no entry yet, so it is added and the fresh EXIF is returned.
	 */
	public LibraryExif getExif(ExtendedFile file){
		Log.d("ImageMetadataFinder", "supported "+file.getName()+" "+file.getFileExtension()+" "+file.isSupportedFormat());
		if(!file.isSupportedFormat()){
			return null;
		} else {
			LibraryExif exif = null;
			try{
				exif=library.getExif(file);
			}catch(FileNotFoundException e){
				Debug.log("exif", "not found in db "+file.getName());
				exif=library.addImageToLibraryMetadataUpdate(file);
			}

			return exif;
		}
	}

	/**
	 * A null file gives "", and without library EXIF the label of the first XMP entry is used, so
	 * newXMP must leave at least one entry.
	 */
	public String getLabel(ExtendedFile file) {
		if(file==null)
			return "";
		LibraryExif exif=getExif(file);
		if(exif!=null){
			return exif.label;
		} else {
			List<XMPInterface> xmpList=newXMP(file, context);
			return xmpList.get(0).getLabel();
		}
	}

	/**
	 * Same lookup order as getLabel: null file gives 0, otherwise library EXIF first, then the
	 * first XMP entry.
	 */
	public int getRating(ExtendedFile file) {
		if(file==null)
			return 0;
		LibraryExif exif=getExif(file);
		if(exif!=null){
			return exif.rating;
		} else {
			List<XMPInterface> xmpList=newXMP(file, context);
			return xmpList.get(0).getRating();
		}
	}

	/**
	 * An empty description is a no-op, which lets batch callers pass "" for a field the user left
	 * alone.
	 */
	public void setDescription(ExtendedFile file, String description) {
		if(description.equals(""))
			return;
		List<XMPInterface> xmpList = newXMP(file, context);
		for(XMPInterface xmp:xmpList){
			xmp.setDescription(description);
			xmp.save();
			db.updateLibrary(xmp.getOriginalFile(), xmp);
		}
	}

	/**
	 * Entries whose toString() is null are dropped; the i-- keeps the loop on the element that
	 * shifted into the removed slot.
	 */
	public static List<XMPInterface> newXMP(ExtendedFile file, Context context) {
		List<XMPInterface> xmpList = new ArrayList<>();
		xmpList.add(new XMPInterface(context, file, true));
		if(file instanceof ImageFile){
			// raw + jpg
			Debug.log("metadata", "grouped raw + jpg");
			xmpList.add(new XMPInterface(context, ((ImageFile)file).getGroupedFile(), true));
		}
		for(int i=0;i<xmpList.size();i++){
			if(xmpList.get(i).toString()==null){
				xmpList.remove(i);
				i--;
			}
		}
		return xmpList;
	}

	/**
	 * With removeAll true the keyword list may be null, as the batch dialog passes it to clear
	 * keywords.
	 */
	public void setKeywords(ExtendedFile file, List<String> keywords, boolean removeAll) {
		List<XMPInterface> xmpList = newXMP(file, context);
		for(XMPInterface xmp:xmpList){
			xmp.setKeywords(keywords, removeAll);
			xmp.save();
			db.updateLibrary(xmp.getOriginalFile(), xmp);
		}
	}

	public void setLabel(ExtendedFile file, String strLabel) {
		List<XMPInterface> xmpList=newXMP(file, context);
		for(XMPInterface xmp:xmpList){
			xmp.setLabel(strLabel);
			xmp.save();
			db.updateLibrary(xmp.getOriginalFile(), xmp);
		}
	}

	/**
	 * A null place is a no-op, so callers can pass an unset location.
	 */
	public void setLocation(ExtendedFile file, Place place) {
		if(place==null)
			return;
		List<XMPInterface> xmpList=newXMP(file, context);
		for(XMPInterface xmp:xmpList){
			xmp.setGPSPosition(new Location(place));
			xmp.save();
			db.updateLibrary(xmp.getOriginalFile(), xmp);
		}
	}

	public void setRating(ExtendedFile file, int extractRating) {
		List<XMPInterface> xmpList=newXMP(file, context);
		for(XMPInterface xmp:xmpList){
			xmp.setRating(extractRating);
			xmp.save();
			db.updateLibrary(xmp.getOriginalFile(), xmp);
			Log.d("updated rating", xmp.getOriginalFile().getName()+" "+extractRating);
		}
	}

	/**
	 * An empty title is skipped, like setDescription.
	 */
	public void setTitle(ExtendedFile file, String title) {
		if(title.equals(""))
			return;
		List<XMPInterface> xmpList = newXMP(file, context);
		for(XMPInterface xmp:xmpList){
			xmp.setTitle(title);
			xmp.save();
			db.updateLibrary(xmp.getOriginalFile(), xmp);
		}
	}

}
