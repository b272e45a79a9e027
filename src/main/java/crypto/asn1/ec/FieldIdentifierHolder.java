/*
 * Encodes as its fieldId integer directly, without wrapping; the result is null until fieldId is
 * assigned.
 */
package crypto.asn1.ec;

import app.asn1.Asn1Integer;
import app.asn1.Asn1Object;
import app.asn1.Asn1Primitive;

public final class FieldIdentifierHolder extends Asn1Object {
   public Asn1Integer fieldId;

   @Override
   public final Asn1Primitive toAsn1Primitive() {
      return this.fieldId;
   }
}
