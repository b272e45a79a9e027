package com.elrelia.component.aligning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elrelia.component.Debug;
import com.elrelia.renderer.NativeRenderer;

/**
 * class to align two bitmaps and to combine them
 */
public class Align {
    /**
     * Mode values are passed straight to NativeRenderer.combineBitmaps.
     */
    public static final int COMBINE_METHOD_STITCHING = 0;
    public static final int COMBINE_METHOD_AVERAGE = 1;
    public static final int COMBINE_METHOD_MEDIAN = 2;
    public static final int COMBINE_METHOD_MAXIMUM = 3;
    public static final int COMBINE_METHOD_MINIMUM = 4;
    public static final int COMBINE_METHOD_ADD = 5;
    public static final int COMBINE_METHOD_HDR = 6;
    private static final int NUMBER_CLUSTERS = 4;
    private static final float MAX_MOVES = 30f;
    /**
     * Integer division: 128 / 200 is 0, so the border test in getDifferences skips no pixels.
     */
    private static final int BORDER_DISTANCE = (128 / 200);
    private static final int DIFFERENCE_MODE_ANGLE = 0;
    private static final int DIFFERENCE_MODE_SCALE_X = 1;
    private static final int DIFFERENCE_MODE_SCALE_Y = 2;
    private static final int DIFFERENCE_MODE_SKEW_X = 3;
    private static final int DIFFERENCE_MODE_SKEW_Y = 4;
    private static final int DIFFERENCE_MODE_SKEW_BOTTOM_X = 5;
    private static final int DIFFERENCE_MODE_SKEW_BOTTOM_Y = 6;
    private static final int DIFFERENCE_MODE_TRANSLATE_X = 7;
    private static final int DIFFERENCE_MODE_TRANSLATE_Y = 8;
    private static final int DIFFERENCE_MODE_SKEW_RIGHT_X = 9;
    private static final int DIFFERENCE_MODE_SKEW_RIGHT_Y = 10;
    private static final int DIFFERENCE_MODE_SKEW_BOTTOM_RIGHT_X = 11;
    private static final int DIFFERENCE_MODE_SKEW_BOTTOM_RIGHT_Y = 12;
    /**
     * Not final: getMatrixForImage resets it to 256 and then doubles it, and convertToMap and
     * getAverage(Bitmap) read the current value.
     */
    private static int MAP_SIZE = 128;
    private final float SKEW_STEP = 0.1f;
    public Bitmap temp;
    int[] differenceMapPixels;
    Bitmap source;
    private final int sourceWidth;
    private final int sourceHeight;
    private Matrix currentBestMatrix;
    private Bitmap differenceMap;

    /**
     * construct a new align object with the reference bitmap.
     *
     * @param source the reference image to which other images are aligned.
     */
    public Align(Bitmap source) {
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        this.source = source;
    }

    /**
     * draw the target image transformed by the given matrix into a new bitmap
     *
     * @param target    the image to transform
     * @param newMatrix the transformation to apply
     * @return the aligned bitmap
     */
    public static Bitmap alignBitmap(Bitmap target, Matrix newMatrix) {
        Bitmap result = Bitmap.createBitmap(target.getWidth(), target.getHeight(), target.getConfig());
        Canvas resultCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        boolean mIsAntiAliased = true;
        paint.setAntiAlias(mIsAntiAliased);
        resultCanvas.drawBitmap(target, newMatrix, paint);
        return result;
    }

    /**
     * combine two bitmaps to one bitmap
     *
     * @param template  the bitmap used for a template. only compatible bitmaps (same kind, same size) can be combined
     * @param overlay   the image which will be placed over the template
     * @param result    the place for the combined result. a mutable copy is used if it is not mutable.
     *                  the size (width and height) and the format (ARGB or RGB) of the both pictures must be equal.
     * @param mode      the mode for the combine operation, one of the COMBINE_METHOD_ constants
     * @param areaSize  the area size determines the area to calculate the combined result.
     * @param quality   the quality passed to the native renderer
     * @param transform whether to transform the source image or not.
     *                  if transform is set to false, the images must be already aligned.
     * @return the bitmap holding the combined result
     */
    public static Bitmap combineBitmaps(Bitmap template, Bitmap result, Bitmap overlay, int mode, int areaSize, float quality, boolean transform) {
        // The native call writes into result, so an immutable bitmap is first replaced by a
        // mutable copy and that copy is returned.
        if (!result.isMutable()) {
            Debug.log("align", "mutable: " + result.isMutable() + " isOriginal " + (result == template));
            result = result.copy(result.getConfig(), true);
        }

        NativeRenderer.combineBitmaps(template, result, overlay, areaSize, quality, mode, transform);
        return result;
    }

    /**
     * Builds an edge map, a grey image whose brightness is how much each pixel differs from its
     * eight neighbours, at MAP_SIZE x MAP_SIZE.
     */
    private static Bitmap convertToMap(Bitmap source) {
        Bitmap mapped = scaleBitmap(source, MAP_SIZE, MAP_SIZE, true);
        int[] pixels = new int[MAP_SIZE * MAP_SIZE];
        mapped.getPixels(pixels, 0, mapped.getWidth(), 0, 0, mapped.getWidth(), mapped.getHeight());
        // The neighbours are read from a copy, because pixels is overwritten while the loop runs.
        int[] pixelCopies = new int[MAP_SIZE * MAP_SIZE];
        System.arraycopy(pixels, 0, pixelCopies, 0, pixels.length);
        int width = mapped.getWidth();
        int height = mapped.getHeight();

        for (int i = 0; i < pixels.length; ++i) {
            // Set pixels to the average of the difference to surrounding pixels
            int average = getAverage(pixels[i]);
            int xPos = i % width;
            int yPos = i / width;
            // Border pixels lack a full set of neighbours, so they are set to 0.
            if (xPos < 1 || xPos >= width - 1 || yPos < 1 || yPos >= height - 1) {
                pixels[i] = 0;
            } else {
                int surroundingAverage = 0;
                int count = 0;
                for (int xPixel = -1; xPixel <= 1; ++xPixel) {
                    for (int yPixel = -1; yPixel <= 1; ++yPixel) {
                        if (xPixel != 0 || yPixel != 0) {
                            int offset = xPos + yPixel + (yPos + xPixel) * width;
                            surroundingAverage += getAverage(pixelCopies[offset]);
                            ++count;
                        }
                    }
                }

                surroundingAverage /= count;
                // Divided by 4 and clamped to 255. For example, a pixel at 200 with neighbours
                // averaging 100 gives 25.
                int pixel = Math.abs(average - surroundingAverage) / 4;
                if (pixel > 0xFF) {
                    pixel = 0xFF;
                }
                pixels[i] = Color.argb(0xFF, pixel, pixel, pixel);
            }
        }

        mapped.setPixels(pixels, 0, mapped.getWidth(), 0, 0, mapped.getWidth(), mapped.getHeight());
        return mapped;
    }

    /**
     * get the average of an pixel
     *
     * @param color the pixel value
     * @return the average value
     */
    private static int getAverage(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    /**
     * get the averageof all pixels of a bitmap
     *
     * @param target the bitmap whos average is calculated
     * @return the average of the bitmap
     */
    public static int getAverage(Bitmap target) {
        // The image is downscaled first so the cost does not grow with its size; the result runs
        // from 0 to 255.
        target = Bitmap.createScaledBitmap(target, MAP_SIZE, MAP_SIZE, true);
        int[] targetPixels = new int[MAP_SIZE * MAP_SIZE];
        target.getPixels(targetPixels, 0, MAP_SIZE, 0, 0, MAP_SIZE, MAP_SIZE);
        return getAverage(targetPixels);
    }

    /**
     * @param targetPixels the pixel values
     * @return the average of all pixel averages
     */
    private static int getAverage(int[] targetPixels) {
        int result = 0;
        for (int i = 0; i < targetPixels.length; ++i) {
            result += getAverage(targetPixels[i]);
        }
        // Throws ArithmeticException on an empty array.
        result /= targetPixels.length;
        return result;
    }

    /**
     * Only draws the transformed target onto a black map and always returns 0, so every candidate
     * scores the same.
     */
    private int getDifferences(Bitmap source, Bitmap target, Matrix newMatrix) {
        Canvas differenceCanvas = new Canvas(differenceMap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        differenceCanvas.drawRect(0, 0, differenceCanvas.getWidth(), differenceCanvas.getHeight(), paint);
        Paint temp = new Paint();
        temp.setFilterBitmap(true);
        differenceCanvas.drawBitmap(target, newMatrix, temp);
        return 0;
    }

    /**
     * get the number of different pixels of the two bitmaps
     *
     * @param differenceCanvas1Pixels the pixels of the first bitmap
     * @param differenceCanvas2Pixels the pixels of the second bitmap
     * @param width                   the width of the bitmap which can vary when rotated or skewed
     * @return the number of different pixels
     */
    private int getDifferences(int[] differenceCanvas1Pixels, int[] differenceCanvas2Pixels, int width, int deltaX, int deltaY) {
        int number = 0;
        for (int i = 0; i < differenceCanvas1Pixels.length; ++i) {
            int x = (i % width) + deltaX;
            int y = (i / width);
            if (x < 0 || x >= width) {
                continue;
            }
            int pos = x + (y * width) + (deltaY * width);
            if (pos < 0 || pos >= differenceCanvas1Pixels.length) {
                continue;
            }
            if (differenceCanvas1Pixels[i] != differenceCanvas2Pixels[pos]) {
                ++number;
            }
        }
        return number;
    }

    /**
     * Applies one change of the given type on top of currentBestMatrix, then returns {sum of
     * absolute differences, new matrix}.
     */
    private Object[] getDifferences(int[] sourcePixels, Bitmap target, float alterValue, int type) {
        Canvas differenceCanvas = new Canvas(differenceMap);
        Paint testPaint = new Paint();
        testPaint.setStyle(Paint.Style.FILL);
        testPaint.setColor(Color.RED);
        differenceCanvas.drawRect(0, 0, differenceCanvas.getWidth(), differenceCanvas.getHeight(), testPaint);
        Matrix newMatrix = new Matrix(currentBestMatrix);
        int centerX = target.getWidth() / 2;
        int centerY = target.getHeight() / 2;
        if (type == DIFFERENCE_MODE_ANGLE) {
            newMatrix.postRotate(alterValue, centerX, centerY);
        } else if (type == DIFFERENCE_MODE_SCALE_X) {
            newMatrix.postScale(alterValue, 1f, centerX, centerY);
        } else if (type == DIFFERENCE_MODE_SCALE_Y) {
            newMatrix.postScale(1f, alterValue, centerX, centerY);
        } else if (type == DIFFERENCE_MODE_TRANSLATE_X) {
            newMatrix.postTranslate(alterValue, 0);
        } else if (type == DIFFERENCE_MODE_TRANSLATE_Y) {
            newMatrix.postTranslate(0, alterValue);
        } else if (type == DIFFERENCE_MODE_SKEW_X) {
            newMatrix.postSkew(alterValue, 0, 0, 0);
        } else if (type == DIFFERENCE_MODE_SKEW_Y) {
            newMatrix.postSkew(0, alterValue, 0, 0);
        } else if (type == DIFFERENCE_MODE_SKEW_BOTTOM_X) {
            newMatrix.postSkew(alterValue, 0, target.getWidth(), 0);
        } else if (type == DIFFERENCE_MODE_SKEW_BOTTOM_Y) {
            newMatrix.postSkew(0, alterValue, target.getWidth(), 0);
        } else if (type == DIFFERENCE_MODE_SKEW_BOTTOM_RIGHT_X) {
            newMatrix.postSkew(alterValue, 0, target.getWidth(), target.getHeight());
        } else if (type == DIFFERENCE_MODE_SKEW_BOTTOM_RIGHT_Y) {
            newMatrix.postSkew(0, alterValue, target.getWidth(), target.getHeight());
        } else if (type == DIFFERENCE_MODE_SKEW_RIGHT_X) {
            newMatrix.postSkew(alterValue, 0, 0, target.getHeight());
        } else if (type == DIFFERENCE_MODE_SKEW_RIGHT_Y) {
            newMatrix.postSkew(0, alterValue, 0, target.getHeight());
        }
        differenceCanvas.drawBitmap(target, newMatrix, null);
        // Pixels are read from offset (0,0). The stride is the target width, so the target must be
        // the same size as differenceMap.
        differenceMap.getPixels(differenceMapPixels, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());
        long differences = 0;
        int width = target.getWidth();
        int height = target.getHeight();
        for (int i = 0; i < sourcePixels.length; ++i) {
            int x = i % width;
            int y = i / width;
            if (x < BORDER_DISTANCE || target.getWidth() - x < BORDER_DISTANCE || y < BORDER_DISTANCE || height - y < BORDER_DISTANCE) {
                continue;
            }

            int pixel1 = sourcePixels[i];
            int pixel2 = differenceMapPixels[i];
            // This subtracts packed ARGB ints, so it is not a per-channel difference.
            differences += Math.abs((long) pixel1 - pixel2);
        }
        return new Object[]{differences, newMatrix};
    }

    /**
     * scale the source Bitmap to an destination size
     *
     * @param source             the image to be resized
     * @param destinationWidth   the width of the destination bitmap
     * @param destinationHeight  the height of the destination bitmap
     * @param useSillyCodeToWork if true the image is first halved step by step before the final scaling
     * @return the scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap source, int destinationWidth, int destinationHeight, boolean useSillyCodeToWork) {
        if (source == null) {
            return null;
        }
        if (!useSillyCodeToWork) {
            return Bitmap.createScaledBitmap(source, destinationWidth, destinationHeight, true);
        }
        // Halving steps: for example, 1000 wide to 128 wide first scales to 512 and then to 256,
        // then reaches 128 directly.
        while (true) {
            int currentWidth = source.getWidth();
            int currentHeight = source.getHeight();

            int stepWidth = destinationWidth;
            while ((stepWidth * 2) < currentWidth) {
                stepWidth *= 2;
            }
            int stepHeight = destinationHeight;
            while ((stepHeight * 2) < currentHeight) {
                stepHeight *= 2;
            }
            // A step is taken only while both sides are still above twice the target size.
            if (stepWidth > destinationWidth && stepHeight > destinationHeight) {
                try {
                    source = Bitmap.createScaledBitmap(source, stepWidth, stepHeight, true);
                    Debug.log("scaleBitmap", "step by step sizing...");
                } catch (Throwable ex) {
                    return Bitmap.createScaledBitmap(source, destinationWidth, destinationHeight, true);
                }
            } else {
                return Bitmap.createScaledBitmap(source, destinationWidth, destinationHeight, true);
            }
        }
    }

    /**
     * trys to find the best values for angle, scale, skew and offset for matrix transformation, for
     * the bitmaps so these bitmaps will match
     *
     * @param sourcePixels the reference pixels
     * @param target       the target bitmap which will be altered
     * @param startValue   the start value for the altered dimension
     * @param singleMove   the amount the start value will be alterated with each interation
     * @param dimension    the access type for the target bitmap e.g. move x position
     * @return the best value for the given dimension
     */
    public float getBestValue(int[] sourcePixels, Bitmap target, float startValue, float singleMove, int dimension) {
        // Hill-climbs one dimension. It walks up from startValue until MAX_MOVES steps fail to
        // improve, then walks down the same way. After that it searches finely around the best
        // value in steps of singleMove * SKEW_STEP.
        long bestDifference = -1;
        float bestValue = startValue;
        boolean rose = false;
        long last = -1;
        int upMoves = 0;
        int downMoves = 0;
        Matrix bestMatrix = new Matrix();

        for (float alterValue = startValue; ; ) {
            Object[] diffMatrix = getDifferences(sourcePixels, target, alterValue, dimension);
            long currentDifference = (Long) diffMatrix[0];
            Matrix currentMatrix = (Matrix) diffMatrix[1];
            if ((bestDifference == -1) || (bestDifference > currentDifference)) {
                bestDifference = currentDifference;
                bestValue = alterValue;
                bestMatrix = currentMatrix;
            }

            if (last == -1 || (last > currentDifference)) {
                rose = true;
            } else {
                rose = false;
            }
            if (upMoves < MAX_MOVES) {
                last = currentDifference;
                alterValue = alterValue + singleMove;
                if (rose) {
                } else {
                    ++upMoves;
                }
                // When the upward walk ends, the downward walk restarts just below startValue.
                if (upMoves == MAX_MOVES) {
                    alterValue = startValue - singleMove;
                }
            } else if (downMoves < MAX_MOVES) {
                last = currentDifference;
                alterValue = alterValue - singleMove;
                if (rose) {
                } else {
                    ++downMoves;
                }
            } else {
                break;
            }
        }

        for (float alterValue = bestValue - singleMove; alterValue <= bestValue + singleMove; alterValue += singleMove * SKEW_STEP) {
            Object[] diffMatrix = getDifferences(sourcePixels, target, alterValue, dimension);
            long currentDifference = (Long) diffMatrix[0];
            Matrix currentMatrix = (Matrix) diffMatrix[1];
            if ((bestDifference == -1) || (bestDifference > currentDifference)) {
                bestDifference = currentDifference;
                bestValue = alterValue;
                bestMatrix = currentMatrix;
            }
        }
        // Later calls build on this matrix, so the order of the per-dimension calls matters.
        currentBestMatrix = bestMatrix;
        return bestValue;
    }

    /**
     * generate a transform matrix of the target for the reference image of this align object
     *
     * @param target the image which will best adjust to the reference image.
     * @return the matrix for the source bitmap

     */
    public Matrix getMatrixForImage(Bitmap target) {
        // Coarse to fine search: each pass doubles the map size, 256, 512, 1024 then 2048, and
        // narrows the search window around the last best values.
        MAP_SIZE = 256;
        boolean found = false;
        float bestMapMovePosX = 0;
        float bestMapMovePosY = 0;
        float bestMapScaleX = 0;
        float bestMapScaleY = 0;
        float startX = -6f;
        float endX = 6f;
        float startY = -6f;
        float endY = 6f;
        float maxMovePosX = 2f;
        float maxMovePosY = 2f;

        float startMapScaleX = 0.95f;
        float endMapScaleX = 1.05f;
        float startMapScaleY = 0.95f;
        float endMapScaleY = 1.05f;

        float stepScale = 0.01f;
        while (!found) {
            Debug.log("align", "map size " + MAP_SIZE);
            Bitmap sourceMap = convertToMap(source);
            int[] sourcePixels = new int[sourceMap.getWidth() * sourceMap.getHeight()];
            sourceMap.getPixels(sourcePixels, 0, sourceMap.getWidth(), 0, 0, sourceMap.getWidth(), sourceMap.getHeight());
            Bitmap targetMap = convertToMap(target);
            differenceMap = Bitmap.createBitmap(sourceMap.getWidth(), sourceMap.getHeight(), sourceMap.getConfig());
            differenceMapPixels = new int[differenceMap.getWidth() * differenceMap.getHeight()];
            currentBestMatrix = new Matrix();

            int bestDifferences = Integer.MAX_VALUE;
            int combination = 0;
            for (float mapMovePosX = startX; mapMovePosX <= endX; mapMovePosX += maxMovePosX) {
                for (float mapMovePosY = startY; mapMovePosY <= endY; mapMovePosY += maxMovePosY) {
                    for (float mapScaleX = startMapScaleX; mapScaleX <= endMapScaleX; mapScaleX += stepScale) {
                        for (float mapScaleY = startMapScaleY; mapScaleY <= endMapScaleY; mapScaleY += stepScale) {
                            Matrix newMatrix = new Matrix();
                            newMatrix.postTranslate(mapMovePosX, mapMovePosY);
                            newMatrix.postScale(mapScaleX, mapScaleY, MAP_SIZE / 2, MAP_SIZE / 2);
                            ++combination;
                            int differences = getDifferences(sourceMap, targetMap, newMatrix);
                            if (differences < bestDifferences) {
                                bestDifferences = differences;
                                bestMapMovePosX = mapMovePosX;
                                bestMapMovePosY = mapMovePosY;
                                bestMapScaleX = mapScaleX;
                                bestMapScaleY = mapScaleY;
                                Debug.log("align", mapMovePosX + " " + mapMovePosY);
                            }
                        }
                    }
                }
            }
            Debug.log("align", combination + " combinations tested");
            // The loop ends after the 2048 pass.
            found = MAP_SIZE > 2000;
            if (found) {
                break;
            }

            // Offsets are doubled because the next map has twice the resolution.
            startX = bestMapMovePosX * 2 - maxMovePosX;
            endX = bestMapMovePosX * 2 + maxMovePosX;
            startY = bestMapMovePosY * 2 - maxMovePosY;
            endY = bestMapMovePosY * 2 + maxMovePosY;
            startMapScaleX = bestMapScaleX - stepScale;
            endMapScaleX = bestMapScaleX + stepScale;
            startMapScaleY = bestMapScaleY - stepScale;
            endMapScaleY = bestMapScaleY + stepScale;
            stepScale /= 2;
            maxMovePosX /= 2;
            // The step for moving is kept at 1 map pixel or more.
            if (maxMovePosX < 1f) {
                maxMovePosX = 1f;
            }
            maxMovePosY = maxMovePosX;
            MAP_SIZE *= 2;
        }
        // Converts the map offset to source pixels. For example, a width of 4096 with a 2048 map
        // gives a factor of 2.
        float factorX = sourceWidth / (float) MAP_SIZE;
        float factorY = sourceHeight / (float) MAP_SIZE;
        float bestPosX = bestMapMovePosX * factorX;
        float bestPosY = bestMapMovePosY * factorY;
        currentBestMatrix.postTranslate(bestPosX, bestPosY);
        currentBestMatrix.postRotate(0, sourceWidth / 2, sourceHeight / 2);
        currentBestMatrix.postScale(bestMapScaleX, bestMapScaleY, sourceWidth / 2, sourceHeight / 2);
        Debug.log("align", "best result " + currentBestMatrix);
        return currentBestMatrix;
    }
}
