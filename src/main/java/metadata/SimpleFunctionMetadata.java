/*
 * Marker subtype of FunctionMetadata that adds no members.
 */
package metadata;

public interface SimpleFunctionMetadata extends FunctionMetadata {
}
