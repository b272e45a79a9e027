/*
 * A LayerCreateTouchHandler subtype adding no behaviour; its constructor only forwards the view
 * and tool.
 */
package image.tools;

import com.elrelia.component.activity.DevelopHolder;
import com.elrelia.component.view.ExtendedImageView;

public final class SelectionState extends LayerCreateTouchHandler {

    public SelectionState(ExtendedImageView drawer, DevelopHolder tool) {
        super(drawer, tool);
    }
}
