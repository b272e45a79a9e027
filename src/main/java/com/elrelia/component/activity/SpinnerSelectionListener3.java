/*
 * Item-selection handler serving five owners chosen by kind. Kind 0 shows the export quality row
 * only for spinner positions 0, 4 and 5 and refreshes the size info. Kind 1 unhides list selection
 * in a ListPopup's drop-down, and kind 2 passes the position to the SearchView's o method. Kind 3
 * turns an AddLayerButton pick into a new layer or editing tool on the Develop screen, and any
 * other kind updates a LabelViewRound label. Clearing the selection does nothing.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.n_2;

import app.xmp.corrections.BrushCorrection;
import app.xmp.corrections.LocalCorrection;
import listeners.AddLayerListener;
import app.ui.StringCallback;
import app.view.ViewBridge;
import popup.DropDownList;
import popup.ListPopup;
import tools.LassoTool;
import app.crop.XmpSidecar;
import image.tools.LayerCreateTouchHandler;
import image.tools.SelectionState;
import image.tools.StrokeTouchHandler;

import com.elrelia.component.view.AddLayerButton;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.LabelViewRound;
import com.tssystems.photomate3.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object owner;

    /**
     * The owner's type must match kind: ExportActivity, ListPopup, SearchView and AddLayerButton
     * for 0 to 3, and LabelViewRound for the rest. Otherwise the cast in onItemSelected fails.
     */
    public SpinnerSelectionListener3(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                ExportActivity exportActivity = (ExportActivity) this.owner;
                boolean showQuality = i == 0 || i == 4 || i == 5;
                exportActivity.findViewById(R.id.batchQuality).setVisibility(showQuality ? View.VISIBLE : View.GONE);
                exportActivity.refreshSizeInfo();
                break;
            case 1:
                // Position -1 means no row, so the drop-down's selection is unhidden only for a
                // real row.
                if (i != -1) {
                    DropDownList dropDownList = ((ListPopup) this.owner).listView;
                    if (dropDownList != null) {
                        dropDownList.setListSelectionHidden(false);
                    }
                }
                break;
            case 2:
                ((SearchView) this.owner).o(i);
                break;
            case 3:
                AddLayerButton addLayerButton = (AddLayerButton) this.owner;
                if (i != 0) {
                    AddLayerListener listener = addLayerButton.listener;
                    // the first spinner entry is only the prompt
                    int layerType = i - 1;
                    // Row 1 gives layerType 0, a gradient drag handler; row 2 gives 1, a
                    // SelectionState tool hooked into the image view's draw listener; row 3 gives
                    // 2, a mask layer added without further input.
                    Develop develop = ((DevelopRef) listener).develop;
                    if (layerType == 0) {
                        Toast.makeText(develop.context, R.string.xmpDragGradient, 1).show();
                        // The handler is not kept in a field; only the image view and the
                        // DevelopHolder callback passed in can keep it reachable.
                        new LayerCreateTouchHandler(develop.imageView, new DevelopHolder(develop, 0));
                    }
                    if (layerType == 1) {
                        Toast.makeText(develop.context, R.string.xmpDragGradient, 1).show();
                        ExtendedImageView imageView = develop.imageView;
                        SelectionState radialTool = new SelectionState(imageView, new DevelopHolder(develop, 1));
                        imageView.setOnDrawListener(new ViewBridge(radialTool));
                    }
                    if (layerType == 2) {
                        develop.addMaskLayer(false);
                    }
                    if (layerType == -1) {
                        Toast.makeText(develop.context, R.string.xmpDragBrush, 1).show();
                        XmpSidecar imageSource = develop.xmpSidecar;
                        LocalCorrection selectedCorrection = develop.getSelectedCorrection();
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        LocalCorrection brushCorrection;
                        try {
                            DocumentBuilder newDocumentBuilder = factory.newDocumentBuilder();
                            // The bundled brush_layer.txt is parsed as XML, and its first child
                            // becomes the node of the new brush correction. If a BrushCorrection
                            // is already selected, that correction's node is used instead.
                            InputStream is = imageSource.openAsset("brush_layer.txt");
                            Node doc = newDocumentBuilder.parse(is);
                            is.close();
                            Node childNode = doc.getFirstChild();
                            if (selectedCorrection != null && (selectedCorrection instanceof BrushCorrection)) {
                                childNode = selectedCorrection.node;
                            }
                            brushCorrection = imageSource.addCorrection(new BrushCorrection(imageSource, childNode), imageSource.brushCorrections);
                        } catch (DOMException dOMException) {
                            dOMException.printStackTrace();
                            brushCorrection = null;
                        } catch (Throwable th) {
                            th.printStackTrace();
                            brushCorrection = null;
                        }
                        develop.applyCorrection(develop.xmpSidecar, true, brushCorrection);
                    }
                    if (layerType == 3) {
                        Toast.makeText(develop.context, R.string.xmpDragLasso, 1).show();
                        new LassoTool(develop.imageView, new n_2(develop, 6));
                    }
                    if (layerType == 4) {
                        Toast.makeText(develop.context, R.string.xmpThresholdPick, 1).show();
                        ExtendedImageView pickView = develop.imageView;
                        Bitmap bitmap = pickView.getXMPBitmap();
                        ColorPickCallback pickCallback = new ColorPickCallback(develop, 0);
                        // Arms threshold picking on the image view: the current XMP bitmap is the
                        // source, thresholdSize is set to 200, and ColorPickCallback kind 0
                        // receives the picked result.
                        pickView.pickActive = true;
                        pickView.thresholdBitmap = bitmap;
                        pickView.thresholdSize = 200;
                        pickView.onPickedListener = pickCallback;
                    }
                    if (layerType == 5) {
                        Toast.makeText(develop.context, R.string.xmpDragClone, 1).show();
                        new StrokeTouchHandler(develop.imageView, null, new AutoCloneTask(develop));
                    }
                    // Resetting to row 0 shows the prompt again; because row 0 is ignored above,
                    // the reset cannot start a second tool.
                    addLayerButton.setSelection(0);
                }
                break;
            default:
                LabelViewRound labelViewRound = (LabelViewRound) this.owner;
                // Positions are shifted by one before the lookup, so row 1 maps to label index 0.
                // The listener fires only when the label actually changes, and label must be
                // non-null for equals.
                String str = labelViewRound.getLabelAt(i - 1);
                if (!labelViewRound.label.equals(str)) {
                    labelViewRound.label = str;
                    Log.d("LabelView", "label change: " + labelViewRound.label);
                    StringCallback labelListener = labelViewRound.labelChangeListener;
                    if (labelListener != null) {
                        labelListener.onResult(labelViewRound.label);
                    }
                }
                break;
        }
    }

    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.kind) {
        }
    }
}
