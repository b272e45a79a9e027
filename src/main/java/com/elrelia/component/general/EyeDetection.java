/*
 * Finds red-tinted spots near detected faces and returns them as eye boxes in coordinates
 * normalized to 0..1 of the image. findEyes scales the picture to a 1600-pixel square and runs the
 * platform FaceDetector on an RGB_565 copy. For each face it searches the left and the right half
 * of a square around the face midpoint with findEye, which samples a quarter-size bitmap.
 * findEyeAtPos builds a fixed-size box around a given position without any image analysis.
 */
package com.elrelia.component.general;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.elrelia.component.Debug;

import java.util.ArrayList;

public class EyeDetection {

	private static final int IMAGE_SIZE = 1600;
	private static final float SEARCH_EYE_SIZE = 0.02f;
	private static final float IMAGE_SIZE_EYES = 1f/4f;
	private static final float GUESSED_EYE_SIZE = 0.01f;
	
	/**
	 * Scans the range column by column in 1600-square coordinates, sampling the quarter-size
	 * bitmap at a quarter of each coordinate. It returns a box centred on the first pixel whose
	 * redness (r - g - b) / (r + g + b) exceeds 0.10; a pure black pixel gives 0/0 = NaN and never
	 * matches. Half-width is range width / 1600 * 0.22 and half-height is that times aspect.
	 * Example: width 150, hit at (800, 600), aspect 1.5 gives half-width 0.020625, box
	 * 0.479375..0.520625 across and 0.3440625..0.4059375 down. Returns null when nothing matches.
	 */
	private static RectF findEye(Bitmap input, RectF faceArea, float aspect) {
		
		RectF result = new RectF();
		float eyeSize = faceArea.width() / IMAGE_SIZE * 0.22f;
		for (int x = Math.max(0, (int)faceArea.left); x < Math.min(faceArea.right, IMAGE_SIZE); x++) {
			for (int y = Math.max(0, (int)faceArea.top); y < Math.min(faceArea.bottom, IMAGE_SIZE); y++) {
				int pixel = input.getPixel((int)(x * IMAGE_SIZE_EYES), (int)(y * IMAGE_SIZE_EYES));
				float value = (float)(Color.red(pixel) - Color.green(pixel) - Color.blue(pixel)) / (Color.red(pixel) + Color.blue(pixel) + Color.green(pixel));
							
				if (value > 0.10) {
					if (result.left == 0) {
						result.left = x / (float)IMAGE_SIZE;
						result.top = y / (float)IMAGE_SIZE;
						result.bottom = result.top + eyeSize * aspect;
						result.right = result.left + eyeSize;
						result.left -= eyeSize;
						result.top -= eyeSize * aspect;
						return result;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Half-height is 0.01 and half-width is 0.01 divided by the width/height ratio, so a 4:3 image
	 * gets half-width 0.0075.
	 */
	public static RectF findEyeAtPos(Bitmap input, float posX, float posY) {
		float aspect = (float)input.getWidth() / input.getHeight();
		return new RectF(posX - GUESSED_EYE_SIZE / aspect, posY - GUESSED_EYE_SIZE, posX + GUESSED_EYE_SIZE / aspect, posY + GUESSED_EYE_SIZE);
	}

	public static ArrayList<RectF> findEyes(Bitmap input) {
				
		float aspect = (float)input.getWidth() / input.getHeight();
		
		Bitmap scaled = Bitmap.createScaledBitmap(input, IMAGE_SIZE, IMAGE_SIZE, true);
		// FaceDetector only accepts RGB_565 bitmaps, hence the copy.
		Bitmap faceDetection = scaled.copy(Bitmap.Config.RGB_565, true);
		// The 400-pixel copy replaces input; findEye samples it at a quarter of its search
		// coordinates.
		input = Bitmap.createScaledBitmap(scaled, (int)(IMAGE_SIZE * IMAGE_SIZE_EYES), (int)(IMAGE_SIZE * IMAGE_SIZE_EYES), true);
		FaceDetector detector = new FaceDetector(faceDetection.getWidth(), faceDetection.getHeight(), 16);
		FaceDetector.Face[] faces = new FaceDetector.Face[16];
		int findFaces = detector.findFaces(faceDetection, faces);
		// Null here means no face was found, while an empty list means faces but no red spot.
		if (findFaces == 0)
			return null;
		
		java.util.ArrayList<RectF> result = new java.util.ArrayList<RectF>();
		
		for (int i = 0; i < findFaces; i++) {
			FaceDetector.Face face = faces[i];
			PointF point = new PointF();
			face.getMidPoint(point);
			float x = point.x;
			float y = point.y;
			// The left search range spans one width left of the midpoint and one width above and
			// below it; the right range further down mirrors it.
			float width = face.eyesDistance() * 0.75F;
			RectF range = new RectF(x - width, y - width, x, y + width);
			
			Debug.log("face found", range.toShortString());
			
			RectF eye = findEye(input, range, aspect);
			if (eye != null)
				result.add(eye);
			
			range = new RectF(x, y - width, x + width, y + width);
			
			eye = findEye(input, range, aspect);
			if (eye != null) {
				result.add(eye);
				Debug.log("eyes range", eye.toShortString());
			}
		}
		
		return result;
	}
	
}
