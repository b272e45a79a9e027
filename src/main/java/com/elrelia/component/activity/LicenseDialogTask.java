/*
 * Runs a Gallery2 UI action chosen by action: 0 shows the license purchase dialog with permanent,
 * yearly and quarterly options and their prices, and any other value calls refresh. The dialog's
 * buttons and its cancel go to dispatcher classes that receive the gallery, an action code and,
 * for the purchase button, the radio group.
 */
package com.elrelia.component.activity;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;
import store.StoreProduct;

public final class LicenseDialogTask implements Runnable {
    public final Gallery2 gallery;
    public final int action;

    public LicenseDialogTask(Gallery2 gallery, int action) {
        this.action = action;
        this.gallery = gallery;
    }

    @Override
    public void run() {
        Gallery2 gallery = this.gallery;
        switch (this.action) {
            case 0:
                // A dialog is shown only while the activity is running, since showing one for a
                // finishing or destroyed activity can fail; otherwise the task only logs.
                if (gallery.isFinishing() || gallery.isDestroyed()) {
                    Log.d("billing", "skip license dialog: activity not running");
                } else {
                    DialogBuilder b = new DialogBuilder(gallery);
                    AlertParams p = (AlertParams) b.params;
                    b.setTitle(R.string.purchase);
                    LayoutInflater i = LayoutInflater.from(gallery);
                    View root = i.inflate(R.layout.license_choice_dialog, null);
                    RadioButton rbPermanent = (RadioButton) root.findViewById(R.id.rbLicensePermanent);
                    RadioButton rbYearly = (RadioButton) root.findViewById(R.id.rbLicenseYearly);
                    RadioButton rbQuarterly = (RadioButton) root.findViewById(R.id.rbLicenseQuarterly);
                    // All three radio buttons share one tint list from the license_radio_tint
                    // color resource.
                    ColorStateList tintList = gallery.getColorStateList(R.color.license_radio_tint);
                    rbPermanent.setButtonTintList(tintList);
                    rbYearly.setButtonTintList(tintList);
                    rbQuarterly.setButtonTintList(tintList);
                    // pricePermanent stays null when there is no lifetimeProduct or it has no
                    // offer details, and is then passed to formatString as null.
                    String pricePermanent = null;
                    StoreProduct src = gallery.lifetimeProduct;
                    if (src != null) {
                        StoreProduct.OfferDetails info = src.getOfferDetails();
                        if (info != null) {
                            pricePermanent = info.formattedPrice;
                        }
                    }
                    rbPermanent.setText(gallery.formatString(R.string.licensePermanent, pricePermanent));
                    rbYearly.setText(gallery.formatString(R.string.licenseYearly, Gallery2.formatPrice(gallery.yearlyPrice)));
                    rbQuarterly.setText(gallery.formatString(R.string.licenseQuarterly, Gallery2.formatPrice(gallery.quarterlyPrice)));
                    RadioGroup root2 = (RadioGroup) root.findViewById(R.id.licenseRadioGroup);
                    p.customView = root;
                    // The radio group goes to the purchase button's handler, so the chosen option
                    // is read when the button is pressed rather than when the dialog is built.
                    b.setPositiveButton(R.string.purchase, new ClickDispatcher(gallery, 7, root2));
                    b.setNegativeButton(R.string.cancel, new DialogClickDispatcher(gallery, 0));
                    // The dialog can be cancelled, and cancelling is handled by
                    // Gallery2CancelListener with code 0.
                    p.cancelable = true;
                    p.onCancelListener = new Gallery2CancelListener(gallery, 0);
                    b.show();
                    Log.d("billing", "license options shown");

                }
                return;
            default:
                gallery.refresh();
        }
    }
}
