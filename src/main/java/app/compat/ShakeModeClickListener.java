/*
 * Applies the gesture choice held in a shared AtomicInteger to the host task's gesture manager,
 * then calls finishSelection on the host.
 */
package app.compat;

import android.content.DialogInterface;

import com.google.android.gms.internal.ads.u40;
import com.google.android.gms.internal.ads.zzdsv;

import java.util.concurrent.atomic.AtomicInteger;

public final class ShakeModeClickListener implements DialogInterface.OnClickListener {
    public final ProgressTask host;
    public final AtomicInteger counter;
    public final int shakeValue;
    public final int flickValue;
    public final int noneValue;

    public ShakeModeClickListener(ProgressTask progressTask, AtomicInteger atomicInteger, int i, int i2, int i3) {
        this.host = progressTask;
        this.counter = atomicInteger;
        this.shakeValue = i;
        this.flickValue = i2;
        this.noneValue = i3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProgressTask progressTask = this.host;
        u40 gestureManager = progressTask.gestureManager;
        int i2 = this.shakeValue;
        AtomicInteger atomicInteger = this.counter;
        // A counter equal to shakeValue sets nothing. A counter equal to flickValue sets SHAKE,
        // one equal to noneValue sets FLICK, and any other value sets NONE. For example, with
        // values 0, 1 and 2 and a counter of 1, SHAKE is set.
        if (atomicInteger.get() != i2) {
            if (atomicInteger.get() == this.flickValue) {
                gestureManager.j(zzdsv.SHAKE, true);
            } else if (atomicInteger.get() == this.noneValue) {
                gestureManager.j(zzdsv.FLICK, true);
            } else {
                gestureManager.j(zzdsv.NONE, true);
            }
        }
        // This runs on every click, including the shakeValue case where no gesture is set.
        progressTask.finishSelection();
    }
}
