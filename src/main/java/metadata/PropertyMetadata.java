/*
 * Callable metadata for properties, adding const and lateinit flag queries.
 */
package metadata;

public interface PropertyMetadata extends CallableMetadata {
   boolean isConst();

   boolean isLateinit();
}
