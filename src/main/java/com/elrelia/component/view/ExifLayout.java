/*
 * Fills an EXIF panel from decoded bitmap data. When the preferences hold a custom template,
 * #placeholders in it are replaced with file and EXIF values and the result is rendered as HTML;
 * otherwise a fixed table is shown whose rows hide when their value is missing. Sample file,
 * bitmap and EXIF values let a template be previewed without a real image. setExifData also shows
 * an invalid-file message when asked to validate data that is missing or invalid.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.exif.Exif;
import app.filebrowser.ExtendedFile;
import com.tssystems.photomate3.R;

import java.util.Date;

public class ExifLayout {

	public static BitmapData getSampleBitmap(Context context) {
		BitmapData sample=new BitmapData(4000,3000,1);
		DecoderInfo info = new DecoderInfo(context);
		sample.setInfo(info);
		return sample;
	}

	public static Exif getSampleExif() {
		Exif exif = new Exif();
		exif.setDate(new Date());
		exif.setISO("100");
		exif.colorSpace="sRGB";
		exif.make="Sample";
		exif.model="Cam";
		exif.setLensModel("20-100mm USM",false);
		exif.setFocal(50f);
		exif.f="8";
		exif.setExposure("0 EV");
		exif.exposureTime="1/100";
		return exif;
	}

	/**
	 * Renders a template against the sample file, bitmap and EXIF, as a preview of what a real
	 * image would show.
	 */
	public static Spanned getSampleExifText(Context context, String replaceCustomExif) {
		ExtendedFile file = getSampleFile(context);
		BitmapData data = getSampleBitmap(context);
		data.setExif(getSampleExif());
		return replaceCustomText(context, file, data, replaceCustomExif);
	}

	public static ExtendedFile getSampleFile(Context context) {
		return new ExtendedFile(context, "Sample.jpg");
	}

	public static Spanned replaceCustomText(Context context,
			ExtendedFile file, BitmapData img, String customExif) {
		// Newlines become <br> because Html.fromHtml would otherwise fold them into spaces;
		// templates may also hold their own HTML tags.
		String text =customExif.replace("\n","<br>")
				.replace("#file",file.getName())
				.replace("#extension",file.getExtension());
		if(img!=null){
			text=text.replace("#mp", img.getMP(0));
		}
		Exif exif = img.getExif();
		if(exif!=null){
			// Order matters: #exposureTime and #exposureValue must be replaced before #exposure,
			// or "#exposureValue" would become the exposure string followed by "Value". Null
			// string fields become "".
			text=text
					.replace("#iso", exif.getISO(context))
					.replace("#exposureTime", exif.exposureTime==null ? "" : exif.exposureTime)
					.replace("#exposureValue", exif.getExposure())
					.replace("#exposure", exif.getExposureString())
					.replace("#focal", exif.getFocalString())
					.replace("#aperture", "f"+exif.f)
					.replace("#camera", exif.getCameraFullName())
					.replace("#date", exif.getDateAsString(context))
					.replace("#time", exif.getTimeAsString(context))
					.replace("#colorSpace",exif.colorSpace==null ? "" : exif.colorSpace)
					.replace("#lens",exif.getLensModel()==null ? "" : exif.getLensModel());
		}
		return Html.fromHtml(text);
	}

	/**
	 * The custom EXIF template chosen in the preferences: "" for the default table
	 * (customExifMode 0), the chosen preset (1) or the user's own text (2).
	 */
	public static String getCustomExifString(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		switch (preferences.getInt("customExifMode", 0)) {
			case 1:
				return preferences.getString("customExif", "");
			case 2:
				return preferences.getString("customExifUser", "");
			default:
				return "";
		}
	}

	/**
	 * With validate false the invalid-file message is left as it was and the table is hidden; with
	 * validate true and null or invalid data the message names the file. Only valid data goes on
	 * to fill the table.
	 */
	public static void setExifData (final View v, BitmapData data, ExtendedFile file, boolean validate){
		Exif exif = null;
		// The condition reduces to validate && (data == null || !data.isValid()).
		if((!validate || data == null || !data.isValid()) && validate){
			v.findViewById(R.id.exifTable).setVisibility(View.GONE);
			v.findViewById(R.id.invalidFile).setVisibility(View.VISIBLE);
			TextView invalidFileText = (TextView)v.findViewById(R.id.invalidFileText);
			invalidFileText.setText(v.getContext().getString(R.string.invalidFile).replace("%1", file.getName()));
		}else{
			v.findViewById(R.id.exifTable).setVisibility(View.GONE);
		}

		if(data!=null && data.isValid()){
			exif=data.getExif();
			if(exif==null){
				// An empty Exif stands in when none was decoded, so the rows below simply hide.
				exif=new Exif();
			}
			v.findViewById(R.id.invalidFile).setVisibility(View.GONE);
			v.findViewById(R.id.exifTable).setVisibility(View.VISIBLE);
			if(!file.exists()){
				v.findViewById(R.id.exifFileMissing).setVisibility(View.VISIBLE);
			}

			String customExif = getCustomExifString(v.getContext());
			// A custom template replaces the table, but the table rows are still filled below.
			if(!customExif.equals("")){		
				v.findViewById(R.id.exifTable).setVisibility(View.GONE);
				TextView customText = (TextView) v.findViewById(R.id.customExif);
				customText.setVisibility(View.VISIBLE);
				customText.setText(replaceCustomText(v.getContext(),file,data,customExif));
			}

			TextView fileName=(TextView)v.findViewById(R.id.fileName);
			if(file!=null){
				String filename=file.getName();
				fileName.setText(filename);
			}
			// parsing Exif data

			TextView isoText=(TextView)v.findViewById(R.id.iso);
			View iso = v.findViewById(R.id.isoLayout);
			// Each row sets visibility in both branches because the same view may be refilled for
			// another image.
			if(!exif.hasISO()){
				iso.setVisibility(View.GONE);
			}else{
				iso.setVisibility(View.VISIBLE);
				isoText.setText(exif.getISO(v.getContext()));
			}

			TextView exposure=(TextView)v.findViewById(R.id.exposure);
			ImageView exposurei=(ImageView)v.findViewById(R.id.exposurei);
			if(exif.getExposure()==null || exif.getExposure().equals("")){
				exposurei.setVisibility(View.GONE);
				exposure.setVisibility(View.GONE);
			}else{
				exposurei.setVisibility(View.VISIBLE);
				exposure.setVisibility(View.VISIBLE);
				exposure.setText(exif.getExposure());
			}


			TextView shutterText=(TextView)v.findViewById(R.id.shutter);
			ImageView shutteri=(ImageView)v.findViewById(R.id.shutteri);
			if(exif.exposureTime ==null || exif.exposureTime.equals("")){
				shutteri.setVisibility(View.GONE);
				shutterText.setVisibility(View.GONE);
			}else{
				shutteri.setVisibility(View.VISIBLE);
				shutterText.setVisibility(View.VISIBLE);
				shutterText.setText(exif.exposureTime);
			}

			TextView focalText=(TextView)v.findViewById(R.id.focal);
			ImageView focali=(ImageView)v.findViewById(R.id.focali);
			if(!exif.hasFocalLength()){
				focali.setVisibility(View.GONE);
				focalText.setVisibility(View.GONE);
			}else{
				focali.setVisibility(View.VISIBLE);
				focalText.setVisibility(View.VISIBLE);
				focalText.setText(exif.getFocalString());
			}

			ImageView fi=(ImageView)v.findViewById(R.id.fi);
			TextView f=(TextView)v.findViewById(R.id.f);
			fi.setVisibility(View.GONE);
			f.setVisibility(View.GONE);
			if(exif.hasAperture()){
				fi.setVisibility(View.VISIBLE);
				f.setVisibility(View.VISIBLE);
				f.setText(exif.f);
			}

			ImageView metering = (ImageView)v.findViewById(R.id.metering);
			// 0 hides the icon; 1, 2 and 3 pick spot, integral and multi icons; any other code
			// shows whatever image the view last had.
			if(exif.metering==0){
				metering.setVisibility(View.GONE);
			}else{
				metering.setVisibility(View.VISIBLE);
			}
			if(exif.metering==1){
				metering.setImageResource(R.drawable.exif_measure_spot);
			}
			if(exif.metering==2){
				metering.setImageResource(R.drawable.exif_measure_integral);
			}
			if(exif.metering==3){
				metering.setImageResource(R.drawable.exif_measure_multi);
			}

			ImageView flash = (ImageView)v.findViewById(R.id.flash);
			flash.setVisibility(View.GONE);
			// flashActive is recomputed from the text: "Flash fired" sets it, while "Flash not
			// fired" contains both words and leaves it false.
			exif.flashActive=false;
			if(exif.flash.toLowerCase().contains("fired") && !exif.flash.toLowerCase().contains("not fire")){
				exif.flashActive=true;
				flash.setVisibility(View.VISIBLE);
			}

			ImageView modeli=(ImageView)v.findViewById(R.id.modeli);
			final TextView model = (TextView)v.findViewById(R.id.model);
			if(exif.getCameraFullName().trim().isEmpty()){
				modeli.setVisibility(View.GONE);
				model.setVisibility(View.GONE);
			}else{
				model.setText(exif.getCameraFullName());
				modeli.setVisibility(View.VISIBLE);
				model.setVisibility(View.VISIBLE);
			}

			TextView mpText = (TextView) v.findViewById(R.id.mp);
			mpText.setText(data.getMP(0));

			ImageView psd = (ImageView) v.findViewById(R.id.psd);
			psd.setVisibility(View.GONE);
			// type 7 is PSD
			if(data.getType()==7){
				psd.setVisibility(View.VISIBLE);
			}
			
			ImageView raw = (ImageView) v.findViewById(R.id.raw);
			if(data.isRawFile())
				raw.setVisibility(View.VISIBLE);
			else
				raw.setVisibility(View.GONE);
		}
	}

}
