/*
 * Plain holder with public fields for an identifier, a version and two byte arrays.
 */
package app.crypto.params;

import org.bouncycastle.crypto.r_2;

import app.asn1.ObjectIdentifier;

public final class KeyParameters implements r_2 {
    public ObjectIdentifier oid;
    public int version;
    public byte[] encoded;
    public byte[] parameters;

}
