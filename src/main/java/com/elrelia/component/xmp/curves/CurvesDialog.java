/*
 * Shows a tone-curve editor as an overlay inside a host frame and connects it to an image view for
 * picking. The constructor inflates and attaches the panel, downsamples the source bitmap once for
 * histograms, and wires buttons that select channel 0 to 4, reset the curves, or toggle touch
 * mode. Touch mode shrinks the panel, lets a tap on the image choose or add a control point on the
 * current spline, and lets a vertical drag move that point. Toggling it off restores the full-size
 * panel. updateHistogram renders the current develop settings onto the downsampled copy on a
 * worker thread and hands the result to the curves view.
 */
package com.elrelia.component.xmp.curves;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.HistogramViewV2;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.renderer.XMPRenderer;
import com.tssystems.photomate3.R;

public class CurvesDialog {

    /**
     * Translucent black used while the panel covers the image frame; the alpha is 0x55 out of
     * 0xff.
     */
    private final static int DEFAULT_BACKGROUND = 0x55000000;
    /**
     * More opaque black used for the smaller panel shown during touch mode.
     */
    private final static int DARK_BACKGROUND = 0xbb000000;
    private final LinearLayout curvesView;
    private final Context context;
    private final FrameLayout targetLayout;
    private final onUpdateListener updateListener;
    private final ImageCurves curves;
    private final ExtendedImageView imageView;
    /**
     * Downsampled copy of the source bitmap, made once in the constructor and reused as the input
     * of every histogram render.
     */
    private final Bitmap histo;
    /**
     * Kept so each histogram render can take its settings context from the full bitmap while
     * drawing onto histo.
     */
    private final BitmapData originalData;
    
    public CurvesDialog(Context context, FrameLayout targetLayout,ExtendedImageView imageView,
            BitmapData bitmap,int maxHistogramSize, int averageColor ,ControlPoint[][] splines, onUpdateListener updateListener) {
        this.context = context;
        this.targetLayout = targetLayout;
        this.updateListener = updateListener;
        this.imageView=imageView;
        // Inflated with no parent, so setDefaultLayout assigns the host frame's layout params
        // after the view is added.
        curvesView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.curves,
                null);
        targetLayout.setLayoutTransition(new LayoutTransition());
        targetLayout.addView(curvesView);
        curvesView.setLayoutTransition(new LayoutTransition());
        // Copies the current size and offset of developImageFrame, so the panel lies over the
        // image area. These values come from the last layout pass and are zero before the frame
        // has been laid out.
        setDefaultLayout();
        curves = (ImageCurves)curvesView.findViewById(R.id.curvesView);
        curves.setAverageColor(averageColor);
        // maxHistogramSize is an index into MAX_HISTOGRAM_SIZES, not a pixel size, so it must lie
        // within that array's bounds.
        histo = BitmapOperations.scaleBitmapCompletePixels(bitmap.getBitmap(), 
                HistogramViewV2.MAX_HISTOGRAM_SIZES[maxHistogramSize], 2);
        originalData = bitmap;
        // With null splines the curves view keeps whatever splines it already holds.
        if(splines!=null) {
        curves.setSplines(splines);
        }
        curves.setListener(updateListener);
        
        curvesView.findViewById(R.id.curvesTouch).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                                                // false marks a user press, so the call toggles
                                                // touch mode and may show the hint toast.
                                                switchToTouchMode(false);
                    }
                });
        
        
        
        
        curvesView.findViewById(R.id.curvesReset).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        curves.resetParameter();                        
                    }
                });
        
        curvesView.findViewById(R.id.curvesRGB).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The same channel numbers are read in onPicked: 0 uses the averaged
                        // pixel, 1 to 3 take pixels[0] to pixels[2], and 4 uses saturation.
                        curves.setChannel(0);
                        
                    }
                });
        
        curvesView.findViewById(R.id.curvesRed).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        curves.setChannel(1);
                        
                    }
                });
        
        curvesView.findViewById(R.id.curvesGreen).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        curves.setChannel(2);
                        
                    }
                });
        
        curvesView.findViewById(R.id.curvesBlue).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        curves.setChannel(3);
                        
                    }
                });
        
        curvesView.findViewById(R.id.curvesSaturation).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        curves.setChannel(4);
                        
                    }
                });
        
    }



    /**
     * Builds FrameLayout params that reproduce another view's current width, height, left and top,
     * with zero right and bottom margins, so the panel can be placed exactly over that view.
     */
    private FrameLayout.LayoutParams getLayoutParams(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                view.getWidth(), view.getHeight());
        params.setMargins(view.getLeft(), view.getTop(), 0, 0);
        return params;
    }

    private void setDefaultLayout() {
        curvesView.setLayoutParams(getLayoutParams(targetLayout
                .findViewById(R.id.developImageFrame)));
        curvesView.setBackgroundColor(DEFAULT_BACKGROUND);
    }

    /**
     * Width and left edge come from xmpEdit, while top and height come from developControls. The
     * panel therefore takes the horizontal extent of one view and the vertical extent of the
     * other.
     */
    private void setSmallLayout() {
        FrameLayout.LayoutParams layoutparams = getLayoutParams(targetLayout
                .findViewById(R.id.xmpEdit));
        layoutparams.topMargin = getLayoutParams(
                targetLayout.findViewById(R.id.developControls)).topMargin;
        layoutparams.height = getLayoutParams(
                targetLayout.findViewById(R.id.developControls)).height;
        curvesView.setLayoutParams(layoutparams);
        curvesView.setBackgroundColor(DARK_BACKGROUND);
    }

    /**
     * Removes the panel from the host frame and turns picking off on the image view.
     */
    public void close() {
        targetLayout.removeView(curvesView);
        imageView.disablePicking(false);
    }
    




    /**
     * directSwitch is true only for the re-entry from onDone. It skips both the toggle-off branch
     * and the toast, so picking is simply re-armed for the next tap.
     */
    protected void switchToTouchMode( boolean directSwitch) {
        

        
        // A user press while picking is active turns touch mode off and restores the full-size
        // panel.
        if(this.imageView.isPickingEnabled()&&!directSwitch) {
            setDefaultLayout();
            imageView.disablePicking( false);
            return;
        }
        
       
        if(!directSwitch) {
            Toast.makeText(context, R.string.touchCurves, Toast.LENGTH_LONG).show();        
        }
        setSmallLayout();
        // Registers a fresh listener on each call. Its three fields carry the chosen point from
        // onPicked to the drag callbacks, so onOffset relies on onPicked having run first.
        imageView.enablePicking(500, new ExtendedImageView.onPickedListener() {

            private float startX;
            private float startY;
            private int newPoint;

            @Override
            public void onDone() {
                curves.updateCachedImage(true, false);
                // After a gesture ends, re-enters with directSwitch true so picking stays on
                // without another toast.
                switchToTouchMode(true);
                
            }

            @Override
            public void onOffset(float offsetX, float offsetY) {
              // Only the vertical drag is applied. startX stays at the picked input level, so the
              // point moves up or down along its own column.
              startY += offsetY;     
              
              // newPoint was set in onPicked to either an existing point or a newly added one on
              // the current spline.
              curves.getCurrentSpline().movePoint(newPoint, startX, startY);
              curves.updateCachedImage(true, true);
              curves.invalidate();
              
                
            }

            @Override
            public void onPicked(int[] pixels, int averagePixel,
                    float imageScale,float baseScale ) {
                // A null pixel array ends the pick with no point chosen, so a later onOffset
                // reuses the previous startX, startY and newPoint.
                if (pixels == null) {
                    return;
                }
                // The input level depends on the active channel; for a channel outside 0 to 4,
                // startX keeps its previous value.
                if(curves.getChannel()==0){
                    startX=ImageCurves.getPixelAverage(averagePixel);
                    
                }
                if(curves.getChannel()==1){
                    startX=pixels[0];
                    
                }
                if(curves.getChannel()==2){
                    startX=pixels[1];
                    
                }
                if(curves.getChannel()==3){
                    startX=pixels[2];
                    
                }
                if(curves.getChannel()==4){
                    startX=ImageCurves.getPixelSaturation(averagePixel);
                    
                }
                // Normalises 0..255 to 0..1 and places the point on the line from (0,1) to (1,0),
                // the same line ImageFilterCurves.reset draws. For example, a value of 51 gives
                // startX 0.2 and startY 0.8.
                startX/=255;
                startY=1-startX;
            
                newPoint = curves.pickControlPoint(startX, startY,true);
                // -1 means no existing point was picked, so a new one is added at the picked
                // position and its index is kept for dragging.
                if ( newPoint == -1) {
                    ControlPoint controlPoint = new ControlPoint(startX,
                            startY);
                    newPoint = curves.getCurrentSpline()
                            .addPoint(controlPoint);

                }
                curves.invalidate();

            }

        });

    }
    /**
     * Replaces the splines in the curves view and redraws it.
     */
    public void update(ControlPoint[][] splines){
        
        ImageCurves curves = (ImageCurves) curvesView.findViewById(R.id.curvesView);
        curves.setSplines(splines);
        curves.invalidate();
        
    }
    /**
     * Each call starts another thread; when two renders overlap, whichever finishes last sets the
     * histogram.
     */
    public void updateHistogram(XMPInterface xmpInterface) {

        new Thread() {
            @Override
            public void run() {
                final XMPRenderer r = new XMPRenderer(context);
                try {
                    // Loads the converted settings with the full bitmap, then renders them onto a
                    // copy of originalData that carries the small histo bitmap.
                    r.setAll(HistogramViewV2.getConverter(xmpInterface), originalData);
                    BitmapData histoData = originalData.copyWithNewBitmap(histo);                    
                    final Bitmap result = r.renderXMPOnBitmap(
                            histoData, false, null, null,false)
                            .getBitmap();                    
                    curves.setHistogramBitmap(result);
                    // postInvalidate is used because this runs off the UI thread. Any Throwable
                    // from the render is caught, and the previous histogram stays in place.
                    curves.postInvalidate();
                } catch (Throwable e) {

                }

            }
        }.start();

    }

    

    /**
     * Handed to the curves view through setListener; the dialog itself does not call onUpdate.
     */
    public static abstract class onUpdateListener {

        public abstract void onUpdate(ImageCurves curves, boolean fromXMP);

    }

    

}
