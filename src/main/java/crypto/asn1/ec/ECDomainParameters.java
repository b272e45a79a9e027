/*
 * Parses and re-encodes an ASN.1 sequence of three required integers, followed by an optional
 * integer and an optional two-element seed sequence. The constructor walks the elements in order
 * and decides by type whether the fourth element is the optional integer. toAsn1Primitive writes
 * the same fields back in the same order, skipping any that are absent. fromObject is the usual
 * entry point, and getOrder exposes the optional integer.
 */
package crypto.asn1.ec;

import androidx.fragment.app.y_2;

import app.asn1.Asn1Encodable;
import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Integer;
import app.asn1.Asn1Object;
import app.asn1.Asn1OctetString;
import app.asn1.Asn1Primitive;
import app.asn1.Asn1Sequence;
import app.asn1.DerSequence2;

import format.NumberFormatter;

import java.math.BigInteger;
import java.util.Enumeration;

public final class ECDomainParameters extends Asn1Object {
   public final CurveSeed cofactorInfo;
   public final Asn1Integer curveSeed;
   public final Asn1Integer order;
   public final Asn1Integer prime;
   public final Asn1Integer version;

   public ECDomainParameters(Asn1Sequence sequence) {
      // Accepted sizes are 3 to 5; any other size, such as 6, aborts construction.
      if (sequence.size() >= 3 && sequence.size() <= 5) {
         Enumeration elements = sequence.getObjects();
         this.version = Asn1Integer.fromObject(elements.nextElement());
         this.prime = Asn1Integer.fromObject(elements.nextElement());
         this.curveSeed = Asn1Integer.fromObject(elements.nextElement());
         Asn1Encodable next;
         if (elements.hasMoreElements()) {
            next = (Asn1Encodable)elements.nextElement();
         } else {
            next = null;
         }

         // The optional integer comes before the optional seed sequence
         if (next != null && next instanceof Asn1Integer) {
            this.order = Asn1Integer.fromObject(next);
            if (elements.hasMoreElements()) {
               next = (Asn1Encodable)elements.nextElement();
            } else {
               next = null;
            }
         } else {
            this.order = null;
         }

         CurveSeed seed;
         // Whatever element remains is read as a CurveSeed. For example, with 4 elements and an
         // integer fourth, order is set and cofactorInfo stays null; with a sequence fourth, order
         // is null and the seed is parsed.
         if (next != null) {
            Asn1Primitive primitive = next.toAsn1Primitive();
            seed = null;
            if (primitive != null) {
               Asn1Sequence seedSequence = Asn1Sequence.fromObject(primitive);
               seed = new CurveSeed();
               // The seed sequence must hold exactly two elements, an octet string then an
               // integer.
               if (seedSequence.size() != 2) {
                  y_2.y(NumberFormatter.appendSize(seedSequence, new StringBuilder("Bad sequence size: ")));
                  throw null;
               }

               seed.seedBytes = Asn1OctetString.fromObject(seedSequence.getObjectAt(0));
               seed.seedCount = Asn1Integer.fromObject(seedSequence.getObjectAt(1));
            }
         } else {
            seed = null;
         }

         this.cofactorInfo = seed;
      } else {
         y_2.y(NumberFormatter.appendSize(sequence, new StringBuilder("Bad sequence size: ")));
         throw null;
      }
   }

   public static ECDomainParameters fromObject(Object value) {
      // Already-parsed values are returned as they are, and null maps to null, so callers must
      // check the result.
      if (value instanceof ECDomainParameters) {
         return (ECDomainParameters)value;
      } else {
         return value != null ? new ECDomainParameters(Asn1Sequence.fromObject(value)) : null;
      }
   }

   @Override
   public final Asn1Primitive toAsn1Primitive() {
      // Capacity 5 matches the largest accepted sequence.
      Asn1EncodableVector vector = new Asn1EncodableVector(5);
      vector.add(this.version);
      vector.add(this.prime);
      vector.add(this.curveSeed);
      Asn1Integer order = this.order;
      if (order != null) {
         vector.add(order);
      }

      CurveSeed seed = this.cofactorInfo;
      if (seed != null) {
         vector.add(seed);
      }

      DerSequence2 result = new DerSequence2(vector, 0);
      result.cachedLength = -1;
      return result;
   }

   /**
    * Returns null when the optional integer was absent.
    */
   public final BigInteger getOrder() {
      Asn1Integer order = this.order;
      if (order == null) {
         return null;
      }
      return order.getValue();
   }
}
