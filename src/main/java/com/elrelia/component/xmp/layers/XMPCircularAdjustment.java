/*
 * Handles a circular gradient adjustment whose bounding rectangle, angle, scale factor, smoothness
 * and clone offsets are crs values in the layer's subtree. The stored rectangle can be scaled
 * about its centre by the scale factor. Editing works through four handles placed at the midpoints
 * of its edges.
 */
package com.elrelia.component.xmp.layers;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.CircularGradientPreview;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

/**
 * Class to handle XMP Local Adjustments
 */
public class XMPCircularAdjustment extends XMPLocalAdjustment  implements XMPCloneSupport, XMPSmoothnessSupport, XMPScaleFactorSupport,XMPEditableSupport {
    

	public XMPCircularAdjustment(XMPSimpleInterface xmp,Node node) {
	    super(xmp,node);	    
	}

	/**
	 * Scales the rectangle in place about its own centre. For (0.2, 0.2, 0.6, 0.4) and factor 0.5,
	 * the centre (0.4, 0.3) stays put and the result is (0.3, 0.25, 0.5, 0.35). A missing
	 * ScaleFactor reads as 0 and collapses the rectangle to its centre point.
	 */
	private void mapRectangleScale(RectF position ) {
	    float scaleFactor = getScaleFactor();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor,scaleFactor,position.left+(position.right-position.left)/2f,position.top+(position.bottom-position.top)/2f);
        matrix.mapRect(position);
    }
	
	

	public int getAngle() {		
		 return nodeValueInt("crs:Angle");
	}

	public float getBottom() {
		 return nodeValueFloat("crs:Bottom");
	}

	public RectF getClonePosition() {
		// Shifts the stored rectangle by the clone offsets first, so the scaling happens about the
		// shifted centre.
		RectF clonePosition = new RectF(getLeft()+getOffsetX(), getTop()+getOffsetY(), getRight()+getOffsetX(), getBottom()+getOffsetY());
		mapRectangleScale(clonePosition);
        return clonePosition;
	}
	
    @Override
    public float[] getEditablePoints() {
        // Uses the unscaled rectangle, so handle edits write back the stored edges.
        RectF pos = getPosition(false);
        // Four x,y pairs, in order: left-middle, top-middle, right-middle, bottom-middle.
        return new float[] {
                pos.left,
                pos.centerY(),
                pos.centerX(),
                pos.top,
                pos.right,
                pos.centerY(),
                pos.centerX(),
                pos.bottom, };
    }

    @Override
    public int getGuiName() {
        return R.string.circularGradientName;
    }

	public float getLeft() {
		 return nodeValueFloat("crs:Left");
	}

	@Override
    public LivePreview getLivePreview(ExtendedImageView view) {        
        return new CircularGradientPreview(view,this);
    }

    @Override
    public float getOffsetX() {
       return nodeValueFloat("crs:CloneOffsetX");
    }

    @Override
    public float getOffsetY() {
        return nodeValueFloat("crs:CloneOffsetY");
        
    }

	public RectF getPosition(boolean mapScale) {
	    // Without mapScale this is the raw stored rectangle, and any missing edge reads as 0.
	    RectF position = new RectF(getLeft(), getTop(), getRight(), getBottom());
        if(mapScale) {
	        mapRectangleScale(position);
	    }
        return position;
	}

	public float getRight() {
		return nodeValueFloat("crs:Right");
	}
	
	@Override
	public float getScaleFactor() {
		return nodeValueFloat("crs:ScaleFactor");

	}

	@Override
	public float getSmoothness() {
		return nodeValueFloat("crs:Smoothness");
	}

	public float getTop() {
		return nodeValueFloat("crs:Top");
	}

	@Override
	public String getTopNodeName() {
		return "crs:CircularGradientBasedCorrections";
	}
	
	@Override
    public boolean hasClone() {
        return Math.abs(getOffsetX()) + Math.abs(getOffsetY()) > 0.00001f;
    }
	
	public void setAngle(int angle) {
		 setNodeValue("crs:Angle",angle);
	}
    @Override
    public void setEditablePoints(float[] points) {        
        // Uses only left x, top y, right x and bottom y from the eight-value handle layout. The
        // array needs at least eight entries, and the other four coordinates are ignored.
        setPosition(points[0], points[3],points[4], points[7]);
    }
	@Override
    public void setOffsetX(float offset) {
        setNodeValue("crs:CloneOffsetX", offset);
        
    }

    @Override
    public void setOffsetY(float offset) {
        setNodeValue("crs:CloneOffsetY",offset);                
    }
	/**
	 * Four separate writes, each creating its node if needed and reporting its own change.
	 */
	public void setPosition(float x1, float y1, float x2, float y2) {
		 setNodeValue("crs:Left",x1);
		 setNodeValue("crs:Top",y1);
		 setNodeValue("crs:Right",x2);
		 setNodeValue("crs:Bottom",y2);
	}
	
	@Override
	public void setScaleFactor(float scale) {
		setNodeValue("crs:ScaleFactor",scale);
		
	}

	@Override
	public void setSmoothness(float smoothness) {
		setNodeValue("crs:Smoothness",smoothness);        
	}

    @Override
    public boolean supportsAddPoint() {
        // The four edge handles are fixed, so no point can be added.
        return false;
    }
    
    }
