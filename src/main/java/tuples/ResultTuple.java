/*
 * Three-slot holder whose slots mean different things depending on which constructor built it.
 */
package tuples;

import com.elrelia.component.activity.SendToPcActivity;

import pairing.PairingStore;
import security.KeyAttestation;

/**
 * Three values of a pairing run. The pairing step: first = PairingStore, second = KeyAttestation,
 * third = the application context. Its result (kind 17): first = the unlock eligibility (a
 * ClipboardManager2 of kind 19) or null, second = the saved PcTransferItem or null, third = the
 * PairingResponse.
 */
public final class ResultTuple {
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Builds the inputs of a pairing run: a new PairingStore and KeyAttestation, plus the
     * application context rather than the activity itself.
     */
    public ResultTuple(SendToPcActivity activity) {
        this.first = new PairingStore(activity);
        this.second = new KeyAttestation();
        this.third = activity.getApplicationContext();
    }

    /**
     * Argument order differs from field order: the third value comes first, then kind, then first
     * and second.
     */
    public ResultTuple(Object third, int kind, Object first, Object second) {
        this.third = third;
        this.first = first;
        this.second = second;
    }
}
