/*
 * Builds rootOid once at class load from a base identifier string, passing each intermediate
 * identifier and one more arc, 1, then 5, then 1, to the two-argument constructor.
 */
package app.asn1.oid;

import app.asn1.ObjectIdentifier;

public abstract class ObjectIds {
    public static final ObjectIdentifier rootOid;

    static {
        ObjectIdentifier objectIdentifier = new ObjectIdentifier("1.3.6.1.4.1.3029");
        ObjectIdentifier objectIdentifier2 = new ObjectIdentifier(objectIdentifier, "1");
        ObjectIdentifier objectIdentifier3 = new ObjectIdentifier(objectIdentifier2, "5");
        rootOid = new ObjectIdentifier(objectIdentifier3, "1");
    }
}
