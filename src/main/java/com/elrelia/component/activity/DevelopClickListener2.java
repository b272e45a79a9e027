/*
 * Click listener for Develop dialogs, where action picks one of four responses and the clicked
 * index i is read only by actions 0 and 2. Action 1 exports the owner's current xmpSidecar; the
 * other actions change it or a preference and re-apply it.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.crop.XmpSidecar;

public final class DevelopClickListener2
        implements DialogInterface.OnClickListener {

    public final Develop owner;
    public final int action;

    public DevelopClickListener2(Develop develop, int i) {
        this.action = i;
        this.owner = develop;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0: {
                Develop develop = this.owner;
                // i is the clicked list position; it is recorded as selectedIndex and indexes
                // items, so it must lie within that list.
                develop.selectedIndex = i;
                XmpSidecar imageSource = ((XmpSidecar) develop.items.get(i)).copy();
                develop.xmpSidecar = imageSource;
                develop.applySource(imageSource, imageSource);
                return;
            }
            case 1: {
                Develop develop = this.owner;
                develop.exportSource(develop.xmpSidecar);
                return;
            }
            case 2: {
                Develop develop = this.owner;
                SharedPreferences.Editor edit = develop.preferences.edit();
                // commit writes synchronously, so the new colorspace index is stored before
                // applyXmp re-applies the settings.
                edit.putInt("colorspace", i);
                edit.commit();
                develop.applyXmp(develop.xmpSidecar, true);
                dialogInterface.cancel();
                return;
            }
            default: {
                Develop develop = this.owner;
                // The default action clears the lens profile name and re-applies before
                // applyToSelection runs.
                develop.xmpSidecar.setLensProfileName("");
                develop.applyXmp(develop.xmpSidecar, true);
                develop.applyToSelection(new EmptyTextCallback());
            }
        }
    }
}
