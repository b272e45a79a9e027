/*
 * One pending adapter update: a type code and two positions. It provides equality, a hash and a
 * short debug string over those fields.
 */
package recyclerview.animation;

public final class PositionInfo {
    public int first;
    public int second;
    public int type;

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof PositionInfo) {
                PositionInfo other = (PositionInfo)object;
                int type = this.type;
                int otherType = other.type;
                if (type == otherType) {
                    // A move by one position matches the same move written the other way round.
                    if (type == 8 && Math.abs(this.second - this.first) == 1 && this.second == other.first && this.first == other.second) return true;
                    if (this.second == other.second && this.first == other.first) return true;
                    return false;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the fields with multiplier 31. Type 8, first 3, second 4 gives (248 + 3) × 31 + 4 =
     * 7785.
     */
    @Override
    public final int hashCode() {
        return (this.type * 31 + this.first) * 31 + this.second;
    }

    @Override
    public final String toString() {
        // Prints the identity hash in hex, then a name for type 1, 2, 4 or 8 ("??" for any other),
        // then first and second.
        StringBuilder stringBuilder = new StringBuilder().append(Integer.toHexString(System.identityHashCode(this))).append("[");
        int type = this.type;
        String name = type != 1 ? (type != 2 ? (type != 4 ? (type != 8 ? "??" : "mv") : "up") : "rm") : "add";
        return org.bouncycastle.jcajce.provider.symmetric.a_2.g(stringBuilder.append(name).append(",s:").append(this.first).append("c:"), this.second, ",p:null]");
    }
}
