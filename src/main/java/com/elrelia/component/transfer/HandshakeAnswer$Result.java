package com.elrelia.component.transfer;

/**
 * Five fixed outcome values for a handshake answer, with no data.
 */
public enum HandshakeAnswer$Result {ACCEPTED, PROTOCOL_VERSION, RENDER_REVISION, NOT_PAIRED, FAILED}
