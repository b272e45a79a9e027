package com.elrelia.component.transfer;

/**
 * Six fixed status values for a transfer job, carrying no data.
 */
public enum TransferJob$Status {
        SUCCESS,

        CANCELLED,

        NOT_PAIRED,

        PROTOCOL_VERSION,

        RENDER_REVISION,

        NETWORK,
    }
