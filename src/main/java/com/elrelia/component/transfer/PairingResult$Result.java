package com.elrelia.component.transfer;

/**
 * Four fixed outcome values for a pairing attempt, with no fields.
 */
public enum PairingResult$Result {PAIRED, WRONG_CODE, CLOSED, FAILED}
