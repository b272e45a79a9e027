/*
 * Immutable holder that keeps one PcTransferItem and one DiscoveredPeer together as a single
 * value.
 */
package com.elrelia.component.activity;

import transfer.DiscoveredPeer;
import transfer.PcTransferItem;

public final class ServicePair {
    public final PcTransferItem primary;
    public final DiscoveredPeer secondary;

    public ServicePair(PcTransferItem primary, DiscoveredPeer secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
