/*
 * Builds three lookup tables once at class load and registers only FRP256v1: normalized name to
 * OID, OID to display name, and OID to a parameters holder. Name lookups must apply
 * StringUtils.normalize to match the stored keys.
 */
package crypto.oids;

import app.asn1.ObjectIdentifier;
import curves.CurveParametersHolder;
import util.StringUtils;

import java.util.Hashtable;

public abstract class CurveRegistry {
   public static final Hashtable curveToName;
   public static final Hashtable curveToParams;
   public static final Hashtable nameToCurve;

   static {
      CurveParametersHolder params = new CurveParametersHolder(29);
      nameToCurve = new Hashtable();
      curveToParams = new Hashtable();
      curveToName = new Hashtable();
      ObjectIdentifier oid = OidConstants.FRP256V1_OID;
      nameToCurve.put(StringUtils.normalize("FRP256v1"), oid);
      curveToName.put(oid, "FRP256v1");
      curveToParams.put(oid, params);
   }
}
