/*
 * Handles clicks on the curve editor's controls by turning the fixed code given at construction
 * into one call on the controller or on its ImageCurves view.
 */
package app.curves;

import android.view.View;

import com.elrelia.component.xmp.curves.ImageCurves;

import editor.CurveController;

public final class ChannelClickListener implements View.OnClickListener
{
    public final int channel;

    public final CurveController controller;

    public ChannelClickListener(CurveController curveController, int channel)
    {
        this.channel = channel;
        this.controller = curveController;
    }

    @Override
    public final void onClick(View view)
    {
        // The code picks the action: 0 refreshes through the controller with false, 1 rebuilds the
        // view's splines and redraws, 2 to 5 select view channels 0 to 3, and any other code
        // selects channel 4.
        switch (this.channel)
        {
            case 0:
                this.controller.updateView(false);
                return;
            case 1:
            {
                ImageCurves curves = (ImageCurves) this.controller.view;
                curves.resetSplines(null, true);
                curves.invalidate();
                return;
            }
            case 2:
                ((ImageCurves) this.controller.view).setChannel(0);
                return;
            case 3:
                ((ImageCurves) this.controller.view).setChannel(1);
                return;
            case 4:
                ((ImageCurves) this.controller.view).setChannel(2);
                return;
            case 5:
                ((ImageCurves) this.controller.view).setChannel(3);
                return;
            default:
                ((ImageCurves) this.controller.view).setChannel(4);
                return;
        }
    }
}
