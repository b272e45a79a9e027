/*
 * Runs one Develop UI action picked by kind: kinds 0 and 1 both select the panel item at value,
 * kind 2 selects a virtual copy, and other kinds show value as the selected count in the action
 * mode title.
 */
package com.elrelia.component.activity;

import com.tssystems.photomate3.R;

public final class DevelopRunnable implements Runnable {
    public final int kind;
    public final Develop develop;
    public final int value;

    public DevelopRunnable(Develop develop2, int value2, int i) {
        this.kind = i;
        this.develop = develop2;
        this.value = value2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.value;
        Develop develop2 = this.develop;
        switch (i) {
            case 0:
                int[] iArr = Develop.PANEL_IDS;
                develop2.selectItem(i2);
                return;
            case 1:
                int[] iArr2 = Develop.PANEL_IDS;
                develop2.selectItem(i2);
                return;
            case 2:
                int[] iArr3 = Develop.PANEL_IDS;
                // value is zero-based while selectCopy takes a number one higher, so value 0
                // selects copy 1.
                develop2.selectCopy(i2 + 1);
                return;
            default:
                // Replaces the %1 placeholder in the selectedCount string with value.
                develop2.actionMode.setTitle(develop2.getString(R.string.selectedCount).replace("%1", "" + i2));
                return;
        }
    }
}
