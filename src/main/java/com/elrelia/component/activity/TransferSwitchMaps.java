/*
 * Static lookup tables that turn three transfer enums into small case numbers. Each array is sized
 * to its enum's constant count and indexed by ordinal. A listed constant maps to its 1-based
 * position in the assignments below, and any constant not listed keeps 0. The tables are filled
 * once, when the class is initialized.
 */
package com.elrelia.component.activity;

import com.elrelia.component.transfer.PairingResult$Result;
import com.elrelia.component.transfer.TransferJob$Status;
import com.elrelia.component.transfer.UnlockEligibility$Result;

public abstract class TransferSwitchMaps {
    /**
     * Maps each TransferJob$Status ordinal to 1 through 5 for the five statuses assigned below,
     * and to 0 for any other.
     */
    public static final /* synthetic */ int[] $SwitchMap$com$tsg$component$transfer$TransferJob$Status = new int[TransferJob$Status.values().length];
    public static final /* synthetic */ int[] $SwitchMap$com$tsg$component$transfer$PairingResult$Result;
    public static final /* synthetic */ int[] $SwitchMap$com$tsg$component$transfer$UnlockEligibility$Result = new int[UnlockEligibility$Result.values().length];

    static {
        // An entry is skipped if its constant is absent at run time, which leaves 0 and lets
        // initialization finish.
        try {
            $SwitchMap$com$tsg$component$transfer$TransferJob$Status[TransferJob$Status.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$tsg$component$transfer$TransferJob$Status[TransferJob$Status.CANCELLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$tsg$component$transfer$TransferJob$Status[TransferJob$Status.NOT_PAIRED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$tsg$component$transfer$TransferJob$Status[TransferJob$Status.PROTOCOL_VERSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$tsg$component$transfer$TransferJob$Status[TransferJob$Status.RENDER_REVISION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        // Allocated inside the static block, before its three entries are set.
        $SwitchMap$com$tsg$component$transfer$PairingResult$Result = new int[PairingResult$Result.values().length];
        try {
            $SwitchMap$com$tsg$component$transfer$PairingResult$Result[PairingResult$Result.PAIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$tsg$component$transfer$PairingResult$Result[PairingResult$Result.WRONG_CODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$tsg$component$transfer$PairingResult$Result[PairingResult$Result.CLOSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // NO_LICENSE keeps 0: the caller shows no unlock message for it.
        $SwitchMap$com$tsg$component$transfer$UnlockEligibility$Result[UnlockEligibility$Result.ELIGIBLE.ordinal()] = 1;
        // This entry and the ones around it, including ELIGIBLE, have no NoSuchFieldError guard,
        // so each of the four constants must exist or class initialization fails.
        $SwitchMap$com$tsg$component$transfer$UnlockEligibility$Result[UnlockEligibility$Result.LIMIT_REACHED.ordinal()] = 2;
        $SwitchMap$com$tsg$component$transfer$UnlockEligibility$Result[UnlockEligibility$Result.PC_TOO_OLD.ordinal()] = 3;
        $SwitchMap$com$tsg$component$transfer$UnlockEligibility$Result[UnlockEligibility$Result.NO_ATTESTATION.ordinal()] = 4;
    }
}
