package com.elrelia.component.transfer;

/**
 * Six named attestation outcome values, each a plain enum constant without data.
 */
public enum AttestationStatus {
    ATTESTED,

    PLATFORM_TOO_OLD,

    NOT_SUPPORTED,

    SOFTWARE_ONLY,

    NO_CHALLENGE,

    FAILED;

}
