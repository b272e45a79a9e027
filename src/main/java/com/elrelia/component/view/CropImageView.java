/*
 * Lets the user edit a crop region and its rotation on top of a letterboxed preview.
 * setPostInitAction stores the uncropped source and the sidecar, and applyCrop renders the rotated
 * preview that all screen geometry is measured against. Touches reach handleTouch, which hit-tests
 * the current crop box, records a numeric drag mode and writes edge, corner or whole-box moves
 * into the sidecar's CropRegion before redrawing. onDraw dims everything outside the crop, draws
 * the thirds grid and corner handles, and runs the crop callback after each such frame. In
 * straighten mode (drag mode 30) the view instead draws a guide line and, on release, turns it
 * into a rotation on the owning screen.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.n_2;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.activity.CropActivity;
import com.elrelia.component.activity.CropSetupRunnable;

import app.crop.CropRegion;
import app.crop.XmpSidecar;
import app.ui.CropTouchListener;

public class CropImageView extends ExtendedImageView
{
    /**
     * Sidecar whose crop field holds the region being edited; handleTouch writes into it and
     * getRect reads it, so it must be set before the first touch or overlay draw.
     */
    public XmpSidecar cropEditor;
    public n_2 fragment;
    /**
     * Rotated preview made by applyCrop; it is what gets displayed, and its aspect ratio drives
     * getScaledWidth and getScaledHeight.
     */
    public Bitmap croppedBitmap;
    public CropSetupRunnable cropCallback;

    /**
     * Hit distance in pixels around the crop edges; onDraw recomputes it as a fiftieth of the
     * larger view side, so the 10 only applies before the first draw.
     */
    public int touchMargin = 10;
    /**
     * Last pointer position during a move drag; each move event applies only the delta since this
     * point and then resets it.
     */
    public PointF dragStart;
    /**
     * Current gesture: 0 none, 1 left, 3 right, 5 top, 9 bottom, 20 move the whole box, 30
     * straighten; corners are sums of an edge pair, e.g. left 1 plus top 5 gives 6.
     */
    public int dragMode = 0;
    /**
     * Latest pointer position, which is also the moving end of the straighten guide line.
     */
    public PointF touchCurrent;
    /**
     * Press point; in straighten mode it is the fixed start of the guide line.
     */
    public PointF touchDown;
    /**
     * A value of 1 draws a full-view square grid under the crop overlay; any other value draws
     * none.
     */
    public int gridMode = 0;
    /**
     * Uncropped input; applyCrop rotates it into croppedBitmap, and onDraw draws no crop overlay
     * or guide line while it is null.
     */
    public Bitmap sourceBitmap2;
    /**
     * When false, the next overlay draw skips cropCallback once and sets this back to true.
     */
    public boolean callbackPending = true;
    /** Type of the develop preview the bitmap came from (BitmapData.getType()). */
    public int bitmapType;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableTouch();

        setOnTouchListener(new CropTouchListener(this));
    }

    /**
     * Maps the crop region, held as fractions of the displayed image, to view pixels by scaling
     * with the fitted image size and shifting by its offset; e.g. left 0.25 on an 800 px wide
     * image placed at x 140 gives 140 + 200 = 340.
     */
    private RectF getRect()
    {
        RectF rect = cropEditor.crop.toRectF();
        int w = getScaledWidth();
        int h = getScaledHeight();
        return new RectF(getPosLeft() + rect.left*w, getPosTop() + rect.top*h,
                getPosLeft() + rect.right*w, getPosTop() + rect.bottom*h);

    }

    /**
     * A press chooses dragMode from where it lands, each later event applies that mode to the
     * crop, and release clears it; the box is recomputed first so hit tests use the box as
     * currently drawn.
     */
    public final void handleTouch(MotionEvent ev)
    {
        RectF cropRect = getRect();

        // Pointer position in thousandths of the displayed image, as the edge setters take it: x
        // 540 with the image at left 140 and 800 wide gives (540 - 140) / 800 * 1000 = 500.
        int relX = (int)((ev.getX()-getPosLeft())/(getScaledWidth())*1000);
        int relY = (int)((ev.getY()-getPosTop())/(getScaledHeight())*1000);

        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Release in straighten mode turns the drawn guide line into a rotation before the
            // mode is cleared.
            if (dragMode == 30) {
                // straighten: turn the drawn line into a rotation angle
                CropActivity cropFragment = (CropActivity)fragment.b;
                float angle = (float) Math.toDegrees(Math.atan2(touchCurrent.y-touchDown.y, touchCurrent.x - touchDown.x));
                Log.d("straighten", "" + angle);
                // Folds the line angle into -45..45 so near-horizontal and near-vertical lines
                // both give a small correction, then flips the sign: (0,0) to (100,10) is 5.71
                // degrees and becomes -5.71, while (0,0) to (10,100) is 84.29, folds to -5.71 and
                // becomes 5.71.
                angle = angle % 90;
                if (angle > 45) angle = -(90-angle);
                if (angle < -45) angle = angle+90;
                angle *= -1;
                Log.d("straighten", "" + angle);
                CropRegion crop = cropFragment.xmpEditor.crop;
                crop.rotation = angle;
                crop.enforceBounds(null);
                // Both seek bars encode rotation as tenths of a degree offset by 450, so -5.71
                // becomes 392; the value used is the one left after enforceBounds.
                cropFragment.rotateBar.setProgress((int)(cropFragment.xmpEditor.crop.rotation*10+450));
                ProgressBar rotationBar = cropFragment.rotateBarMobile;
                // The mobile bar is only updated when the screen has one.
                if (rotationBar != null) {
                    rotationBar.setProgress((int)(cropFragment.xmpEditor.crop.rotation*10+450));
                }
                cropFragment.refreshCrop();
            }
            // Any release ends the gesture, so later moves without a new press change nothing.
            dragMode = 0;
            return;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown = new PointF(ev.getX(), ev.getY());
            // In straighten mode the press only records the start and current end of the guide
            // line, and edge hit testing is skipped.
            if (dragMode == 30) {
                touchCurrent = new PointF(ev.getX(), ev.getY());
                return;
            }
            // A press strictly inside the box starts a move; the edge tests below can override it.
            if (ev.getY() > cropRect.top && ev.getY() < cropRect.bottom &&
                    ev.getX() > cropRect.left && ev.getX() < cropRect.right) {
                dragMode = 20;
                dragStart = new PointF(ev.getX(), ev.getY());
            }
            // Within the box's vertical span widened by the margin, a press near the right or left
            // edge picks that edge; left is tested last and wins when a narrow box puts both in
            // reach.
            if (ev.getY()+touchMargin > cropRect.top && ev.getY() < touchMargin+cropRect.bottom) {
                if (Math.abs(ev.getX() - cropRect.right) < touchMargin) {
                    dragMode = 3;
                }
                if (Math.abs(ev.getX() - cropRect.left) < touchMargin) {
                    dragMode = 1;
                }
            }
            // Near the top or bottom a pending move is dropped but a side choice is kept and added
            // to, giving the corner codes: 1 + 5 = 6, 3 + 5 = 8, 1 + 9 = 10, 3 + 9 = 12.
            if (ev.getX()+touchMargin > cropRect.left && ev.getX() < touchMargin+cropRect.right) {
                if (Math.abs(ev.getY() - cropRect.top) < touchMargin) {
                    if (dragMode == 20) {
                        dragMode = 0;
                    }
                    dragMode += 5;
                } else if (Math.abs(ev.getY() - cropRect.bottom) < touchMargin) {
                    if (dragMode == 20) {
                        dragMode = 0;
                    }
                    dragMode += 9;
                }
            }
        }
        // Recorded for every event, the press included, so the straighten guide follows the
        // finger.
        touchCurrent = new PointF(ev.getX(), ev.getY());
        // While straightening, moves only redraw the guide line; the crop changes on release.
        if (dragMode == 30) {
            refreshCrop();
            return;
        }
        if (dragMode  == 1) {
            cropEditor.crop.setCropLeft(relX);
            refreshCrop();
        } else if (dragMode == 3) {
            cropEditor.crop.setCropRight(relX);
            refreshCrop();
        } else if (dragMode == 5) {
            cropEditor.crop.setCropTop(relY);
            refreshCrop();
        } else if (dragMode == 9) {
            cropEditor.crop.setCropBottom(relY);
            refreshCrop();

        } else if (dragMode  == 6) {
            cropEditor.crop.setCropLeft(relX);
            cropEditor.crop.setCropTop(relY);
            refreshCrop();
        } else if (dragMode == 8) {
            cropEditor.crop.setCropRight(relX);
            cropEditor.crop.setCropTop(relY);
            refreshCrop();
        } else if (dragMode == 10) {
            cropEditor.crop.setCropLeft(relX);
            cropEditor.crop.setCropBottom(relY);
            refreshCrop();
        } else if (dragMode == 12) {
            cropEditor.crop.setCropRight(relX);
            cropEditor.crop.setCropBottom(relY);
            refreshCrop();
        } else if (dragMode == 20) {
            // The delta is taken as a fraction of the displayed image and added to all four sides,
            // so the box keeps its size; enforceBounds then runs on the shifted box.
            CropRegion crop = cropEditor.crop;
            float diffX = (ev.getX()-dragStart.x)/getScaledWidth();
            float diffY = (ev.getY()-dragStart.y)/getScaledHeight();
            crop.cropLeft += diffX;
            crop.cropRight += diffX;
            crop.cropTop += diffY;
            crop.cropBottom += diffY;
            crop.enforceBounds(null);
            // Without resetting the anchor, every event would re-add the whole distance from the
            // press.
            dragStart = new PointF(ev.getX(), ev.getY());
            refreshCrop();
        }
    }

    /**
     * Requests a redraw; the box itself is read from cropEditor in onDraw.
     */
    public final void refreshCrop()
    {
        RectF cropRect = cropEditor.crop.toRectF();
        float w = cropRect.right-cropRect.left;
        float h = cropRect.bottom-cropRect.top;
        float maxScale = Math.max(w, h);

        invalidate();
    }

    /**
     * Rotates the source by the crop rotation, shows the result and hides the progress bar;
     * getScaledWidth and getScaledHeight depend on the bitmap set here.
     */
    public final void applyCrop()
    {
        croppedBitmap = cropEditor.crop.applyRotation(sourceBitmap2);
        Log.d("xmp", "cropped: " + croppedBitmap+" input "+ sourceBitmap2);
        progressBar.setVisibility(View.GONE);
        super.setImageBitmap(croppedBitmap);
    }

    /**
     * Returns the uncropped source, not the rotated preview on screen.
     */
    @Override
    public Bitmap getBitmap() {
        return sourceBitmap2;
    }
    public Bitmap getCroppedBitmap() { return croppedBitmap; }

    /**
     * Centres the image: half the spare width, e.g. (1080 - 800) / 2 = 140.
     */
    public int getPosLeft() {
        return (getWidth()-getScaledWidth())/2;
    }

    public int getPosTop() {
        return (getHeight()-getScaledHeight())/2;
    }

    /**
     * Fits the preview inside the view keeping its aspect: a 1000x2000 view (aspect 0.5) with a
     * 1500x1000 image (aspect 1.5) keeps the full width 1000 and gets height 2000 * 0.5 / 1.5 =
     * 666, so getPosTop is 667. Requires croppedBitmap to be set.
     */
    public int getScaledHeight() {
        float fillAspect = (float)getWidth()/getHeight();
        float imageAspect = ((float)croppedBitmap.getWidth())/((float)croppedBitmap.getHeight());
        if (fillAspect > imageAspect) {
            return getHeight();
        } else {
            return (int)(getHeight()*(fillAspect/imageAspect));
        }
    }

    /**
     * Mirror of getScaledHeight: the full view width when the image is relatively wider than the
     * view, otherwise the width reduced by the aspect ratio.
     */
    public int getScaledWidth() {
        float fillAspect = (float)getWidth()/getHeight();
        float imageAspect = ((float)croppedBitmap.getWidth())/((float)croppedBitmap.getHeight());
        if (fillAspect <= imageAspect) {
            return getWidth();
        } else {
            return (int)(getWidth()*(imageAspect/fillAspect));
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until applyCrop has produced a preview, which also keeps the size
        // helpers from reading a missing bitmap.
        if (croppedBitmap == null) {
            return;
        }
        super.onDraw(canvas);

        // calculate touch margin
        int canvasSize = getWidth();
        if (getHeight() > getWidth()) { canvasSize = getHeight(); }
        // E.g. a 1080x2000 view gives a margin of 40 px.
        touchMargin = canvasSize / 50;

        // The grid is drawn twice, a wide faint white pass and then a thin darker black one, so
        // lines show on light and dark images; spacing is 30 density-scaled units over the whole
        // canvas.
        if (gridMode == 1){
            Paint thickPaint = new Paint();
            for (int j = 0; j < 2; j++) {
                if (j == 0) {
                    thickPaint.setColor(Color.WHITE);
                    thickPaint.setAlpha(50);
                    thickPaint.setStrokeWidth(3);
                } else {
                    thickPaint.setColor(Color.BLACK);
                    thickPaint.setAlpha(150);
                    thickPaint.setStrokeWidth(1);

                }
                for (int i = 0; i < canvas.getHeight(); i += (30 * getContext().getResources().getDisplayMetrics().density)) {
                    canvas.drawLine(0, i, canvas.getWidth(), i, thickPaint);
                }
                for (int i = 0; i < canvas.getWidth(); i += (30 * getContext().getResources().getDisplayMetrics().density)) {
                    canvas.drawLine(i, 0, i, canvas.getHeight(), thickPaint);
                }
            }
        }
        if (sourceBitmap2 != null) {
            if (dragMode != 30) {

                Paint blackPaint = new Paint();
                RectF cropRect = getRect();
                blackPaint.setColor(Color.BLACK);
                blackPaint.setAlpha(150);
                // Four bands dim the area outside the box: full-width strips above and below, then
                // side strips between its top and bottom.
                canvas.drawRect(0, 0, getWidth(), cropRect.top, blackPaint);
                canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), blackPaint);
                canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, blackPaint);
                canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, blackPaint);
                Paint paint = new Paint();
                paint.setColor(Color.rgb(40, 140, 255));
                paint.setStrokeWidth(e9_2.a(getContext(), 2f));
                RectF rect = getRect();
                Paint gridPaint = new Paint();
                gridPaint.setColor(Color.BLACK);
                gridPaint.setAlpha(100);
                gridPaint.setStrokeWidth(2);
                // Rule-of-thirds lines inside the box come first, then the box outline and a
                // circle at each corner on top.
                canvas.drawLine(rect.left + (rect.right - rect.left) / 3, rect.top, rect.left + (rect.right - rect.left) / 3, rect.bottom, gridPaint);
                canvas.drawLine(rect.left + 2 * (rect.right - rect.left) / 3, rect.top, rect.left + 2 * (rect.right - rect.left) / 3, rect.bottom, gridPaint);
                canvas.drawLine(rect.left, rect.top + (rect.bottom - rect.top) / 3, rect.right, rect.top + (rect.bottom - rect.top) / 3, gridPaint);
                canvas.drawLine(rect.left, rect.top + 2 * (rect.bottom - rect.top) / 3, rect.right, rect.top + 2 * (rect.bottom - rect.top) / 3, gridPaint);
                canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.bottom, paint);
                canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, paint);
                canvas.drawLine(cropRect.left, cropRect.top, cropRect.right, cropRect.top, paint);
                canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.right, cropRect.bottom, paint);
                canvas.drawCircle(cropRect.left, cropRect.top, 12, paint);
                canvas.drawCircle(cropRect.right, cropRect.top, 12, paint);
                canvas.drawCircle(cropRect.left, cropRect.bottom, 12, paint);
                canvas.drawCircle(cropRect.right, cropRect.bottom, 12, paint);


                // run the crop callback after drawing
                if (callbackPending) {
                    cropCallback.run();
                } else {
                    callbackPending = true;
                }


            } else {
                // Straighten mode shows only the guide line from the press to the current point,
                // without the dimming or thirds grid.
                Paint paint = new Paint();
                paint.setStrokeWidth(e9_2.a(getContext(), 2f));
                if (touchDown != null && touchCurrent != null) {
                    canvas.drawLine(touchDown.x, touchDown.y, touchCurrent.x, touchCurrent.y, paint);
                }
            }
        }
    }

    /**
     * Takes the uncropped preview and the sidecar whose crop is edited, shows the preview turned by
     * the crop rotation, then runs action once the view has been laid out.
     */
    public void setPostInitAction(Bitmap bitmap, XmpSidecar sidecar, int type, Runnable action) {
        sourceBitmap2 = bitmap;
        cropEditor = sidecar;
        bitmapType = type;
        // applyCrop must come after both fields are stored, since it reads the source and the
        // sidecar's crop.
        applyCrop();
        post(action);
    }

    /**
     * Sets the drag mode (30 starts straightening: the next line drawn sets the rotation), the
     * press point the guide line starts from (null until the next press) and the handler whose
     * screen (fragment.b) gets the new rotation.
     */
    public void setStraighten(int mode, PointF start, n_2 fragment) {
        dragMode = mode;
        touchDown = start;
        this.fragment = fragment;
        invalidate();
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setGrid(int gridMode) {
        this.gridMode = gridMode;
    }
}
