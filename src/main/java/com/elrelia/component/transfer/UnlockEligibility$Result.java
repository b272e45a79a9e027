package com.elrelia.component.transfer;

/**
 * Five fixed outcome values for unlock eligibility, with no other fields.
 */
public enum UnlockEligibility$Result {ELIGIBLE, NO_LICENSE, PC_TOO_OLD, NO_ATTESTATION, LIMIT_REACHED}
