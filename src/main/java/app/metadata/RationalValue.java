/*
 * Pairs a sanselan RationalNumber with a double value, and prints the rational form rather than
 * the double.
 */
package app.metadata;

import org.apache.sanselan.common.RationalNumber;

public final class RationalValue {
    public final RationalNumber rational;
    public final double value;

    public RationalValue(RationalNumber rationalNumber, double value2) {
        this.rational = rationalNumber;
        this.value = value2;
    }

    @Override
    public final String toString() {
        return this.rational.toString();
    }
}
