/*
 * Widens a short to its unsigned value; for example, -1 becomes 65535.
 */
package com.elrelia.component.decoder;

public final class UnsignedShorts {
    public static int toUnsignedInt(short value) {
        return value & 0xFFFF;
    }
}
