/*
 * Combines simple function metadata with InvocableCallback; it declares no members itself.
 */
package metadata;

import callbacks.InvocableCallback;

public interface ExtendedFunctionMetadata extends SimpleFunctionMetadata, InvocableCallback {
}
