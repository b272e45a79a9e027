/*
 * Holds the object identifier that CurveRegistry uses as the key for FRP256v1.
 */
package crypto.oids;

import app.asn1.ObjectIdentifier;

public interface OidConstants {
   ObjectIdentifier FRP256V1_OID = new ObjectIdentifier("1.2.250.1.223.101.256.1");
}
