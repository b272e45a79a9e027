/*
 * ASN.1 value pairing an octet string with an integer, encoded as a two-element DER sequence in
 * the order seedBytes, then seedCount.
 */
package crypto.asn1.ec;

import androidx.fragment.app.y_2;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Integer;
import app.asn1.Asn1Object;
import app.asn1.Asn1OctetString;
import app.asn1.Asn1Primitive;
import app.asn1.DerOctetString;
import app.asn1.DerSequence2;

public final class CurveSeed extends Asn1Object {
   public Asn1OctetString seedBytes;
   public Asn1Integer seedCount;

   public CurveSeed(byte[] seed, int count) {
      // A null seed aborts construction, because the throw that follows always fires.
      if (seed == null) {
         y_2.y("'seed' cannot be null");
         throw null;
      } else {
         this.seedBytes = new DerOctetString(seed, 0);
         this.seedCount = new Asn1Integer(count);
      }
   }

   /**
    * Leaves both fields null; ECDomainParameters fills them while parsing.
    */
   public CurveSeed() {
   }

   @Override
   public final Asn1Primitive toAsn1Primitive() {
      Asn1EncodableVector vector = new Asn1EncodableVector(2);
      vector.add(this.seedBytes);
      vector.add(this.seedCount);
      DerSequence2 result = new DerSequence2(vector, 0);
      result.cachedLength = -1;
      return result;
   }
}
